/*
 * Loads one interstitial ad by walking an ordered list of engine codes, asking one of four ad
 * loaders at a time and moving to the next code whenever a loader reports an error or returns an
 * ad that fails its local cache check. load() starts the walk, queryMisadex() copies the media key
 * into every loader and resets the index, requestAdAt() dispatches on the code, and every listener
 * ends in either showAd() or tryNextMisadex(). A usable ad launches InterstitialActivity with the
 * response as its data. Exhausting the list, hitting an unknown code or lacking a key posts a -1
 * message to the handler. The loading flag, set in load() and cleared in sendFallback() and
 * showAd(), keeps a second load() call out while a walk is under way.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ads2.AdItem;
import ads2.AdManager;
import ads2.InterstitialActivity;

import ad.core.AdConfigManager;
import ad.core.MisaDexConstants;

import app.misadex.ad.AdCacheManager;
import app.misadex.ad.AdEventListener;

import app.misadex.data.AdInfo;
import app.data.EngineSettings;

import app.log.Logger;

import misadex2.AdController;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Tries the ad engines named in misadexList one after another; each failure moves to the next entry,
 * the first usable ad opens InterstitialActivity, and running out of entries sends a fallback
 * message to the handler.
 */
public final class InterstitialRequest extends AdRequest {
  
  /**
   * Read from adConfig on every queryMisadex() call and copied into the mediaKey of all four
   * loaders; a null key ends the request with a fallback.
   */
  public String misadexKey;
  
  public boolean isHouse;
  
  public AdItem adConfig;
  
  public Context context;
  
  /**
   * Position in misadexList of the engine being asked; reset to 0 at each query and only ever
   * increased by tryNextMisadex().
   */
  public int queryIndex = 0;
  
  /**
   * Engine codes as strings, parsed to ints in requestAdAt(); replaced by the configured order
   * outside direct mode, so it can be null after loadMisadexList().
   */
  public ArrayList<String> misadexList = new ArrayList<String>();
  
  /**
   * True from load() until showAd() or sendFallback() runs; while true, further load() calls
   * return at once.
   */
  public boolean loading = false;
  
  /**
   * Receives what=-1 for a fallback and what=1 when an ad is about to be shown, with "HOUSE" or
   * "ADLIBr" as the message object depending on isHouse.
   */
  public Handler handler = null;
  
  public boolean fullScreen = false;
  public boolean noBackDelay = false;
  public String position = null;
  /**
   * When greater than zero, the dravibex engine is skipped and the value is passed to the activity
   * as expTime.
   */
  public long expireTime = 0;
  /**
   * Code of the most recently requested engine, so the activity is told which engine produced the
   * ad it shows.
   */
  public int adMode = 0;

  public app.misadex.ad.AdLoader nativeRequest; 
  
  public ads.AdLoader exchangeRequest;
  public misadex.AdLoader dravibexRequest;
  public misadex2.AdLoader rtbRequest;
  
  /**
   * Builds the list before the loaders and wires each loader's listener back to showAd() or
   * tryNextMisadex(); adConfig must be non-null here because directMode is read from it.
   */
  public InterstitialRequest(Context _context, AdItem _adConfig, boolean _isHouse) {
    super();
    
    context = _context;
    adConfig = _adConfig;
    isHouse = _isHouse;
    
    queryIndex = 0;
    loadMisadexList();
    
    // Native ad engine.
    nativeRequest = new app.misadex.ad.AdLoader(context);
    nativeRequest.house = isHouse;
    // Direct mode forces mode 1 on every loader; otherwise each loader gets its own constant from
    // MisaDexConstants.
    if (adConfig.directMode) {
      nativeRequest.mode = 1;
    } else {
      nativeRequest.mode = MisaDexConstants.SDK_NATIVE_AD_MODE;
    }
    nativeRequest.eventListener = new app.misadex.ad.AdEventListener() {
      @Override
      public void onAdCountReceived(int count) {
      }
      @Override
      public void onAdReceived(JSONObject response) {
        boolean result = false;
        try {
          Logger.getInstance().error(this.getClass(), "NI-onAdsLoaded:" + response.toString());
          
          // The parsed ad is treated as a video ad when it is EngineSettings and as an image ad
          // otherwise; any cast or parse exception lands in the outer catch and counts as a
          // failure.
          app.misadex.data.AdItem ad = AdCacheManager.getInstance().parseAd(response);
          if (ad instanceof EngineSettings) {
            EngineSettings engineConfig = (EngineSettings) ad;
            String endpoint = engineConfig.endpoint;
            if (endpoint != null) {
              String videoPath = AdCacheManager.getInstance().getCachedVideoPath(endpoint);
              if (videoPath != null) {
                // The ad is usable only if its cached video opens as a player data source.
                try {
                  MediaPlayer player = new MediaPlayer();
                  // The player is registered with the cache manager and released again whether or
                  // not the data source could be set, so it only probes the file.
                  AdCacheManager.getInstance().addPlayer(player);
                  FileInputStream in = null;
                  try {
                    in = new FileInputStream(AdCacheManager.getInstance().getCachedVideoPath(endpoint));
                    player.setDataSource(in.getFD());
                    result = true;
                  } catch (Exception e) {
                    Logger.getInstance().error(this.getClass(), e);
                  } finally {
                    if (in != null) {
                      try { in.close(); } catch (Exception e) { }
                    }
                  }
                  AdCacheManager.getInstance().releasePlayer(player);
                } catch (Exception e) {
                  Logger.getInstance().error(this.getClass(), e);
                }
              }
            }
          } else {
            // info
            AdInfo adInfo = (AdInfo) ad;
            // An image ad is usable only when a copy under its label is already cached; nothing is
            // downloaded here.
            String imageName = adInfo.label;
            if (AdConfigManager.getInstance().hasCachedAd(imageName)) {
              result = true;
            } else {
              result = false;
              Logger.getInstance().info(this.getClass(), "NI : The image file is not saved. -> "+imageName);
            }
          }
        } catch (Exception e) {
          Logger.getInstance().error(this.getClass(), e);
          result = false;
        }
        // Every path through onAdReceived ends in exactly one of these calls, so the walk either
        // finishes or advances.
        if (result) {
          showAd(response);
        } else {
          tryNextMisadex();
        }
      }
      @Override
      public void onError(int errorCode) {
        Logger.getInstance().error(this.getClass(), "NI-onError:" + errorCode);
        tryNextMisadex();
      }
      // No-ad and count callbacks are left empty, so on their own they neither advance the list
      // nor send a fallback.
      @Override
      public void onNoAd() {
      }
      @Override
      public void onAdCached(JSONObject jobject) { }
    };
    
    // Exchange ad engine.
    exchangeRequest = new ads.AdLoader(context);
    if (adConfig.directMode) {
      exchangeRequest.adType = 1;
    } else {
      exchangeRequest.adType = MisaDexConstants.SDK_EXCHANGE_AD_MODE;
    }
    exchangeRequest.house = isHouse;
    exchangeRequest.adListener = new ads.AdListener() {
      @Override
      public void onStatus(int statusCode) {
        // Any status code reported here is treated as a failure and moves the walk on.
        Logger.getInstance().error(this.getClass(), "EI-onError:" + statusCode);
        tryNextMisadex();
      }
      @Override
      public void onAdReceived(JSONObject results) {
        try {
          Logger.getInstance().error(this.getClass(), "EI-onAdsLoaded:" + results.toString());
          // Exchange responses are shown directly; unlike the native and RTB paths there is no
          // cache check before showAd().
          showAd(results);
        } catch (Exception e) {
          Logger.getInstance().error(this.getClass(), e);
          tryNextMisadex();
        }
      }
    };
    
    // Dravibex Ad engine.
    dravibexRequest = new misadex.AdLoader(context);
    dravibexRequest.house = isHouse;
    if (adConfig.directMode) {
      dravibexRequest.adType = 1;
    } else {
      dravibexRequest.adType = MisaDexConstants.SDK_DRAVIBEX_AD_MODE;
    }
    dravibexRequest.listener = new misadex.AdListener() {
      @Override
      public void onError(int errorCode) {
        Logger.getInstance().error(this.getClass(), "GI-onError: " + errorCode);
        tryNextMisadex();
      }
      @Override
      public void onLoaded(JSONObject results) {
        boolean result = false;
        try {
          Logger.getInstance().error(this.getClass(), "GI-onAdsLoaded:" + results);
          
          String enginePath = AdManager.getInstance().getEnginesZipPath();
          
          Logger.getInstance().info(this.getClass(), "i ver >>> 1127");
          Logger.getInstance().info(this.getClass(), "i path >>> "+enginePath);
          // org.json getString throws when pak_path is absent, so a missing key falls into the
          // catch below and leads to tryNextMisadex().
          Logger.getInstance().info(this.getClass(), "i pakpath >>> "+results.getString("pak_path"));
          
          // A dravibex ad is accepted only when the engines archive path is known.
          if (enginePath != null && results.getString("pak_path") != null) {
            result = true;
          }
        } catch (Exception e) {
          Logger.getInstance().error(this.getClass(), e);
        }
        if (result) {
          showAd(results);
        } else {
          tryNextMisadex();
        }
      }
    };
    
    // RTB ad engine.
    rtbRequest = new misadex2.AdLoader(context);
    rtbRequest.house = isHouse;
    if (adConfig.directMode) {
      rtbRequest.urlMode = 1;
    } else {
      rtbRequest.urlMode = MisaDexConstants.SDK_RTB_AD_MODE;
    }
    // Same acceptance logic as the native listener, but parsing goes through AdController and the
    // video endpoint comes from rtbEndpoint.
    rtbRequest.eventListener = new AdEventListener() {
      @Override
      public void onAdCountReceived(int count) {
      }
      @Override
      public void onAdReceived(JSONObject response) {
        boolean result = false;
        try {
          Logger.getInstance().error(this.getClass(), "RI-onAdsLoaded:" + response.toString());
          
          app.misadex.data.AdItem ad = AdController.getInstance().parseAdData(response);
          if (ad instanceof EngineSettings) {
            EngineSettings engineConfig = (EngineSettings) ad;
            String endpoint = engineConfig.rtbEndpoint;
            if (endpoint != null) {
              String videoPath = AdCacheManager.getInstance().getCachedVideoPath(endpoint);
              if (videoPath != null) {
                // The ad is usable only if its cached video opens as a player data source.
                try {
                  MediaPlayer player = new MediaPlayer();
                  AdCacheManager.getInstance().addPlayer(player);
                  FileInputStream in = null;
                  try {
                    in = new FileInputStream(AdCacheManager.getInstance().getCachedVideoPath(endpoint));
                    player.setDataSource(in.getFD());
                    result = true;
                  } catch (Exception e) {
                    Logger.getInstance().error(this.getClass(), e);
                  } finally {
                    if (in != null) {
                      try { in.close(); } catch (Exception e) { }
                    }
                  }
                  AdCacheManager.getInstance().releasePlayer(player);
                } catch (Exception e) {
                  Logger.getInstance().error(this.getClass(), e);
                }
              }
            }
          } else {
            // info
            AdInfo adInfo = (AdInfo) ad;
            String imageName = adInfo.label;
            if (AdConfigManager.getInstance().hasCachedAd(imageName)) {
              result = true;
            } else {
              result = false;
              Logger.getInstance().info(this.getClass(), "RI : The image file is not saved. -> "+imageName);
            }
          }
        } catch (Exception e) {
          Logger.getInstance().error(this.getClass(), e);
          result = false;
        }
        if (result) {
          showAd(response);
        } else {
          tryNextMisadex();
        }
      }
      @Override
      public void onError(int errorCode) {
        Logger.getInstance().error(this.getClass(), "RI-onError:" + errorCode);
        tryNextMisadex();
      }
      @Override
      public void onNoAd() {
      }
      @Override
      public void onAdCached(JSONObject jobject) { }
    };
  }

   /**
    * 
    * @param _handler
    * @param _isFullScreen fullScreen Interstitial
    * @param _noBackDelay false: the activity gets a 1500 back delay
    */
  public final void load(Handler _handler, boolean _isFullScreen, boolean _noBackDelay) {
    // A call made while a previous walk is still running is dropped entirely, including its
    // handler and options.
    if (loading) {
      return;
    }
    
    loading = true;
    
    handler = _handler;
    fullScreen = _isFullScreen;
    noBackDelay = _noBackDelay;
    // Position is cleared on every load and sent to the activity as null.
    position = null;
    
    queryMisadex();
  }

  /**
   * Dispatches on the engine code at index; each engine answers later through its listener, which
   * calls tryNextMisadex() or showAd().
   */
  public final void requestAdAt(int index) {
    try {
      String misadexName = misadexList.get(index);
      // A non-numeric entry throws here and the catch sends a fallback, which stops the walk
      // instead of trying the next entry.
      int adName = Integer.parseInt(misadexName);
      adMode = adName;
      switch (adName) {
        case 11: 				// native
          nativeRequest.requestVideoAd(false);
          break;
        case 21: 				// exchange
          exchangeRequest.loadAd(2);
          break;
        case 31: 				// dravibex
          // The dravibex engine is passed over, not requested, whenever an expiry time is set.
          if (expireTime > 0) {
            tryNextMisadex();
          } else {
            dravibexRequest.load(2);
          }
          break;
        case 41:                    // rtb
          rtbRequest.requestAd();
          break;
        // An unrecognised code also ends the walk with a fallback rather than skipping to the next
        // code.
        default:
          sendFallback();
          break;
      }
    } catch (Exception e) {
      // Any exception from parsing or from starting a loader request ends the whole request with a
      // fallback.
      Logger.getInstance().error(InterstitialRequest.class, e);
      sendFallback();
    }
  }
  
  /**
   * Runs from the constructor and again from queryMisadex() only when the list is null or empty,
   * so one instance normally keeps the same order across loads.
   */
  public final void loadMisadexList() {
    misadexList.clear();
    
    if (adConfig.directMode) {
      // direct
      misadexList.add("11");			// Native App
      misadexList.add("21");		// Exchange
      // The shuffle happens only when the list is built, so in direct mode the randomised order
      // stays fixed for later loads on this instance.
      Collections.shuffle(misadexList);
    } else {
      // Replaces the list object itself, so the result may be null; the size check below and the
      // checks in queryMisadex() guard against that.
      misadexList = AdConfigManager.getInstance().getInterstitialOrders();
    }
    
    if (misadexList != null && misadexList.size() != 0) {
      Logger.getInstance().info(InterstitialRequest.class, "InterstitialRequest misadexAdList:"+misadexList.size());
      for (int i=0; i<misadexList.size(); i++) {
        Logger.getInstance().info(InterstitialRequest.class, "InterstitialRequest misadexAdList["+i+"]:"+misadexList.get(i));
      }
    }
  }
  
  /**
   * Clears loading first so a later load() can start even when no handler is set.
   */
  public final void sendFallback() {
    loading = false;
    if (handler != null) {
      Message msg = Message.obtain(handler, -1, (isHouse ? "HOUSE" : "ADLIBr"));
      handler.sendMessage(msg);
    }
  }
  
  /**
   * Must run before requestAdAt() because it sets the media key on every loader and resets
   * queryIndex to 0.
   */
  public final void queryMisadex() {
    if (adConfig != null) {
      misadexKey = adConfig.getMisadexKey();
    }
    if (misadexKey == null) {
      sendFallback();
      return;
    }
    
    nativeRequest.mediaKey = misadexKey;
    exchangeRequest.mediaKey = misadexKey;
    dravibexRequest.mediaKey = misadexKey;
    rtbRequest.mediaKey = misadexKey;
    
    // Reloads the order only when the current list is null or empty; a second empty result ends in
    // a fallback.
    if (misadexList == null || misadexList.size() == 0) {
      loadMisadexList();
    }
    
    if (misadexList == null || misadexList.size() == 0) {
      sendFallback();
      return;
    }
    
    Logger.getInstance().info(InterstitialRequest.class, "------------query (Interstitial Activity) -----------");
    
    queryIndex = 0;
    requestAdAt(queryIndex);
  }
  
  /**
   * With two codes, failure at index 0 moves to index 1 because 0 < 2 - 1; a failure at index 1
   * fails that test and sends the fallback.
   */
  public final void tryNextMisadex() {
    if (queryIndex < misadexList.size() - 1) {
      queryIndex++;
      requestAdAt(queryIndex);
    } else {
      // none ad.
      sendFallback();
    }
  }
  
  /**
   * Clears loading before the closed check, so a closed config ends the request silently: the
   * activity is not started and the handler gets no message.
   */
  public final void showAd(Object result) {
    loading = false;
    if (adConfig.isClosed()) {
      return;
    }
    
    try {
      if (handler != null) {
        // The handler hears what=1 before the activity is started; if starting the activity then
        // throws, it also receives what=-1.
        Message msg = Message.obtain(handler, 1, (isHouse ? "HOUSE" : "ADLIBr"));
        handler.sendMessage(msg);
      }
      
      Bundle extras = new Bundle();
      extras.putString("type", "interstitial");
      extras.putBoolean("isFull", fullScreen);
      // The 1500 back delay is added only when noBackDelay is false; otherwise the extra is
      // absent.
      if (!noBackDelay) {
        extras.putInt("backSec", 1500);
      }
      extras.putInt("adMode", adMode);
      extras.putString("amc", adConfig.toString());
      extras.putString("mediaKey", misadexKey);
      extras.putString("position", position);
      extras.putBoolean("preload", false);
      extras.putBoolean("isHouse", isHouse);
      extras.putString("data", result.toString());
      // expTime is added only for a positive expiry, the same condition that skips the dravibex
      // engine.
      if (expireTime > 0) {
        extras.putLong("expTime", expireTime);
      }
      
      Intent intent = new Intent(this.context, InterstitialActivity.class);
      intent.putExtras(extras);
      context.startActivity(intent);
    } catch (Exception e) {
      // Failure to build or start the activity is reported to the handler as a fallback, but no
      // further engine is tried.
      Logger.getInstance().error(InterstitialRequest.class, e);
      if (handler != null) {
        Message msg = Message.obtain(handler, -1, (isHouse ? "HOUSE" : "ADLIBr"));
        handler.sendMessage(msg);
      }
    }
  }
}
