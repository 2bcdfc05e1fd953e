/*
 * Contract for objects whose held state can be dropped with a single clear call.
 */
package swap.homepage;

public interface Clearable {
    void clear();
}
