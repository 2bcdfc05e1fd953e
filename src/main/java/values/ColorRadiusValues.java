/*
 * Adds a radius and its reverse counterpart to the inherited color pair; the accessors read and
 * write the fields directly.
 */
package values;

public class ColorRadiusValues extends ColorValues {
    public int radius;
    public int radiusReverse;

    public int getRadius() {
        return radius;
    }

    public int getRadiusReverse() {
        return radiusReverse;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setRadiusReverse(int radiusReverse) {
        this.radiusReverse = radiusReverse;
    }
}
