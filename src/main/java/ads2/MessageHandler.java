/*
 * Handles the messages sent by the dialog ad view and acts on its InterstitialActivity. Message 10
 * closes with a fade, 20 opens the link with a plain VIEW intent, and 30 or 40 open it through the
 * first suitable browsable app. A launch that succeeds sets activity.clicked, which makes onResume
 * close the ad when the user returns. Other message codes and all exceptions are ignored.
 */
package ads2;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.List;

/**
 * Handles the close and link messages sent by the dialog ad view.
 */
public final class MessageHandler extends Handler {
	InterstitialActivity activity;
	
	public MessageHandler(InterstitialActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		try {
			int what = msg.what;
			
			// close requested
			if (what == 10) {
				this.activity.fadeOutAndFinish();
				return;
			// open the link directly
			} else if (what == 20) {
				String tmpLink = (String)msg.obj;
				Intent i = new Intent("android.intent.action.VIEW", Uri.parse(tmpLink));
				
				try {
			        this.activity.startActivity(i);
					this.activity.clicked = true;
			        
			        if (this.activity.adType.equals("interstitial"))
			        	return;
				} catch(Exception ex) {}
				
			// open the link with a browsable app
			} else if (what == 30 || what == 40) {
				String tmpLink = (String)msg.obj;
				
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setData(Uri.parse(tmpLink));
				
				Intent browserIntent  = null;
				// Takes the first matching app whose package name does not contain "miniapp" after
				// its first character, since indexOf > 0 does not skip names that begin with it.
				// That app's launch intent is pointed at the link. Any exception stops the search.
				List<ResolveInfo> apps = this.activity.getPackageManager().queryIntentActivities(i, 0);
				
				if (apps.size() > 0) {
					Iterator<ResolveInfo> iterator = apps.iterator();
					
                    while (iterator.hasNext()) {
                        ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
                        
                        try {
	                        String pac = resolveInfo.activityInfo.applicationInfo.packageName;
	                        
	                        // skip mini apps
	                        if (pac.indexOf("miniapp") > 0) continue;
	             			
	                        browserIntent = this.activity.getPackageManager().getLaunchIntentForPackage(pac);
	                        browserIntent.setAction(Intent.ACTION_VIEW);
	                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
	                        browserIntent.setData(Uri.parse(tmpLink)); 
	                        
	                    	break;
                        } catch (Exception e) {
                        	break;
                        }
                    }
				}
				
				// If no app was usable, for example because its launch intent was null, a generic
				// browsable VIEW intent lets the system pick.
				if (browserIntent == null) {
					browserIntent = new Intent();
					browserIntent.setAction(Intent.ACTION_VIEW);
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					browserIntent.setData(Uri.parse(tmpLink));
				}
				
				try {
					this.activity.startActivity(browserIntent);
					// clicked is set only when startActivity returns without throwing.
					this.activity.clicked = true;
			        
			        if (this.activity.adType.equals("interstitial"))
			        	return;
				} catch(Exception ex) {}	
			}
		} catch (Exception localException) {
		}
	}
}
