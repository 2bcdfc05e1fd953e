/*
 * Starts MisadexVideoPlayer for a video ad, passing its endpoint, click URL, button text, the
 * view's media key and the fixed inventory and svc codes as extras.
 */
package ad.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.data.EngineSettings;

import com.rentanix.syrivik.MisadexVideoPlayer;

/**
 * Each cast assumes adView.ad is EngineSettings; a failed cast or launch is swallowed silently.
 */
public final class PlayButtonListener implements View.OnClickListener {
	public final NativeAdView2 adView;
	public PlayButtonListener(NativeAdView2 adView)
	{
		this.adView = adView;
	}
	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(adView.adContext, MisadexVideoPlayer.class);
			Bundle bundle = new Bundle();
			bundle.putString("play_url", ((EngineSettings)adView.ad).endpoint);
			bundle.putString("clk_url", ((EngineSettings)adView.ad).clickUrl);
			bundle.putString("mediaKey", adView.mediaKey);
			bundle.putString("btnText", ((EngineSettings)adView.ad).buttonText);
			bundle.putInt("inventory", 2);
			bundle.putInt("svc", 4);
			intent.putExtras(bundle);
			adView.adContext.startActivity(intent);
		} catch (Exception e) {

		}		
	}
}
