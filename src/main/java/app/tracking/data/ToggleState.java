package app.tracking.data;

/**
 * Auto is a third state alongside On and Off.
 */
public enum ToggleState
{
    On,
    Off,
    Auto
}
