package app.common.android;

/**
 * Empty marker implementation.
 */
public final class VoidResult implements DeprecatedMarker<Void> {
}
