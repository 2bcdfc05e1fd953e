/*
 * Restricts which touches a TriDContentsView accepts: after setTouchAdMode, only touches inside a
 * rectangle set as fractions of the view's size count, otherwise defaultTouchable decides.
 */
package app.dravibex;

import android.content.Context;
import android.view.MotionEvent;

import app.player.BrowserSettings;
import app.player.TriDContentsView;

public class TouchAdView extends TriDContentsView {

    public boolean defaultTouchable = true;
    public boolean touchAdMode = false;
    public float adX = -1;
    public float adY = -1;
    public float adWidth = 0;
    public float adHeight = 0;

    public TouchAdView(final Context context, final BrowserSettings browserSettings, final String src) {
        super(context, null, null, null, browserSettings, src, false, false);
    }

    @Override
    public boolean canProcessTouchEvent(final MotionEvent event) {
        boolean ret = true;
        final int x = (int)event.getX();
        final int y = (int)event.getY();
        // The -1 and 0 defaults mark an unset region; if any remains, the region is ignored. Edges
        // count as inside.
        if (this.touchAdMode && this.adX != -1 && this.adY != -1 && this.adWidth != 0 && this.adHeight != 0) {
            if (this.adX > x || x > this.adX+this.adWidth) {
                ret = false;
            } else if (this.adY > y || y > this.adY+this.adHeight) {
                ret = false;
            }
        } else {
            ret = defaultTouchable;
        }
        return ret;
    }
    
    public void setTouchAdMode(final float x, final float y, final float width, final float height) {
        // Uses the current size: a 1000 by 500 view with 0.1, 0.2, 0.5, 0.4 gives x 100 to 600, y
        // 100 to 300. Before layout the size is 0, so defaultTouchable decides.
        final float parentWidth = getWidth();
        final float parentHeight = getHeight();
        this.touchAdMode = true;
        this.adX = parentWidth*x;
        this.adY = parentHeight*y;
        this.adWidth = parentWidth*width;
        this.adHeight = parentHeight*height;
    }
}
