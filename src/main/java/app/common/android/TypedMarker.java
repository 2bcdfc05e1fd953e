package app.common.android;

/**
 * Non-functional typed marker.
 */
public interface TypedMarker<T> {
}
