/*
 * Plain mutable holder for a box's top left and bottom right corners.
 */
package model;

/** The box of a child view that text flows around. */
public class TextBox {
    public float topLeftx;
    public float topLefty;
    public float bottomRightx;
    public float bottomRighty;
}
