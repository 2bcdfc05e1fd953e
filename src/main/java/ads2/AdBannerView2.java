/*
 * Base banner view that reports ad events to a Handler set through setMessageHandler, as messages
 * whose what codes are -1 for failed, 0 for got ad, 1 for query and 2 for dismissed. Subclasses
 * implement query() and call these notifiers. The lifecycle hooks and the static interstitial
 * loaders do nothing here, so subclasses override what they need. clearAdView drops the handler,
 * after which every notifier sends nothing.
 */
package ads2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public abstract class AdBannerView2 extends LinearLayout {
	
	public String misadexKey;
	public boolean initialized = false;
	
	public String platformName;
	
	public Handler messageHandler;

	public String vAlign = "top";

	public String getMisadexKey() {
		return misadexKey;
	}

	public AdBannerView2(Context context) {
		this(context, null);
	}

	public AdBannerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
    public final void setMessageHandler(Handler messageHandler) {
		this.messageHandler = messageHandler;
	}

	/**
	 * Each notifier does nothing when no handler is set, so events before setMessageHandler or
	 * after clearAdView are lost, not queued.
	 */
	public void failed() {
    	
    	if (messageHandler != null) {
            Message msg = Message.obtain(messageHandler, -1);
            messageHandler.sendMessage(msg);
        }
    }
    public void gotAd() {
    	
    	if (messageHandler != null) {
            Message msg = Message.obtain(messageHandler, 0);
            messageHandler.sendMessage(msg);
        }
    }
    public void queryAd() {
    	
    	if (messageHandler != null) {
            Message msg = Message.obtain(messageHandler, 1);
            messageHandler.sendMessage(msg);
        }
    }
    public final void notifyDismissed() {
		if (messageHandler != null) {
			Message msg = Message.obtain(messageHandler, 2);
			messageHandler.sendMessage(msg);
		}
    }
	
	public void setMisadexKey(String value) {
		misadexKey = value;
	}
	
	public void setPlatformName(String value) {
		platformName = value;
	}

	
	public void onResume() {
		//do nothing
	}
	
	public void onPause() {
		// do nothing
	}
	
	public void onDestroy() {
		// do nothing
	}
	
	public void onCreate() {
		//do nothing
	}
	
	public void clearAdView() {
		messageHandler = null;
	}
	
	/**
	 * Only "bottom" and "center" change the gravity. Any other value, including "top", is stored
	 * but leaves the current gravity as it was, and a null value throws from equals.
	 */
	public void setVAlign(String value) {
		vAlign = value;
		
		if(vAlign.equals("bottom")) {
			this.setGravity(Gravity.BOTTOM);
		} else if(vAlign.equals("center")) {
			this.setGravity(Gravity.CENTER_VERTICAL);
		}
	}
	
	@Deprecated
	public void loadInterstitial(Context context, Handler handler)
	{
		// do nothing
	}
	
	public static void loadInterstitial(Context context, AdItem adItem, Long timeout, final Handler messageHandler, final String misadexKey)
	{
		// do nothing
	}
	
	public static void loadInterstitial(Context context, Handler handler, final String misadexKey)
	{
		// Do nothing
	}
	
	public abstract void query();
}
