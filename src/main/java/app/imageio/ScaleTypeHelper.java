/*
 * Maps an ImageView's scale type onto one of two codes, fit or fill, and hands out copies of the
 * list of both codes.
 */
package app.imageio;

import android.widget.ImageView;

public final class ScaleTypeHelper {

    public static final int SCALE_FIT = 1;
    public static final int SCALE_FILL = 2;
    
    public static final int[] SCALE_VALUES = new int[] { SCALE_FIT, SCALE_FILL };

    public static int[] getModes() {
        // The clone means a caller that changes the returned array does not change the shared one.
        return SCALE_VALUES.clone();
    }

    public static int resolveScaleMode(ImageView view) {
        switch(view.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return SCALE_FIT;
            // Unlisted types such as CENTER_CROP, CENTER or MATRIX fall through to fill.
            default:
                return SCALE_FILL;
        }
    }

    protected ScaleTypeHelper() {
    }

}
