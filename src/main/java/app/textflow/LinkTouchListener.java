/*
 * Turns touches on a view into link clicks. A press records its position. Each move stores the
 * distance from that press to the latest point. Once that distance reaches 10, events are refused.
 * Otherwise a press is claimed only when it lands on a link, and a release on a link notifies the
 * listener with that link's url.
 */
package app.textflow;

import android.view.MotionEvent;
import android.view.View;

import listener.OnLinkClickListener;
import model.LinkSpan;

public class LinkTouchListener implements View.OnTouchListener {

    public final SpanFlattener content;

    public OnLinkClickListener onLinkClickListener;

    public double moveDistance = 0.0;
    public float downX, downY;
    public float moveX;
    public float moveY = 0.0f;
    public LinkTouchListener(SpanFlattener flattener) {
        this.content = flattener;
    }



    public final boolean hitLink(float x, float y) {
        LinkSpan link = linkAt(x, y);
        if (link == null) return false;
        notifyLinkClick(link.url);
        return true;
    }

    /**
     * Returns the first link in list order whose rectangle holds the point; the comparisons are
     * strict, so a point exactly on an edge misses.
     */
    private LinkSpan linkAt(float x, float y) {
        for (LinkSpan link : content.getLinks()) {
            float left = link.xOffset,
                    top = link.yOffset,
                    right = left + link.width,
                    bottom = top + link.height;
            if (x > left && x < right && y > top && y < bottom) {
                return link;
            }
        }
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            // Cleared on each press so a new gesture does not inherit the previous one's distance.
            moveDistance = 0.0;
            downX = event.getX();
            downY = event.getY();
        }
        if(action == MotionEvent.ACTION_MOVE){
            moveX = event.getX();
            moveY = event.getY();

            // This is the distance to the latest point, not the furthest one, so a finger that
            // moves 15 away and comes back to within 5 counts as a tap again.
            moveDistance = distance(downX, downY, moveX, moveY);
        }
        // Only a touch that has not moved away counts as a tap
        if(moveDistance < 10) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Returning false here for a press that misses every link lets the view handle the
                // gesture instead.
                return linkAt(event.getX(), event.getY()) != null;
            }
            if (action == MotionEvent.ACTION_UP) {
                return hitLink(event.getX(), event.getY());
            }
        }else{
            return false;
        }
        // Other actions, such as a cancel, are still claimed while the finger stays within the
        // threshold.
        return true;
    }

    public static double distance(float lfx,float lfy, float ltx, float lty) {
        return Math.sqrt(Math.pow(lfx - ltx, 2) + Math.pow(lfy - lty, 2));
    }

    public final void notifyLinkClick(String url) {
        if (onLinkClickListener != null) {
            onLinkClickListener.onLinkClick(url);
        }
    }

    public OnLinkClickListener getOnLinkClickListener() {
        return onLinkClickListener;
    }

    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
    }
}
