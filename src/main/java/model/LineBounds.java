/*
 * Plain mutable holder for the left and right x limits of a line.
 */
package model;

/** Where a line's text may start and end. */
public class LineBounds {
    public float leftBound;
    public float rightBound;
}
