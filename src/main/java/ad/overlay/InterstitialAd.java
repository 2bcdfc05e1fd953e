/*
 * Shows an interstitial whose content package runs inside a DravibexLayout, and reports its
 * impression, view time and interaction counts as GET requests. checkValidation must run first: it
 * reads the ad JSON into the report URLs, the two thresholds, the action rules and the package
 * path. show then prepares the engine and posts ShowRunnable to the main thread, which attaches
 * the layout. The layout calls back through onTrigger, which starts the package, sends the
 * impression and starts a one-second tick timer, or acts on content actions. Pending interaction
 * counts are sent on pause and teardown, and failures reach intersHandler as message -1.
 */
package ad.overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import app.dravibex.AdType;
import app.dravibex.CloseButtonMode;
import app.dravibex.DravibexLayout;
import app.dravibex.PlayerEvent;
import app.dravibex.TriggerListener;

import ads2.AdManager;
import ads2.BaseAdView;

import app.log.HttpRequest;
import app.log.Logger;

import ad.core.AdConfigManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Interstitial that runs a content package inside a DravibexLayout and sends its impression, view
 * duration and interaction counts as GET requests to URLs taken from the ad JSON.
 */
public class InterstitialAd extends BaseAdView implements TriggerListener {

	/**
	 * Set in checkValidation. The view URL may hold {START}, {END}, {DURATION} and {IRCNT}
	 * placeholders, and the interaction URL may hold {IDX01} to {IDX10}.
	 */
	private String impUrl = null;
	private String viewUrl = null;
	private String interactionUrl = null;

	/**
	 * Seconds counted on the main thread by TickRunnable, reset to 0 when the package starts. The
	 * duration report fires when it exactly equals showTime (default 3, or cg_time).
	 */
	private int elapsed = 0;
	private int showTime = 3;

	private String adId;

	/**
	 * timerTask and timer are both non-null only while the view timer runs. Event 2 starts a timer
	 * only when timerTask is null, and TickRunnable counts only while done is false.
	 */
	private TimerTask timerTask = null;
	private Timer timer = null;
	private boolean done = false;

	/* 상호작용 카운트 */
	private int chkInteractionCount = 1;

	/**
	 * One slot per action index: two-digit indexes "01" to "10" map to slots 0 to 9.
	 * hasPendingInteraction marks counts not yet sent to interactionUrl.
	 */
	private int[] interactionCounts = new int[10];
	private boolean hasPendingInteraction = false;

	/**
	 * Action table from the ad JSON, keyed "idx" plus the two-digit index, each entry holding
	 * action_no and action_value.
	 */
	private JSONObject rule = null;

	// 시간 데이터
	private String startTime = null;
	/**
	 * Stamped at each sendReport call. startTime is stamped when the view timer starts, and both
	 * fill the {START}/{END} placeholders.
	 */
	private String endTime = null;

	/**
	 * Fourteen-digit local timestamp, from year down to second, with no separators.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private String pakPath = "";

	/**
	 * Passed unchanged to setContentsType in show.
	 */
	private String transitionType = "NONE";
	private float startRatio = 0.3f;
	private float endRatio = 0.3f;
	private float ratio = 1.5f;

	/**
	 * Created on the first show and reused after that. removeDravibexView releases it and sets it
	 * back to null.
	 */
	private DravibexLayout dravibexView = null;

    private void notifyFailure() {
        sendHandlerMessage(-1);
    }

    /**
     * Sends pending interaction counts before teardown so they are not lost. The layout is paused
     * and destroyed at once, but its removal from the view tree is posted to the main looper,
     * where the view hierarchy is changed. The null check inside the runnable covers a second
     * removal that already ran.
     */
    private void removeDravibexView() {
        if ( hasPendingInteraction ) {
            sendInteractionReport();
        }

        if ( dravibexView != null ) {
            dravibexView.onPause();
            dravibexView.onDestroy();
        }

        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post( new Runnable() {
                @Override
                public void run() {
                    try {
                        if (dravibexView != null) {
                            removeView(dravibexView);
                            dravibexView.release();
                            dravibexView = null;
                            System.gc();
                        }
                    }catch (Exception ex){
                        Logger.getInstance().debug(this.getClass(), ex);
                    }
                }
            });
        }catch(Exception ex){

        }
    }

    /**
     * The id is later passed to buildLandingUrl/openLandingUrl when a landing opens.
     */
    public InterstitialAd(Context context, String id) {
        super(context);
        adId = id;
    }

    /**
     * Returns false when offline, when "imp", the engine path or "pak_path" is missing, or when
     * any cast or read fails. The optional fields keep their defaults when absent.
     */
    @Override
	public boolean checkValidation(Object obj) {
    	AdConfigManager adConfigMgr = AdConfigManager.getInstance();
		 if(!adConfigMgr.isNetworkConnected(getContext())) return false;		
		
		 try {
			 JSONObject data = (JSONObject)obj;
			 JSONObject ad	= data.getJSONObject("ad");

            try { showTime 				= ad.getInt("cg_time"); 	} catch (Exception e){}
			try { chkInteractionCount 	= ad.getInt("cg_ircnt");	} catch (Exception e){}
			
			// getString throws when "imp" is absent, so the outer catch returns false.
			impUrl		= ad.getString("imp");

            try { rule = ad.getJSONObject("rule"); } catch (Exception e){}
			try { viewUrl = ad.getString("view"); } catch ( Exception e ){}
			try { interactionUrl = ad.getString("interaction"); } catch ( Exception e ){}

            String enginePath = AdManager.getInstance().getEnginesZipPath();
			Logger.getInstance().debug(getClass(), "b path >>> " + enginePath);

			if( enginePath == null ) return false;

            // JSONObject.getString throws rather than returning null when the key is missing, so a
            // missing pak_path also ends in the catch and returns false.
            if( data.getString("pak_path") == null ) return false;
            pakPath = data.getString("pak_path");

            return true;
        } catch(Exception e) {
        	Logger.getInstance().error(this.getClass(), e);
        }
        return false;
	}
    
    /**
     * Fills the view URL and sends it. Category 0 is the interaction-threshold report and 1 the
     * duration report. The timer stops after either one, so once an interaction report has gone
     * out, the duration report can no longer fire. If viewUrl is null the method returns before
     * reaching stopTimer.
     */
    private void sendReport(int category, int param) {
    	try {    		
    		if ( viewUrl == null ) return;
    			
    		endTime = dateFormat.format( new Date() );
    		
    		String url = viewUrl;
    		
			if(startTime != null) {
				url = url.replace("{START}", "" + startTime);
			}
			
			if(endTime != null) {
				url = url.replace("{END}", "" + endTime);
			}
			
			// Example: category 1 with param 3 turns "dur={DURATION}" into "dur=3". Category 0
			// writes the same number into both {IRCNT} and {DURATION}.
			switch (category) {
				case 0:
					url = url.replace("{IRCNT}", String.valueOf(param));
					url = url.replace("{DURATION}", String.valueOf(param));
					break;
					
				case 1:
					url = url.replace("{DURATION}", String.valueOf(param));
					break;
	
				default:
					break;
			}
			
			if ( url == null ) return;

			Logger.getInstance().debug(this.getClass(), "[GB] sendReport [" + category + "] : " + url);

			new HttpRequest().execute(url, null, HttpRequest.HttpMethod.GET);
			
		} catch( Exception e ) {
			Logger.getInstance().error(this.getClass(), e);
		}

		stopTimer();
    }

    /**
     * With a landing listener, it hands over the built URL, or the raw url when the build returns
     * null or empty, or null when the build throws. Without a listener, AdConfigManager opens the
     * URL itself. Message 2 is sent in every case.
     */
    private void openLanding( String url ){
        if(inAppLandingListener != null){
            try {
                String landingUrl = AdConfigManager.getInstance()
                        .buildLandingUrl(getContext(), url, adId, 4, 2, 3);
                if(landingUrl == null || landingUrl.equals(""))
                    inAppLandingListener.onLanding(url);
                else
                    inAppLandingListener.onLanding(landingUrl);
            }catch(Exception e){
                if(inAppLandingListener != null) {
                    inAppLandingListener.onLanding(null);
                }
            }
        }else{
            AdConfigManager.getInstance()
                    .openLandingUrl(getContext(), url, adId, 4, 2, 3);
        }

        sendHandlerMessage(2);
    }
    
    /**
     * Nulls timerTask as well as timer so that a later event 2 passes its null check and can
     * schedule a new timer.
     */
    private void stopTimer() {
    	try {
    		if(timer != null) {
    			timer.cancel();
    			timer.purge();
    			timer = null;
    		}
			if(timerTask != null) timerTask = null;
    	}catch(Exception e) {
            Logger.getInstance().error(this.getClass(), e);
        }
    }
    
    /**
     * Example: index "03" parses to 3 and increments slot 2. The total over all ten slots is
     * compared with chkInteractionCount, and the report is sent only on the exact match, so it
     * fires once as the total passes through that value. An index outside 1 to 10, or one that
     * does not parse, throws and is only logged.
     */
    private void countInteraction( String index ) {
    	try {
    		int actionIndex = Integer.parseInt(index);
    		
        	interactionCounts[actionIndex-1]++;
        	
        	int interactionCnt = 0;
        	for(int i=0; i<interactionCounts.length; i++){
        		interactionCnt += interactionCounts[i];
        	}
        	
        	if ( interactionCnt > 0 ) hasPendingInteraction = true;

			Logger.getInstance().debug(this.getClass(), "interactionCnt >> " + interactionCnt + ", chkInteractionCnt >>" + chkInteractionCount);

        	if ( interactionCnt == chkInteractionCount ) {   		
        		sendReport(0, interactionCnt);
        	}
    	}catch(Exception e) {
            Logger.getInstance().error(this.getClass(), e);
        }   	
    }

    /**
     * {IDX01} to {IDX09} carry a leading zero and the tenth slot uses {IDX10}. Example: counts
     * [2,0,…] turn {IDX01} into 2. The pending flag is cleared only after the request is issued,
     * so a null interactionUrl leaves it set.
     */
    private void sendInteractionReport() {
    	try {
    		if ( interactionUrl == null ) return;

    		String url = interactionUrl;

    		for(int i=0; i<interactionCounts.length; i++){
    			if(i < 9)
    				url = url.replace("{IDX0" + (i+1) + "}", "" + interactionCounts[i]);
    			else
    				url = url.replace("{IDX" + (i+1) + "}", "" + interactionCounts[i]);
    		}

    		Logger.getInstance().debug(this.getClass(), "[GB] sendReport [transInteractionURL] : " + url);

			new HttpRequest().execute(url, null, HttpRequest.HttpMethod.GET);

            hasPendingInteraction = false;
    	}catch(Exception e) {
            Logger.getInstance().error(this.getClass(), e);
        }
    }

    @Override
    public void onPause() {
        // Flushes counts now because the ad may not come back from this pause.
        if ( hasPendingInteraction ) {
            sendInteractionReport();
       }

        if ( dravibexView != null ) {
            dravibexView.onPause();
        }
    }

    @Override
    public void onResume() {
        if ( dravibexView != null ) {
            dravibexView.onResume();
        }
    }

    /**
     * The URLs and handler are cleared before teardown, so removeDravibexView's flush finds
     * interactionUrl null and sends nothing, and no further messages reach the host.
     */
    @Override
    public void onDestroy() {
    	adId			= "";
    	impUrl			= null;
    	viewUrl			= null;
    	interactionUrl	= null;

    	intersHandler = null;

    	stopTimer();
        removeDravibexView();
    }
    
    @Override
    public void onDetachedFromWindow() {
        removeDravibexView();
        super.onDetachedFromWindow();
    }

    @Override
    public void stop() {
        removeDravibexView();
    }
	
	/**
	 * Events that arrive after the layout has been released are ignored.
	 */
	@Override
	public void onTrigger(PlayerEvent playerEvent) {
		Logger.getInstance().debug(this.getClass(), "[GI] onTrigger message : " + playerEvent.getValue() + ", result : " + playerEvent.getCode() );
		if ( dravibexView == null ) {
			return;
		}

		// The switch uses the PlayerEvent enum's ordinal, so each case number is a position in
		// that enum.
		switch (playerEvent.ordinal()) {
		case 0: // start the content package
			{
				if ( dravibexView != null ) {
					dravibexView.startApp(pakPath, null);
				} else {
		            sendHandlerMessage( -1 );
				}
				
				elapsed = 0;
				
			}
			break;
		
		// The impression URL is sent every time this event arrives. The timer and startTime are
		// set up only when no timer is running.
		case 2: // report the impression and start the view timer
			{
	            try { 
	    			if ( impUrl != null ) {
	    				new HttpRequest().execute(impUrl, null, HttpRequest.HttpMethod.GET);
	    			}
	    		} catch(Exception e) {
	                Logger.getInstance().error(this.getClass(), e);
	            }
	            if ( timerTask == null ) {
	            	timerTask = new TickTask();
	            	timer = new Timer();
	            	timer.schedule(timerTask, 1000L, 1000L);
	            	
	            	startTime = dateFormat.format( new Date() );
	            }
			}
			break;
		
		// A two-character value is a rule index. A longer value is itself treated as a landing
		// URL.
		case 11: // action index or landing url from the content
			String actionIndex = playerEvent.getValue();
			if ( actionIndex == null || actionIndex.equals("") ) {
				break;
			}
			
			if( actionIndex.length() == 2 ) {
				String advrts_actn_cd 	= null;
				String actn_val 		= null;
	        	
	        	try {	        		
					// A missing rule object or index leaves both values null, so no branch below
					// acts.
					advrts_actn_cd	= rule.getJSONObject("idx" + actionIndex).getString("action_no");
					actn_val		= rule.getJSONObject("idx" + actionIndex).getString("action_value"); 
	        	}catch( Exception e ) {
					Logger.getInstance().error(this.getClass(), e);
	        	}

	        	Logger.getInstance().debug(this.getClass(), "[GI] performAction indexNo : " + actionIndex
														+ ", advrts_actn_cd : " + advrts_actn_cd
														+ ", actn_val : " + actn_val );

				// Codes 01, 02, 04 and 06 take no action. 03 opens the dialer with the number
				// prefilled, 05 opens a landing, and 07 and 11 count an interaction.
				if ( advrts_actn_cd != null && advrts_actn_cd.equals("01") ) {
				} else if ( advrts_actn_cd != null && advrts_actn_cd.equals("02") ) {
				} else if ( advrts_actn_cd != null && advrts_actn_cd.equals("03") ) {
					if( actn_val != null && actn_val.equals("") == false ) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+actn_val));
						// NEW_TASK is set because the view's context is started from without being
						// known to be an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							getContext().startActivity(intent);
						} catch( Exception e ) {
							Logger.getInstance().error(this.getClass(), e);
						}
					} 
				} else if ( advrts_actn_cd != null && advrts_actn_cd.equals("04") ) {
				} else if ( advrts_actn_cd != null && advrts_actn_cd.equals("05") ) { // URL/URI 이동
					if( actn_val != null && actn_val.equals("") == false ) {
	                    openLanding(actn_val);
					}
				} else if ( advrts_actn_cd != null && advrts_actn_cd.equals("06") ) {
				} else if ( advrts_actn_cd != null && advrts_actn_cd.equals("07") ) { // 상호작용 카운팅
					countInteraction(actionIndex);
				} else if ( advrts_actn_cd != null && advrts_actn_cd.equals("11") ) { // 단순 카운팅처리
					countInteraction(actionIndex);
				}
			} else if( actionIndex.length() > 2 ) {
                openLanding(actionIndex);
			}
			break;

		// These event positions report failure to the host as message -1.
		case 5:
		case 6:
		case 8:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			sendHandlerMessage( -1 );
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs on the Timer's own thread and posts each tick to the main looper, so elapsed and
	 * sendReport are only touched on the UI thread.
	 */
	private class TickTask extends TimerTask {
		@Override
		public void run() {
			Handler handler = new Handler( Looper.getMainLooper() );
			handler.post( new TickRunnable(this) );
        }
    }
	
	private class TickRunnable implements Runnable {
		private final TickTask task;
		
		TickRunnable(TickTask tickTask) {
			this.task = tickTask;
        }
		
		@Override
        public final void run() {
            if ( !done ) {
            	elapsed++;
            	if ( elapsed == showTime ) {
            		sendReport(1, elapsed);
            	}
            }
		}
	}

    /**
     * Removes the layout before adding it, so a repeated show does not add a child that already
     * has a parent. The layout then fills this view.
     */
    private class ShowRunnable implements Runnable {
        final InterstitialAd owner;

        ShowRunnable(InterstitialAd interstitialAd) {
            owner = interstitialAd;
        }

        @Override
        public final void run() {
            try {
                if(dravibexView != null) {
                    int contentLayoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    int contentLayoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;

                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(contentLayoutWidth, contentLayoutHeight);
                    owner.removeView(dravibexView);
                    owner.addView(dravibexView, layoutParams);
                    dravibexView.showContents();
                } else {
                    notifyFailure();
                }
            } catch(Exception e){
                notifyFailure();
                Logger.getInstance().debug(ShowRunnable.class, e);
            }
        }
    }


	/**
	 * Reuses the existing layout, prepares the engine and applies the fixed settings before
	 * checking readiness. When the engine is not ready, it reports -1 and tears the layout down
	 * through stop.
	 */
	@Override
	public void show() {
		String enginePath = AdManager.getInstance().getEnginesZipPath();
		if ( dravibexView == null ) {
			dravibexView = new DravibexLayout(getContext());
			dravibexView.setTag("DravibexView");

			dravibexView.setDravibexLister(this);
		}
		
		dravibexView.prepareEngine("1127", enginePath);
		
		dravibexView.setDravibexMenuState(CloseButtonMode.DISABLE);

		dravibexView.setContentsViewTop(dialogMode);
		
		dravibexView.setContentsType( AdType.INTERSTITIAL, transitionType, ratio, startRatio, endRatio);
		dravibexView.setRemoveSound(false);

		if ( dravibexView.isEngineReady() ) {
			Handler handler = new Handler( Looper.getMainLooper() );
			handler.post( new ShowRunnable(this) );
		} else {
			sendHandlerMessage( -1 );
			stop();
		}
	}

    /**
     * Messages are dropped once onDestroy has cleared intersHandler.
     */
    private void sendHandlerMessage(int msg){
        if(intersHandler != null)
            intersHandler.sendEmptyMessage(msg);
    }
}
