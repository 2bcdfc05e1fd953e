/*
 * Immutable width and height pair whose text form looks like 640x480.
 */
package app.imageio;

public final class Size {

    public final int width;
	public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size(int width, int height, int rotation) {
        // A rotation of 90 or 270 swaps the sides, so Size(640, 480, 90) stores 480x640, while 0
        // and 180 keep them.
        if (rotation % 180 == 0) {
            this.width = width;
            this.height = height;
        } else {
            // swap width and height
            this.width = height;
            this.height = width;
        }
    }
    
    @Override
    public final String toString() {
        return new StringBuilder(9).append(width).append("x").append(height).toString();
    }
    
}
