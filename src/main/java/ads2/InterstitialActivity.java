/*
 * Shows either a full-screen interstitial or a dialog ad, chosen by the "type" intent extra, and
 * reports what happens to a Handler looked up by name through AdConfigManager. onCreate builds the
 * view for the ad mode, validates its JSON data and sets it as the content; if nothing can be
 * shown, it finishes at once. It sends message 8528 on start and 8527 when closing or failing.
 * onResume re-enables back-key closing after a delay and schedules an automatic close at expiry,
 * while onPause cancels that timer. fadeOutAndFinish is the common close path for the back key,
 * the close button and MessageHandler.
 */
package ads2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import ad.core.AdConfigManager;
import app.exitdialog.DialogAdView;
import ad.media.Ad3dView;
import ad.media.AdContentView;
import ad.media.AdMediaView;
import ad.media.NativeAdView2;
import ads.dravibex.AdPlayerView;
import resource.ResourceCleaner;

public class InterstitialActivity extends Activity {
	/**
	 * The back key closes only when this is true; onResume clears it and sets it again after
	 * backSeconds.
	 */
	public boolean closeEnabled = false;
	/**
	 * Set by the ad click listener and by MessageHandler; when there is no expiry, onResume
	 * finishes the activity if this is true, so returning from an opened link closes the ad.
	 */
	public boolean clicked = false;
	/**
	 * Passed straight to postDelayed, so it counts milliseconds; 0 enables the back key almost at
	 * once.
	 */
	public int backSeconds = 0;
	
	public DialogAdView adView;
	public ImageView closeButton;
	public ViewGroup.LayoutParams layoutParams;
	
	public ScalableAdView adContent = null;
	public Handler callbackHandler = null;
	/**
	 * Expiry timer created in onResume and removed in onPause, so it never fires while the
	 * activity is paused.
	 */
	public Handler closeHandler;
	public Runnable closeRunnable;
	
	public String adType;
	public String deviceId;
	public boolean preload = false;	
	public String mediaKey = null;
	public int adMode = 0;
	/**
	 * Becomes "HOUSE" when the "isHouse" extra is true; sent as the obj of every callback message.
	 */
	public String adSource = "ADLIBr";
    public boolean exitMode = false;
    /**
     * Example: expTime 30000 with onCreate finishing at time T gives expireAt T+30000; a resume at
     * T+10000 schedules finish in 20000 ms.
     */
    public long expirationMillis = 0;
    public long expireAt = 0;
	
	/**
	 * Divides by the display density, so it converts pixels to dp: 1080 px at density 3.0 gives
	 * 360.
	 */
	public final int toDp(int px) {
		float scale = getResources().getDisplayMetrics().density;
        return (int)(px/Float.valueOf(scale));
    }	
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adType = getIntent().getStringExtra("type");
		deviceId = getIntent().getStringExtra("did");		
		adSource = getIntent().getBooleanExtra("isHouse", false) ? "HOUSE" : "ADLIBr";		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // With no type, a device id means a dialog ad; with neither value, the activity finishes.
        if (adType == null) {
            if (deviceId == null) { // error
                finish();
                if (callbackHandler != null) {
    				Message message = Message.obtain(callbackHandler, 8527, adSource);
					callbackHandler.sendMessage(message);
    			} 

                return;
            } else {
                adType = "dialog";
            }
        }		

		if (adType.equals("interstitial")) {
			preload = getIntent().getBooleanExtra("preload", false);
			adMode = getIntent().getIntExtra("adMode", 0);
			String adData = getIntent().getStringExtra("data");
			mediaKey = getIntent().getStringExtra("mediaKey");
			String callbackHandlerName = getIntent().getStringExtra("amc");
			String type = getIntent().getStringExtra("position");
            expirationMillis = getIntent().getLongExtra("expTime", 0);
						
			// The "@start" and "@exit" positions record today's date as yyyyMMdd under
			// "inters_display_date" for mediaKey and get no callback handler. Other positions look
			// the handler up by the "amc" name, adding "_preload" in preload mode, so "main"
			// becomes "main_preload".
			if (type != null && (type.equals("@start")|| type.equals("@exit"))) {
                if (type.equals("@exit"))
                    exitMode = true;

                if (mediaKey != null) {
                    DateFormat df = new SimpleDateFormat("yyyyMMdd");
                    String formattedDate = df.format(new Date());

                    AdConfigManager.getInstance().setStringValue(this, "inters_display_date", mediaKey, formattedDate);
                }

            } else {
				if (callbackHandlerName != null) {
					if (preload) {
						callbackHandler = AdConfigManager.getInstance().getHandler(callbackHandlerName + "_preload");
					} else {
						callbackHandler = AdConfigManager.getInstance().getHandler(callbackHandlerName);
					}
				}
			}

			boolean isDisplayReady = false;
				
			// check valid media
			if (adData != null) {
				try {					
					// The mode picks the view: 11 AdMediaView, 41 NativeAdView2, 21 AdContentView,
					// 31 Ad3dView, each locked to portrait. Any other mode leaves adContent null
					// and the ad not ready. A JSON parse error or checkAd exception also counts as
					// not ready.
					if (adMode == 11) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);						
						adContent = new AdMediaView(this, mediaKey);
						isDisplayReady = adContent.checkAd(new JSONObject(adData));
					} else if (adMode == 41) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						adContent = new NativeAdView2(this, mediaKey);
						isDisplayReady = adContent.checkAd(new JSONObject(adData));						
					} else if (adMode == 21) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						adContent = new AdContentView(this, mediaKey);
						isDisplayReady = adContent.checkAd(new JSONObject(adData));
					} else if (adMode == 31) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);						
						adContent = new Ad3dView(this, mediaKey);
						isDisplayReady = adContent.checkAd(new JSONObject(adData));
					}					
				} catch (Exception e) {
					isDisplayReady = false;
				}
			} else {
				isDisplayReady = false;
			}		
						
			if (isDisplayReady) {				
				
				// Modes 11, 41 and 21 are expanded, loaded, given a click listener that sends
				// message 2, and dimmed at 0.85; mode 31 skips all of this.
				if (adMode == 11 || adMode == 41 || adMode == 21) {
					
					if (adContent != null) {
						if (adMode == 11) {
							adContent.setExpanded(true, false);
						} else if (adMode == 41) {
							adContent.expandToScreen();
						} else if (adMode == 21) {
							adContent.setExpanded(true, true);
						}
					
						adContent.load();
						adContent.setAdClickListener(new View.OnClickListener(){
							public void onClick(View v) {								
								clicked = true;
								if (callbackHandler != null) {
					    			Message message = Message.obtain(callbackHandler, 2, adSource);
									callbackHandler.sendMessage(message);
					    		}								
							}
						});						
					}

					WindowManager.LayoutParams attr = new WindowManager.LayoutParams();
					attr.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
					attr.dimAmount = 0.85f;
					getWindow().setAttributes(attr);
				}
				
				// backSeconds is read only for a ready ad; otherwise it stays 0.
				backSeconds = getIntent().getIntExtra("backSec", 0);
			} else {
				if (adContent != null) {
					// Resetting and nulling the rejected view makes the layout step below finish
					// the activity and send 8527.
					adContent.reset();					
					adContent = null;
				}
			}
			
		} else {
			WindowManager.LayoutParams attr = new WindowManager.LayoutParams();
	        attr.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	        attr.dimAmount = 0.7f;
	        getWindow().setAttributes(attr);
		}			
			
		// dialog size from the screen size
		if (!adType.equals("interstitial")) {
			int closeButtonSize = 0;
			int closeButtonGap = 0;		
			int sw = AdConfigManager.getInstance().getScreenWidth(this);
			int sh = AdConfigManager.getInstance().getScreenHeight(this); 
			
			if (sw >= 1000) {
				closeButtonSize = 80;
			} else if (sw >= 700) {
				closeButtonSize = 50;
			} else {
				closeButtonSize = 25;
			}				

			if (sh >= 1000) {
				closeButtonGap = 100;
			} else if (sh >= 700) {
				closeButtonGap = 70;
			} else {
				closeButtonGap = 40;
			}

			int dialogWidth = toDp(sw) - closeButtonSize;
			int dialogHeight = toDp(sh) - closeButtonGap;

			// Create ad view.
			if (AdManager.getInstance().isDialogReady(deviceId)) {
				adView = new DialogAdView(this, adType, deviceId, dialogWidth, dialogHeight);
			}	
		} 
		
		layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		MessageHandler mHandler = new MessageHandler(this);
		
		if (adType.equals("interstitial")) {
			if (adContent != null) {
				
				// The 3D mode fills the screen with no dim and no close button.
				if (adMode == 31) {
					setContentView(adContent, layoutParams);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					
				} else {
					
					// close button
					closeButton = new ImageView(this);
					
					// The close button is 32 dp square, at the top right with 20 dp margins.
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AdConfigManager.getInstance().dpToPx(this, 32), AdConfigManager.getInstance().dpToPx(this, 32));
					lp.gravity = Gravity.RIGHT;
					lp.topMargin = AdConfigManager.getInstance().dpToPx(this, 20);
					lp.rightMargin = AdConfigManager.getInstance().dpToPx(this, 20);
					
					closeButton.setLayoutParams(lp);
					AdConfigManager.getInstance().loadImageInto("assets://syrivik/misadex_btn_close.png", closeButton);
					closeButton.setOnTouchListener(new TouchCloseListener(this));
					closeButton.setOnClickListener(new NoOpClickListener(this));					
					
					// attach close button
					adContent.addView(closeButton);					
					
					// dummy surface view first
					SurfaceView dummy = new SurfaceView(this);
				    dummy.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
				    dummy.setVisibility(View.GONE);
				    setContentView(dummy);				    				    				    			
					
					// show content 
					setContentView(adContent, layoutParams);					
					// The ad fades in from half to full opacity over 100 ms.
					Animation fadeIn = new AlphaAnimation(0.5f, 1);
		            fadeIn.setDuration(100);  

		            AnimationSet animation = new AnimationSet(false);
					animation.addAnimation(fadeIn);
					adContent.setAnimation(animation);							
				}									
			} else {
				finish();
				if (callbackHandler != null) {
	    			Message message = Message.obtain(callbackHandler, 8527, adSource);							
					callbackHandler.sendMessage(message);
				}					
			}
		} else {
			if (adView != null) {
				adView.setHandler(mHandler);
				setContentView(adView, layoutParams);
			} else {
				finish();
				if (callbackHandler != null) {
	    			Message message = Message.obtain(callbackHandler, 8527, adSource);							
					callbackHandler.sendMessage(message);
				}					
			}
		}
				
		// The expiry clock starts here, so time counts from creation, not from each resume.
		if (adType.equals("interstitial")) {
            if (callbackHandler != null) {
                Message message = Message.obtain(callbackHandler, 8528, adSource);
                callbackHandler.sendMessage(message);
            }

            if (expirationMillis > 0) {
                Date now =  new Date();
                expireAt = now.getTime() + expirationMillis;
            }
        }
	}
	
	/**
	 * Each step is wrapped in try so super.onDestroy always runs; the 3D engine is paused before
	 * it is destroyed, and only modes 41 and 11 are reset here.
	 */
	public void onDestroy() {	
		try {
			if (adView != null) {
				adView.onDestroy();
			}

			if(adMode == 31 && adContent != null) {
				AdPlayerView engineView = ((Ad3dView)adContent).engineView;
				
				if (engineView != null) {
	        		engineView.onPause();

	        		engineView.onDestroy();
	            }
			} else {
				if (adContent != null && (adMode == 41 || adMode == 11)) {
					adContent.reset();
				}	
			}			
        } catch (Exception ex) {}
		
		try {
			if (exitMode) {
			    AdConfigManager.getInstance().release();
				ResourceCleaner.getInstance().clearOldResources(this);
			}
        } catch (Exception ex) {}
		
		super.onDestroy();		
	}
		
	/**
	 * The back key is always consumed; before closeEnabled becomes true, pressing it does nothing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if (closeEnabled) {
				this.fadeOutAndFinish();
			}
			return true;
        }
        return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * When finishing, 8527 is sent here. A video-mode AdMediaView sends it only if not already
	 * finishing and then calls finish, so the pause reports the close once either way.
	 */
	public void onPause() {		
		if (adType.equals("interstitial")) {
			try {
				if (closeHandler != null)
					closeHandler.removeCallbacks(closeRunnable);
			} catch (Exception ex) {}
		}
		
		if (this.isFinishing()) {
			if (adType.equals("interstitial")) {
				try {
					if (callbackHandler != null) {		
						Message message = Message.obtain(callbackHandler, 8527, adSource);
			    		callbackHandler.sendMessage(message);
					}
				} catch (Exception ex) {}
			}
		}
		
		try {			
			if (adContent != null) {
				if (adContent instanceof Ad3dView) {
					AdPlayerView engineView = ((Ad3dView)adContent).engineView;
					
					if (engineView != null) {
		        		engineView.onPause();
		        	}
				} else if (adContent instanceof AdMediaView) {
					if (((AdMediaView)adContent).videoMode) {
						if (!this.isFinishing() && callbackHandler != null) {
							Message message = Message.obtain(callbackHandler, 8527, adSource);
							callbackHandler.sendMessage(message);
						}
						finish();
					}
				}
			}
        } catch (Exception ex) {}
						
		super.onPause();
	}

	public void onResume() {
		try {
			// Each resume restarts the back-key delay, so leaving and returning resets it.
			closeEnabled = false;
			Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    closeEnabled = true;
                }
            }, backSeconds);
		} catch (Exception ex) {}
		
		try {
			if (adMode == 31 && adContent != null) {
				AdPlayerView engineView = ((Ad3dView)adContent).engineView;
				
				if (engineView != null) {
	        		engineView.onResume();
	        	}
			}
        } catch (Exception ex) {}
		
		super.onResume();
		
		// leftTime = expireAt minus now; a positive value schedules finish on the UI thread, and
		// zero or less finishes at once.
		if (adType.equals("interstitial")) {
		    if (expirationMillis > 0) {
                Date now =  new Date();
                long current = now.getTime();
                long leftTime = expireAt - current;

                if (leftTime > 0) {
                    closeRunnable = new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    };

                    closeHandler = new Handler();
                    closeHandler.postDelayed(closeRunnable, leftTime);
                } else {
                    finish();
                }
            } else {
                if (clicked) {
                    finish();
                }
            }
		}
	}

	/**
	 * The content is hidden with a 200 ms fade, and finish is posted after the same 200 ms so the
	 * fade can complete.
	 */
	public final void fadeOutAndFinish() {
		Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(200);        		
		
        if (adType.equals("interstitial")) {
        	if (adContent != null) {
        		adContent.setAnimation(fadeOut);
        		adContent.setVisibility(View.GONE);
        	}
		} else {
			adView.setAnimation(fadeOut);
            adView.setVisibility(View.GONE);
		}
            
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
           public void run() {
        	   finish();
           }
        }, 200);
	}		
}
