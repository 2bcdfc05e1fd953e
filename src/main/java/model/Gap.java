/*
 * Plain mutable holder for a horizontal span of free room and its width.
 */
package model;

/** Free horizontal room on a line, from x1 to x2. */
public class Gap {
    public float x1;
    public float x2;
    public float width;
}
