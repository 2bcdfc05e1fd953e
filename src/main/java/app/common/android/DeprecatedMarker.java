/*
 * Generic marker interface with no members, flagged as deprecated.
 */
package app.common.android;

@Deprecated
public interface DeprecatedMarker<T> {
}
