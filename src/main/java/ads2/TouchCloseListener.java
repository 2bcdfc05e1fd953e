/*
 * Close-button touch listener that starts the activity's fade-out close on every touch event it
 * gets, including the first press. Returning false leaves the event unconsumed, so it still
 * reaches the click listener.
 */
package ads2;

import android.view.MotionEvent;
import android.view.View;

public final class TouchCloseListener implements View.OnTouchListener {
	private InterstitialActivity activity;
	
	public TouchCloseListener(InterstitialActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		this.activity.fadeOutAndFinish();
		
		return false;
	}
}
