/*
 * Sends ad requests, throttles repeats through an in-memory result cache, and resolves each
 * returned ad to a local pak file, downloading it when needed. requestAd hashes the full request
 * URI into a cache key, then either answers from a fresh entry or posts the request. Its Handler
 * records failures and empty results through putCacheEntry and passes the chosen ad to
 * parseContents. parseContents derives the local path with buildLocalPath, getPakName and
 * getFileName, then reports the existing file or starts a download that PakDownloadListener
 * finishes. The context must be set, as AdLoader does, before queries or paths are built.
 */
package misadex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import ad.core.AdConfigManager;
import ad.core.MisaDexConstants;
import app.dravibex.EventBus;
import app.log.FileDownloader;
import app.log.HttpRequest;
import app.log.Logger;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager {

	/** Singleton */
	public static AdManager instance;
	public Context context = null;

	/** Cache */
	public Hashtable<String, String> pathByUrl = new Hashtable<String, String>();
	/**
	 * Keyed by the MD5 of the full request URI, so requests with identical parameters share one
	 * entry and one throttle window.
	 */
	public Hashtable<String, CacheEntry> cacheEntries = new Hashtable<String, CacheEntry>();


	public static AdManager getInstance() {
		if (instance == null) instance = new AdManager();

		return instance;
	}

	/**
	 * Clears and drops both maps and the singleton reference, so the next getInstance call builds
	 * a manager with empty maps and a null context.
	 */
	public void release() {

		if (cacheEntries != null) {
			cacheEntries.clear();
			cacheEntries = null;
		}

		if (pathByUrl != null) {
			pathByUrl.clear();
			pathByUrl = null;
		}

		instance = null;
	}



	public String buildLocalPath(String adUrl, int adType) {

		String adPath = "";

		String newPackageName = getPakName(adUrl);
		String newFileName = getFileName(adUrl);

		String basePath = AdConfigManager.getInstance().getDravibexPath(context);

		switch (adType) {
			case 1: case 5:
				basePath += "/banner"; break;
			case 2: case 6:
				basePath += "/inters"; break;
			case 100:
				basePath += "/icon"; break;
			case 7 :
				basePath += "/intro"; break;
			case 8:
				basePath += "/section"; break;
			case 9:
				basePath += "/virtual"; break;
			default:
				basePath = ""; break;
		}

		try {
			if (newPackageName != null && !newPackageName.equals("")) {
				if (newFileName != null && !newFileName.equals("")) {
					adPath = basePath + "/" + newPackageName + "/" + newFileName;
				}
			}
		} catch (Exception e) {
		}

		return adPath;
	}

	/**
	 * expire replaces the 60-second default only when it is positive, so the -1 from markFailed,
	 * or a missing server interval, keeps 60 seconds.
	 */
	public void putCacheEntry(String key, int errorCode, int expire) {

		try {

			CacheEntry entry = new CacheEntry();
			entry.loading = false;
			entry.timestamp = new Date();
			entry.type = errorCode;
			if (expire > 0) entry.expireSec = expire;

			// Repeated network failures step retryIndex through NETWORK_INTERVAL: a prior index of
			// 0 becomes 1, and the last index wraps back to 0. The prior entry's type is not
			// checked, and with no prior entry the index starts at 0.
			if (errorCode == 300) {
				CacheEntry preEntry = cacheEntries.get(key);
				if (preEntry != null) {
					if (preEntry.retryIndex < MisaDexConstants.NETWORK_INTERVAL.length-1) {
						entry.retryIndex = preEntry.retryIndex + 1;
					} else {
						entry.retryIndex = 0;
					}
				}
			}

			cacheEntries.put(key, entry);

		} catch (Exception e) {
			// do nothing
		}
	}

	/* 클라이언트에서 발생하는 오류 타입
    collect = 100;		// 광고요청 오류
	request = 200;		// 컨텐츠 없음

    timeout = 300;		// 네트워크 오류
    parsing = 400;		// 수신 데이터 파싱 오류
    * */
	/**
	 * 광고 요청
	 * @param arg  요청 파라메터 (adListener, url, mediaKey, type, count, prod 등)
	 * @param cacheResult  광고가 없을 때 그 결과를 캐싱할지 여부
	 */
	public void requestAd(final JSONObject arg, final boolean cacheResult) {
		try {

			//==========================================================================================
			// 파라메터 이해
			//==========================================================================================



			final AdListener listener = (AdListener) arg.get("adListener");
			// A missing key or a wrong value type throws here and ends in the outer catch, which
			// reports 100.
			final String adUrl = arg.getString("url");
			final String key = arg.getString("mediaKey");
			final int type = arg.getInt("type");
			final int count = arg.getInt("count");
			final int prod = arg.getInt("prod");

			//==========================================================================================
			// 수집요청 불필요 경우
			//==========================================================================================

			if (adUrl == null) return;
			if (key == null) return;
			if (count == 0) return;
			if (listener == null) return;



			//==========================================================================================
			// 서버요청할 수집요청 파라메터 정리
			//==========================================================================================



			Uri.Builder builder = AdConfigManager.getInstance().createQueryBuilder(context);

			// These are added to AdConfigManager's base query, and the same builder is both hashed
			// for the cache key and passed to the POST request.
			builder.appendQueryParameter("key", key);
			builder.appendQueryParameter("type", String.valueOf(type));
			builder.appendQueryParameter("prod", String.valueOf(prod));
			builder.appendQueryParameter("count", String.valueOf(count));

			builder.appendQueryParameter("engine", "trid1127");
			if (arg.isNull("isHouseAd") == false) {
				if (arg.getBoolean("isHouseAd")) {
					builder.appendQueryParameter("house", "Y");
				}
			}

			// Different type, prod or house values hash to different keys, so each combination is
			// throttled on its own.
			String fullUri = adUrl + "?" + builder.build().getEncodedQuery(); // 가공된 주소로 캐시여부 체크용
			final String key2 = AdConfigManager.getInstance().md5(fullUri);



			//==========================================================================================
			// 수집처리 핸들러
			//==========================================================================================



			final Handler callback = new Handler() {

				// what 1 is treated as a connection failure, and 2 as success with the response
				// text in obj.
				@Override
				public void handleMessage(Message msg) {

					AdListener listener = null;
					try {
						listener = (AdListener) arg.get("adListener");
					} catch (JSONException e1) { }

					// HTTP 수신 종료
					switch (msg.what) {
						//###############################################################
						case 1 : {
							// 실패

							Logger.getInstance().error(getClass(), "HTTP Connection : Error - " + (msg.obj != null ? msg.obj.toString() : ""));

							markFailed(AdManager.this, key2, 300);
							if (listener != null) listener.onError(300);
						} break;

						//###############################################################
						case 2 : {
						Logger.getInstance().debug(getClass(), "HTTP Connection : Success");

							// 성공
							String data = (String) msg.obj;

							try {
								JSONObject json = new JSONObject(data);

								// Stays true unless result is "0" and at least one ad is present;
								// every other reply becomes error 200.
								boolean failed = true; // 일단 실패를 기본값으로 하고...
								int networkInterval = -1;
								String result = json.getString("result");
								if (result.equals("0")) {

									JSONObject jsonObj = json.getJSONObject("data");
									// Becomes the expiry of an empty-result cache entry. It stays
									// -1 when result is not "0", which then falls back to 60
									// seconds.
									networkInterval = jsonObj.getInt("interval");

									int idx = 0;

									final boolean isDemo = (arg.isNull("isDemo") ? false : arg.getBoolean("isDemo"));
									final int flag;


									flag = arg.getInt("prod");


									final boolean waitingForDownload = (arg.isNull("waitingForDownload") ? false : arg.getBoolean("waitingForDownload"));

									JSONArray ads = jsonObj.getJSONArray("ads");

									if (ads != null && ads.length() != 0) {
										if (isDemo) { // 데모 광고는 수신된 광고 중 하나를 무작위로 선택함.

											// Demo requests take a random ad, for example index 0
											// to 2 when three ads arrive; all other requests take
											// the first ad.
											idx = new Random().nextInt(ads.length());
										}

										JSONObject ad = ads.getJSONObject(idx);
										parseContents(AdManager.this, ad, listener, flag, waitingForDownload);

										failed = false;
									}
								}

								if (failed) {
									if (cacheResult) markCached(AdManager.this, key2, networkInterval);
									if (listener != null) listener.onError(200);// 200 : 컨텐츠 없음
								}

							} catch (Exception e) {
								// Malformed JSON, missing fields and exceptions from parseContents
								// or the listener all end here as 400, cached for 60 seconds.
								Logger.getInstance().error(getClass(), "[Receive Data Parsing Error] e:" + e.toString() + ", msg:" + e.getMessage());
								markFailed(AdManager.this, key2, 400);
								if (listener != null) listener.onError(400);
							}
						} break;
					}

				}
			};


			//==========================================================================================
			// 수집요청 전, 기존 수집요청이 되었는지 혹은 실패여부 체크
			//==========================================================================================



			boolean inCache = false;
			// A fresh entry answers with its stored code and skips the network. Stale entries are
			// removed, except network-failure entries, which stay so that their retryIndex carries
			// into the next failure.
			if (cacheEntries.containsKey(key2)) {

				CacheEntry entry = cacheEntries.get(key2);

				Date now = new Date();
				if (entry.loading == true) {

					if (entry.timestamp.getTime() < now.getTime() - entry.pendingTimeoutSec*1000) {
						cacheEntries.remove(key2);

					} else {
						cacheEntries.remove(key2);
					}

				} else {

					if (entry.type == 300) {
						// A repeat within NETWORK_INTERVAL[retryIndex] seconds of the failure gets
						// 300 at once; a later repeat is sent.
						if (entry.timestamp.getTime() < now.getTime() - MisaDexConstants.NETWORK_INTERVAL[entry.retryIndex]*1000) {

						} else {
							listener.onError(entry.type); // 300 : 네트워크 오류
							inCache = true; // 이 경우 api 재요청할 때 핸들러가 동작하지 않도록 한다. 이 경우는 시간이 지나기 전에는 네트워크에 접근하지 않도록...
						}

					} else {

						// For example, a 200 entry with expireSec 60 answers repeats for 60
						// seconds, then is removed and the request goes out.
						if (entry.timestamp.getTime() < now.getTime() - entry.expireSec*1000) {

							cacheEntries.remove(key2);
						} else {
							listener.onError(entry.type);
							inCache = true; // 이 경우 api 재요청할 때 핸들러가 동작하지 않도록 한다. 이 경우는 시간이 지나기 전에는 네트워크에 접근하지 않도록...
						}
					}
				}
			}


			//==========================================================================================
			// 핸들러 등록 및 수집요청 (캐시일 경우 요청 X)
			//==========================================================================================


			if (inCache == false) {
				HttpRequest request = new HttpRequest(callback);
				request.execute(adUrl, builder, HttpRequest.HttpMethod.POST);
			}



		} catch (Exception e) {
			// Errors raised before the request is sent are reported as 100, if the listener can
			// still be read from arg.
			try {
				AdListener listener = (AdListener) arg.get("adListener");
				if (listener != null) listener.onError(100);
			} catch (Exception e1) { }
			Logger.getInstance().logException(getClass(), e);
		}
	}



	/**
	 * Takes the last URL segment up to its first underscore, so "abc_def.pak" gives "abc". With no
	 * underscore after position 0 it cuts at ".pak", so "abc.pak" gives "abc". If neither applies,
	 * or adUrl is null, the exception is swallowed and "" is returned.
	 */
	public static String getPakName(String adUrl) {

		String newPackageName = "";
		try {
			String packageName = adUrl.substring(adUrl.lastIndexOf("/") + 1);
			if (packageName.indexOf("_") > 0)
				newPackageName = packageName.substring(0, packageName.indexOf("_"));
			else
				newPackageName = packageName.substring(0, packageName.indexOf(".pak"));
		} catch (Exception e) { }

		return newPackageName;
	}

	public static void markCached(AdManager manager, String key, int networkInterval) {
		manager.putCacheEntry(key, 200, networkInterval);
	}

	public static void markFailed(AdManager manager, String key, int errorType) {
		manager.putCacheEntry(key, errorType, -1);
	}


	/**
	 * A local pak whose size matches the server length, or any existing file when length is 0 or
	 * less, goes to onLoaded with pak_path, length and ad. Otherwise the listener first gets 501
	 * and a download starts. For example, a server length of 2048 with a 1024-byte local file
	 * gives 501 and a download to the same path.
	 */
	public static void parseContents(final AdManager manager, final JSONObject ad, final AdListener listener, final int flag, final boolean waitingForDownload) throws Exception {
		JSONObject contents = ad.getJSONObject("contents");
		final long length 	= contents.getInt("length");
		final String path 	= contents.getString("main");
		final String url	= path;
		final String pakPath= manager.buildLocalPath(path, flag);
		long pakSize 		= 0;

		Logger.getInstance().debug(AdManager.class, "[parseContents] url:" + url + ", path:" + pakPath + " ->  serverPakSize : " + length);

		if (pakPath == null || pakPath.equals("")) {
			if (listener != null) listener.onError(200);
			return;
		}


		final PakDownloadListener downloadListener = new PakDownloadListener(manager, waitingForDownload, pakPath, length, ad, listener);


		File pak = new File(pakPath);
		if (pak.exists() == true) {
			pakSize = pak.length();
			Logger.getInstance().debug(AdManager.class, "[parseContents] path:" +pakPath + " ->  localPakSize : " + pakSize + ", serverPakSize : " + length);

			if ( length <= 0 || pakSize == length ) {
				// 파일이 있으므로 다시 받을 필요 없음..

				JSONObject jsonObj = new JSONObject();

				jsonObj.put("pak_path", pakPath);
				jsonObj.put("length", length);
				jsonObj.put("ad", ad);

				if (listener != null) listener.onLoaded(jsonObj);

			} else {

				// 파일 크기가 다르므로 다시 받을 필요가 있음..

				if (listener != null) listener.onError(501);

				// Under a Wi-Fi-only config with no Wi-Fi, the caller gets only the 501 and no
				// download starts.
				if ( AdConfigManager.getInstance().adConfig.isWifiOnly() && !AdConfigManager.getInstance().isWifiConnected(manager.context) ) {
					return;
				}
				// 다운로드 시작
				new FileDownloader().startDownloadAsync(url, pakPath, downloadListener);
			}

		} else {

			if (listener != null) listener.onError(501);

			if ( AdConfigManager.getInstance().adConfig.isWifiOnly() && !AdConfigManager.getInstance().isWifiConnected(manager.context) ) {
				return;
			}
			// 다운로드 시작
			new FileDownloader().startDownloadAsync(url, pakPath, downloadListener);
		}

	}

	/**
	 * Returns the last path segment after its first underscore, so "abc_def.pak" gives "def.pak".
	 * Without an underscore after position 0 the whole segment is kept, and a null path gives "".
	 */
	public static String getFileName(String path) {

		String filename = "";
		try {
			filename = path.substring(path.lastIndexOf("/") + 1);
			if (filename.indexOf("_") > 0)
				filename = filename.substring(filename.indexOf("_") + 1);
		} catch (Exception e) { }
		return filename;
	}


	/**
	 * Deletes resources through EventBus when the stored time is 0, and again once at least 7 days
	 * (604,800,000 ms) have passed, storing the current time each time.
	 */
	public void clearOldResources(Context context) {
		// 캐시 정리

		Date date = new Date();
		long currentTime 	= date.getTime();
		long prefTime 		= AdConfigManager.getInstance().getLongValue(context,"3D_resouce_delete_date");

		if(prefTime==0) {
			Logger.getInstance().debug(AdManager.class, "Dravibex deleteResource : " + prefTime);
			AdConfigManager.getInstance().setLongValue(context, "3D_resouce_delete_date", currentTime);
			EventBus.getInstance().deleteResources(context); // 캐시 삭제
			return;
		}

		long resultTime 	= currentTime - prefTime;
		long RES_CLEAR_TIME = 7 * 24 * 60 * 60 * 1000; 	 // 1주일 (ms)

		if(resultTime>=RES_CLEAR_TIME) {
			AdConfigManager.getInstance().setLongValue(context, "3D_resouce_delete_date", currentTime);		//삭제시각 업데이트
			Logger.getInstance().debug(AdManager.class, "Dravibex deleteResource : " + prefTime );

			EventBus.getInstance().deleteResources(context); // 캐시 삭제
		}
	}





}
