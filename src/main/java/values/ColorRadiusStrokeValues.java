/*
 * Mutable holder that adds radius and stroke ints, each with a paired reverse value, to the color
 * pair inherited from ColorValues. Every accessor just reads or writes its field, with no checks
 * and a default of 0.
 */
package values;

public class ColorRadiusStrokeValues extends ColorValues {
    public int radius;
    public int radiusReverse;
    public int stroke;
    public int strokeReverse;

    public int getRadius() {
        return radius;
    }

    public int getRadiusReverse() {
        return radiusReverse;
    }

    public int getStroke() {
        return stroke;
    }

    public int getStrokeReverse() {
        return strokeReverse;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setRadiusReverse(int radiusReverse) {
        this.radiusReverse = radiusReverse;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public void setStrokeReverse(int strokeReverse) {
        this.strokeReverse = strokeReverse;
    }
}
