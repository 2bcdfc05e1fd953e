/*
 * Loads an interstitial through AdConfigManager.initConfig, passing itself and a relay Handler
 * whose messages it forwards to adHandler. Lifecycle calls are synchronized on the adapter.
 * onResume runs beforeResume and then stores the new context and, in one overload, the handler.
 * onDestroy clears both references and releases the ad from AdConfigManager. Both log errors
 * rather than propagating them.
 */
package ads2;

import ad.core.AdConfigManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import app.log.Logger;

public final class InterstitialAdapter extends AdItem {
	
	public Handler adHandler;
	
	public InterstitialAdapter(String key) {
		misadexKey = key;
	}
	
	@Override
	public final void loadAd(Context context) {
	
		// Created without a Looper argument, so it binds to the calling thread's looper, and
		// loadAd must run on a thread that has one.
		Handler handler = new Handler() {
			
			@Override
            public void handleMessage(Message response) {
            
            	// message 3 loads the config again with the adapter's own handler
            	if (response.what == 3) {
                	AdConfigManager.getInstance().initConfig(context, misadexKey, InterstitialAdapter.this, adHandler);
                    return;
            	} else {
            		// When adHandler is null the message is dropped. Otherwise a copy is sent,
            		// because the incoming Message is recycled once handleMessage returns.
            		if(adHandler != null)
            			adHandler.sendMessage(Message.obtain(response));
            	}
            	
            }
        };
        AdConfigManager.getInstance().initConfig(context, misadexKey, InterstitialAdapter.this, handler);
	}
	
	@Override
	public final void onDestroy(Context context) {
		
		synchronized (this) {
		
            try {
            	this.context = null;
				adHandler = null;
				AdConfigManager.getInstance().releaseAd(this);
            } catch (Exception e) {
            	Logger.getInstance().logError(InterstitialAdapter.class, e);
            }
		}
	}

	@Override
	public final void onPause(Context context) {
		synchronized (this) {
		}
	}

	@Override
	public final void onResume(Context context) {
		synchronized (this) {
			try{
				beforeResume();
				this.context = context;
			} catch (Exception e) {
            	Logger.getInstance().logError(InterstitialAdapter.class, e);
            }
		}
	}

	@Override
	public final void onResume(Context context, Handler messageHandler) {
		synchronized (this) {
			try{
				beforeResume();
				this.messageHandler = messageHandler;
				this.context = context;
			} catch (Exception e) {
            	Logger.getInstance().logError(InterstitialAdapter.class, e);
            }
		}
	}
	
	@Override
	public final void onLoad() {
	}

	@Override
	public final void onShown() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void setMisadexKey(String adKey) {
		misadexKey = adKey;
	}
	
}
