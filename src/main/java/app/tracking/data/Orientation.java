package app.tracking.data;

/**
 * Two values only. Nothing in this type picks a default.
 */
public enum Orientation
{
    HORIZONTAL,
    VERTICAL
}
