/*
 * Abstract RelativeLayout base for ad views: subclasses must implement stop, show and
 * checkValidation. The onResume, onPause and onDestroy hooks do nothing here, so subclasses
 * override only the ones they need. It also holds an optional Handler, a dialog flag and an in-app
 * landing listener, each set through its own setter.
 */
package ads2;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import app.misadex.ad.LandingListener;

/**
 * Base view for ads, based on RelativeLayout.
 *
 */
public abstract class BaseAdView  extends RelativeLayout {	
	public LandingListener inAppLandingListener;
	
	public Handler intersHandler = null;
	public boolean dialogMode = false;
	
	public BaseAdView(Context context) {
        super(context);
    }
	
	public void onResume() {}
	
	public void onPause() {}
	
	public void onDestroy() {}
	
	public void setIntersHandler(Handler handler) {
		intersHandler = handler;
	}
	
	public void setDialog(boolean dialog) {
		dialogMode = dialog;
	}

	/**
	 * stop ad
	 */
	public abstract void stop();
	
	/**
	 * show ad
	 */
	public abstract void show();
	
	/**
	 * check ad
	 */
	public abstract boolean checkValidation(Object adData);
	
	/**
	 * set landing listener
	 */
	public void setInAppLandingListener(LandingListener listener) {
		inAppLandingListener = listener;
	}
}
