/*
 * Values implementation holding a color int and its reverse counterpart, exposed through plain
 * getters and setters with no validation.
 */
package values;

import model.Values;

public class ColorValues implements Values {
    public int color;
    public int colorReverse;

    public int getColor() {
        return color;
    }

    public int getColorReverse() {
        return colorReverse;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorReverse(int colorReverse) {
        this.colorReverse = colorReverse;
    }
}
