/*
 * Adds a height int to the rectStart and rectEnd of RectValues.
 */
package values;

public class RectHeightValues extends RectValues {
    public int height;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
