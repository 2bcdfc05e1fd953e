/*
 * Empty click listener for the close button, so a click does nothing while TouchCloseListener
 * handles closing.
 */
package ads2;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
	private InterstitialActivity activity;
	
	public NoOpClickListener(InterstitialActivity activity) {
		this.activity = activity;
	}	

	public final void onClick(View v) {	
	}
}
