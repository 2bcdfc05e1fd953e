/*
 * Shows one image ad in a full-screen FrameLayout. The two-argument constructor creates and starts
 * an InterstitialAdapter session, and loadAd hands this view and the listener to an AdRequest. The
 * image-load callbacks then either mark the view loaded or clear it through the static helpers.
 * Attaching to a window sends a GET to trackingUrl, and detaching ends the session. Nothing in
 * this class assigns imageView, trackingUrl or landingUrl; they are public and set from outside.
 */
package ads2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import ad.core.AdConfigManager;
import request.AdRequest;
import app.log.HttpRequest;

public class AdView extends FrameLayout {		
	
	public Context context = null;
	public String misadexKey = null;
	public InterstitialAdapter misadexSession;
	public AdListener adListener = null;
	public boolean loaded = false;
	public ImageView imageView = null;
	public String imageUrl = null;
	public String trackingUrl = null;
	public String landingUrl = null;
	
	public String bgColor = null;

	/**
	 * This constructor leaves context, misadexKey and misadexSession null, so loadAd and
	 * openBrowser return at once, and setTestMode and onDetachedFromWindow skip the session.
	 */
	public AdView(Context context) {
		super(context);		
	}
	
	public AdView(Context context, String misadexKey) {
		super(context);
				
		this.context = context;
		this.misadexKey = misadexKey;
				
		this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// The session gets onCreate and then onResume before the constructor returns, so it is
		// already running when loadAd is called; onDetachedFromWindow later calls its onDestroy.
		misadexSession = new InterstitialAdapter(misadexKey);					
				
		misadexSession.onCreate(context);
		misadexSession.onResume(context);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}
	
	public void setBgColor(String color) {
		bgColor = color;
	}
	
	public void setTestMode(boolean isTest) {
		if (misadexSession != null)
			misadexSession.setMisadexTestMode(isTest);
	}
	
	/**
	 * Requests category 2 at a fixed 320 by 480 size; the outcome arrives through this view and
	 * adListener, not as a return value.
	 */
	public void loadAd() {				
		if (context == null) return;
		
		int catId  = 2;			
		new AdRequest(context, misadexSession, catId, 320, 480).load(this, adListener);
	}
	
	/**
	 * The tracking GET is sent on every attach, so re-attaching the same view sends it again;
	 * exceptions are swallowed so super.onAttachedToWindow always runs.
	 */
	public void onAttachedToWindow() {
		try {			
			String urlStr = trackingUrl;
			if (urlStr != null) {
				new HttpRequest().execute(trackingUrl, null, HttpRequest.Method.GET);
			}
			
		} catch(Exception ex) {}
		
		super.onAttachedToWindow();		
	}
	
	public void onDetachedFromWindow() {
		if (misadexSession != null)
			misadexSession.onDestroy(context);
		
		super.onDetachedFromWindow();
	}
	
	public String getMisadexKey() {
		return this.misadexKey;
	}
	
	public String getBgColor() {
		return bgColor;
	}
	
	/**
	 * Looks up activities that accept the landing URL as text/html and launches the first one
	 * whose activity name matches one of the listed browser names; if none matches, a plain VIEW
	 * intent lets the system choose.
	 */
	public void openBrowser() {
		if (context != null) {
			if (landingUrl != null) {
				String url = AdConfigManager.getInstance().buildLandingUrl(context, landingUrl, misadexKey, 1, 2, 1);			
				
				boolean browserInstalled = false;
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
			    PackageManager pm = context.getPackageManager();
			    Uri uri = Uri.parse(url);
			    intent.setDataAndType(uri,"text/html");
			    List<ResolveInfo> lList = pm.queryIntentActivities(intent, 0);
			    
			    for (ResolveInfo resolveInfo : lList) {
			        String name = resolveInfo.activityInfo.name;
			        // Matching is by substring of the activity class name, so any activity whose
			        // name contains "chrome" also qualifies.
			        if (name.contains("com.sec.android.app.sbrowser.SBrowser") || name.contains("com.android.browser.Browser") || name.contains("chrome")) {    	
			        	Intent i = pm.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
			        	i.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
			            i.setAction(Intent.ACTION_VIEW);
			            i.addCategory(Intent.CATEGORY_BROWSABLE);
			            i.setData(uri);
			            
			            browserInstalled = true;			            
			            context.startActivity(i);
			            
			            break;
			        }
			    }
			    
			    if (!browserInstalled) {
			    	Intent intentBrowser = new Intent();
	                // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
	                // startActivity from such a context requires a new task.
	                intentBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intentBrowser.setAction(Intent.ACTION_VIEW);
	                intentBrowser.setData(uri);
	                context.startActivity(intentBrowser);			    	
			    }
			}			
		}
	}
	
	public String getClickUrl() {
		return AdConfigManager.getInstance().buildLandingUrl(context, landingUrl, misadexKey, 1, 2, 1);
	}
	
	public void loadAd(int imageWidth, int imageHeight) {				
		if (context == null) return;
		
		int catId  = 2;			
		// Same request as loadAd(), but with the image size given by the caller.
		new AdRequest(context, misadexSession, catId, imageWidth, imageHeight).load(this, adListener);
	}
	
	public static void markLoaded(AdView view) {
		view.loaded = true;
	}			
	
	/**
	 * Releases the image through AdConfigManager and drops the reference, then removes all
	 * children; manager exceptions are ignored so the view is still emptied.
	 */
	public static void clearAd(AdView view) {
		try {			
			if (view.imageView != null && view.imageView != null) {
				AdConfigManager.getInstance().clearImage(view.imageView);
				AdConfigManager.getInstance().destroyView(view.imageView);
			}
		} catch(Exception ex) {}
		if (view.imageView != null) {
			view.imageView.clearFocus(); view.imageView = null;
		}
		view.removeAllViews();
	}		
}
