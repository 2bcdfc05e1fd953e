package app.imageio;

/**
 * Defines the scale behavior used for the input image.
 */
public final class ScaleMode {

    
    /**
     * These values match ScaleTypeHelper.SCALE_FIT and SCALE_FILL.
     */
    public static final int SCALE_FIT = 1;
    public static final int SCALE_FILL = 2;

    public static final int[] SCALE_VALUES = new int[] {
        SCALE_FIT, 
        SCALE_FILL
    };

    protected ScaleMode() {
    }

}
