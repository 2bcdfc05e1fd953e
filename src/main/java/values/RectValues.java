/*
 * Values implementation holding rectStart and rectEnd ints with plain accessors and no ordering
 * check between the two values.
 */
package values;

import model.Values;

public class RectValues implements Values {
    public int rectStart;
    public int rectEnd;

    public int getRectEnd() {
        return rectEnd;
    }

    public int getRectStart() {
        return rectStart;
    }

    public void setRectEnd(int rectEnd) {
        this.rectEnd = rectEnd;
    }

    public void setRectStart(int rectStart) {
        this.rectStart = rectStart;
    }
}
