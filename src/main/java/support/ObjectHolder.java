/*
 * Exposes a single shared instance through a public static final field.
 */
package support;

public final class ObjectHolder {
    public static final ObjectHolder INSTANCE = new ObjectHolder();
}
