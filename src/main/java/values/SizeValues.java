/*
 * Values implementation for width, height and radius ints. The setters store any value, negatives
 * included, the getters return it unchanged, and each defaults to 0.
 */
package values;

import model.Values;

public class SizeValues implements Values {
    public int width;
    public int height;
    public int radius;

    public int getHeight() {
        return height;
    }

    public int getRadius() {
        return radius;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
