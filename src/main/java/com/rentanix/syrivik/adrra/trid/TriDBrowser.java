/*
 * Connects an Android host to a native engine reached through the long nativeHandle. It prepares
 * files on disk, creates the engine on the first setViewSize call, and forwards frame ticks,
 * touches and string messages to it. Messages raised on any thread other than the one that last
 * called setViewSize are queued in pendingMessages and delivered at the start of the next draw.
 * Public helpers cover text rasterizing into a scratch bitmap, image loading, HTTP download and
 * upload, preference storage, MediaPlayer and SoundPool audio, hit rectangles and screen capture.
 * Construction unpacks the asset package at most once per app version.
 */
package com.rentanix.syrivik.adrra.trid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;

import app.player.BrowserSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TriDBrowser {
	
	/**
	 * Message type names in the same underscore-prefixed form as the types this class sends
	 * itself, such as _DEVICE_LOST and _GO_TO_URL.
	 */
	public final static String ORIENTATION_MSGTYPE = "_SENSOR_ORIENTATION";
	public final static String ACCELERATION_MSGTYPE = "_SENSOR_ACCELERATION";
	public final static String IME_MSGTYPE = "_SET_IME_COMPOSITION";
	public final static String SHOWKEYBOARD_MSGTYPE = "_SHOW_KEYBOARD";
	public final static String HIDEKEYBOARD_MSGTYPE = "_HIDE_KEYBOARD";
	
	/**
	 * Used for assets, preferences, package info and starting activities, and cast to Activity in
	 * captureScreen, so it must be an Activity for captures to work.
	 */
	public Context context;	
	
	/**
	 * Set by initResourcePath, always ending in "/resource/", and handed to the native init call.
	 */
	public String resourceDir;
	/**
	 * Root for the extracted package, the copied Lua scripts and the per-version .info marker
	 * files.
	 */
	public String basePath;
    public String getPath(){
    	return basePath; 
    }
	
	/**
	 * Receives every message that notifyToAndroid does not finish itself, and supplies its return
	 * value.
	 */
	public BrowserSettings listener = null;

	/**
	 * Zero means the engine has not been created yet; setViewSize fills it from init, and several
	 * methods return early while it is still zero.
	 */
	public long nativeHandle;

	/**
	 * Shared text paint: setFont configures it, and drawText and getStringSize read it, so font
	 * state carries over from one call to the next.
	 */
	public Paint paint;
	
	/**
	 * Holds the bitmap made by createTemporaryBitmap.
	 */
	public Bitmap tempBitmap;
	/**
	 * Scratch surface written by drawText and fillRect and read back by getPixels; both fields
	 * stay null until createTextBitmap runs.
	 */
	public Bitmap textBitmap;
	public Canvas textCanvas;
	/**
	 * After construction this is either "" (nothing to open) or the app path; it stays null only
	 * if loading the native library failed.
	 */
	public String startApp;
	public String startUrl;
	
	/**
	 * Raised by initFordeviceLost and cleared by restoreDeviceLost, which then tells the engine
	 * the device is back.
	 */
	public boolean deviceLostPending;
	
	/**
	 * A type/value pair waiting in pendingMessages for delivery on the owner thread.
	 */
	public final class NotifyMessage {
		public String type;
		public String value;
		
		public NotifyMessage(String type, String value) {
			this.type = type;
			this.value = value;
		}
	}
	
	/**
	 * Id 1 is reserved for fixed-id playback; every other id comes from playerIdCounter.
	 */
	public HashMap<Integer, MediaPlayer> players;
	/**
	 * Rectangles by id that checkHitTest consults; a point inside any one of them counts as a hit.
	 */
	public HashMap<Integer, Rect> hitRects;
	/**
	 * Pre-incremented in playSound, so the first generated id is 101 and can never clash with the
	 * fixed id 1.
	 */
	public int playerIdCounter;
	public SoundPool effectPool = null;
	/**
	 * Cache keyed by the requested font name, including names that fell back to sans serif.
	 */
	public HashMap<String, Typeface> typefaces;
	public Vector<NotifyMessage> pendingMessages;
	/**
	 * Only the key set matters here: the ids that pauseAllSounds paused, so resumeAllSounds
	 * restarts just those.
	 */
	public HashMap<Integer, Integer> pausedPlayers;
	
	public boolean logEnabled = false;
	/**
	 * Switched by the _CHECK_HIT_TEST message; while false, checkHitTest accepts every point.
	 */
	public boolean hitTestEnabled = false;
	/**
	 * Set in finalize; the HTTP read and write loops check it and stop early.
	 */
	public boolean closing = false;
	
	/**
	 * Stays -1 until setViewSize records the calling thread; thread ids are positive, so until
	 * then every notifyMessage call is queued.
	 */
	public long ownerThreadId = -1;
	
	public void enableLog(boolean b) {
		logEnabled = b;
	}

	/**
	 * Any throwable while loading the native library ends construction at once, leaving the
	 * collections null, startApp null and nativeHandle zero; setViewSize then does nothing.
	 * Otherwise the steps run in order: set up state, resolve directories, build startApp, copy
	 * the Lua scripts, then unzip the package.
	 */
	public TriDBrowser(Context context, String imagePath, 
			String startApp, String startUrl,
			BrowserSettings listener, String basePath, boolean useSDCard,
			boolean engineLoaded) {
		
		if(engineLoaded) {
			try {
				if(logEnabled) Log.d("log", "TriDBrowser - loading engine directly.");
				System.loadLibrary("tridad");
			} catch(java.lang.Exception e) {
				e.printStackTrace();
				if(logEnabled) Log.e("error", "TriDBrowser - can not load engine [1].");
				return;
			} catch(java.lang.StackOverflowError e) {
				if(logEnabled) Log.e("error", "TriDBrowser - can not load engine [2]." + e);
				return;
			} catch(java.lang.Error e) {
				if(logEnabled) Log.e("error", "TriDBrowser - can not load engine [3]." + e);
				return;
			} catch(java.lang.Throwable e) {
				if(logEnabled) Log.e("error", "TriDBrowser - can not load engine [4].");
				return;
			}
		}

		// Null and empty are treated alike for both inputs.
		boolean hasImage = imagePath != null && !imagePath.equals("");
		boolean hasApp = startApp != null && !startApp.equals("");
		
		this.startUrl = startUrl;
		// A null start URL becomes "", so goToApp later sends the bare app path.
		if(startUrl == null) this.startUrl = "";
		
		this.listener = listener;
		nativeHandle = 0;
		this.paint = new Paint();
		this.players = new HashMap<Integer, MediaPlayer>();
		this.pausedPlayers = new HashMap<Integer, Integer>();
		this.pendingMessages = new Vector<NotifyMessage>();
		this.hitRects = new HashMap<Integer, Rect>();
		this.typefaces = new HashMap<String, Typeface>();
		this.playerIdCounter = 100;
		
		// effectSound 초기화
		this.effectPool = null;
		
		// Must come before startApp is built, because it sets the basePath used there.
		initResourcePath(context, basePath, useSDCard);
		
		this.startApp = "";
		if(hasApp) {
			if(hasImage) {
				// With basePath "/data/x", imagePath "pkg.zip" and startApp "main.lua" this gives
				// "/data/x/pkg.zip/main.lua", the folder where unzipCommonResources extracts the
				// package.
				this.startApp = this.basePath + "/" + imagePath + "/" + startApp;
			} else {
				this.startApp = startApp;
			}
		}
		
		// copyAsset and extractPackage read this field rather than the parameter, so it has to be
		// set before they run.
		this.context = context;
		this.deviceLostPending = false;
		
		if(engineLoaded) {
			// The scripts are copied on every construction that loads the engine, overwriting
			// earlier copies.
			copyAsset("tridcommon.lua", "_TriDCommon.lua");
			copyAsset("triddynamicdata.lua", "_TriDDynamicData.lua");
			copyAsset("tridstartup.lua", "_TriDStartup.lua");
			copyAsset("json.lua", "json.lua");
		}

		if (!hasImage) return;
		extractPackage(context, imagePath);
	}
	
    public final void initResourcePath(Context context, String basePath, boolean useSDCard)  {
    	
    	// 기본 실행 디렉터리 (apk를 풀어놓을 디렉터리)
		this.basePath = basePath;
		
    	// 리소스 경로
    	String packageName = context.getPackageName();
		if (useSDCard) {
	        this.resourceDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + packageName + "/resource/";
		} else {
	        this.resourceDir = context.getFilesDir().getAbsolutePath() + "/resource/";
		}
    	File resourcePath = new File(resourceDir);
    	resourcePath.mkdirs();
    }

	/**
	 * Unzips the asset package once per app version, using the marker file
	 * basePath/imagePath.version.info. For example, "pkg.zip" with version "1.2" gives
	 * basePath/pkg.zip.1.2.info. If extraction fails, no marker is written, so the next
	 * construction tries again. Only the marker's existence is checked; its content is eight zero
	 * bytes.
	 */
	public final void extractPackage(Context context, String imagePath) {
		String versionString = getAppVersion(context);
    	String infoPath = basePath + "/" + imagePath + "." + versionString + ".info";
    	
    	if(new File(infoPath).exists()) {
    		if(logEnabled) Log.d("extract", "already exists.");
    		return;
    	}
    	
    	if(logEnabled) Log.d("extract", "extractPackage : " + imagePath + " version : " + versionString);
    	
    	if (unzipCommonResources(imagePath)) {    		
        	// 기록 파일 남겨놓기.
    		byte data[] = new byte[8];
    		try {
    			FileOutputStream fileOS = new FileOutputStream(infoPath);
    			BufferedOutputStream bufOS = new BufferedOutputStream(fileOS, 8);
    			bufOS.write(data, 0, 8);
    			bufOS.flush();
    			bufOS.close();
    		} catch(java.lang.Exception e) {
    			e.printStackTrace();
    			if(logEnabled) Log.d("error", "can not copy common files.");
    			return;
    		}
    	}
	}
	
    /**
     * Returns the package versionName, or the literal "null" when it is empty, absent or the
     * package lookup fails, so marker file names can always be built.
     */
    public final String getAppVersion(Context context) {
    	String v = "null";
    	try {
	    	String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	    	if(version != null && !version.equals("")) v = version;
    	} catch(PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    		v = "null";
    	}
    	return v;
	}
	
	/**
	 * Opens the asset named imagePath and extracts it into basePath/imagePath/; any exception is
	 * logged and turns into false.
	 */
	public final boolean unzipCommonResources(String imagePath)
	{
		try {
			AssetManager assetManager = context.getAssets();
			InputStream zipStream = assetManager.open(imagePath);
			return unzipFile(zipStream, basePath, imagePath);
		} catch(java.lang.Exception e) {
			e.printStackTrace();
			Log.e("error", "unzipCommonResources - can not unzip common files.");
		}

		return false;
	}
	
	/**
	 * Streams an asset into basePath/targetFileName through 100 KB buffers, replacing any existing
	 * file; errors are logged and swallowed.
	 */
	public final void copyAsset(String assetFileName, String targetFileName) {
		
		try {
			AssetManager assetManager = context.getAssets();
			InputStream zipStream = assetManager.open(assetFileName);
	
			BufferedInputStream bufIS = new BufferedInputStream(zipStream, 100 * 1024);
			String dir = basePath + "/";
			
			FileOutputStream fileOS = null;
			BufferedOutputStream bufOS = null;
			
			byte[] buf = new byte[100 * 1024];
			int read;
			
			fileOS = new FileOutputStream(dir + targetFileName);
			bufOS = new BufferedOutputStream(fileOS, 100 * 1024);
			while ((read = bufIS.read(buf, 0, 100 * 1024)) != -1)
			{
				bufOS.write(buf, 0, read);
			}
			bufOS.flush();
			bufOS.close();
		} catch(java.lang.Exception e) {
			e.printStackTrace();
			Log.d("error", "can not copy common files.");
		}
	}
	
	/**
	 * Downloads with GET into outputFileName.tmp and then renames it to the target, so the target
	 * only appears once the body has been fully written. Returns 0 on success, or -1 for any
	 * non-200 status or exception.
	 */
	public static int downloadFile(String url, String outputFileName) {
		int result = -1;
		InputStream in = null;
		BufferedOutputStream bufOS = null;
		try {
			URL uURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)uURL.openConnection(); 
			conn.setRequestMethod("GET"); 
			int httpStatus = conn.getResponseCode(); 
			if (httpStatus != HttpURLConnection.HTTP_OK) {
				Log.d("TriDBrowser", "downloadFile - " + url + "[" + httpStatus + "]");
				return result;
			}
			in = new BufferedInputStream(conn.getInputStream());
			
			String tempOutputFileName = outputFileName + ".tmp";
			bufOS = new BufferedOutputStream(new FileOutputStream(tempOutputFileName),32 * 1024); 
			byte[] buf = new byte[32 * 1024]; 
			int read; 
			while((read = in.read(buf,0,buf.length))>0) {
				bufOS.write(buf,0,read);
				// sleep(0) can throw InterruptedException, which lands in the catch below and
				// makes the call return -1.
				Thread.sleep(0);
			}
			bufOS.close();
			
			File orgFile = new File(tempOutputFileName);
			orgFile.renameTo(new File(outputFileName));
			result = 0;
		} catch(java.lang.Exception e) {
			e.printStackTrace();
		} finally {
			if(bufOS != null) { 
				try{
					bufOS.close();
				} catch(java.io.IOException e) { 
					e.printStackTrace();
				} 
			} 
		}
		return result;
	}

	/**
	 * Works like downloadFile but uses the connection's default GET, a time-stamped temp name, and
	 * the closing flag to abort. Returns 0 on success and -1 otherwise.
	 */
	public int getHttpFile(String url, String outputFileName) {
		int result = -1;
		InputStream in = null;
		BufferedOutputStream bufOS = null;
		try {
			
			if (!url.equals(url)) {
				if(logEnabled) Log.d("log", "getHttpFile - " + url);
			}
			URL uURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)uURL.openConnection(); 
			int httpStatus = conn.getResponseCode(); 
			if (httpStatus != HttpURLConnection.HTTP_OK) {
				Log.d("TriDBrowser", "getHttpFile - " + url + "[" + httpStatus + "]");
				return result;
			}
			in = new BufferedInputStream(conn.getInputStream());
			
			// The millisecond suffix keeps the temp files of separate calls for the same target
			// apart, unless two calls start in the same millisecond.
			String tempOutputFileName = outputFileName + ".tmp" + System.currentTimeMillis();
			bufOS = new BufferedOutputStream(new FileOutputStream(tempOutputFileName),32 * 1024); 
			byte[] buf = new byte[32 * 1024]; 
			int read; 
			
			int totalDataLen = 0;
			
			// closing is checked before each read, so a shutdown stops the copy after at most the
			// chunk in progress.
			while((!closing) && (read = in.read(buf,0,buf.length))>0) {
				bufOS.write(buf,0,read);
				totalDataLen += read;
			}
			bufOS.close(); 
			
			in.close(); 
			conn.disconnect();
			
			// On shutdown the partial temp file is deleted and the target is left untouched.
			if(closing) {
				Log.d("TriDBrowser", "getHttpFile - now finishing : " + url + " : " + totalDataLen + " : " + ((new File(tempOutputFileName)).delete()));
				return result;
			}
			
			File orgFile = new File(tempOutputFileName);
			orgFile.renameTo(new File(outputFileName));
			result = 0;
		} catch(java.lang.Exception e) {
			e.printStackTrace();
		} finally {
			if(bufOS != null) { 
				try{
					bufOS.close();
				} catch(java.io.IOException e) { 
					e.printStackTrace();
				} 
			} 
		}
		return result;
	}
	
	/**
	 * POSTs to url and returns the response body, or null when the local file is missing, closing
	 * is set, or any exception occurs (a null strLocalPath included). A non-empty strLocalPath
	 * sends multipart/form-data: a field named fileMessageName carrying data, then the file as
	 * part "file1" under localFileName. Otherwise it sends a url-encoded body.
	 */
	public String sendHttpData(String url, String data, int timeout, String strLocalPath, String localFileName, String fileMessageName) {
		String str = null;
		
		try {
			URL uURL;
			
			HttpURLConnection conn;
			DataOutputStream out;
			
			if(logEnabled) Log.d("sendHttpData", "sendHttpData1 - " + url);
			
			if (!strLocalPath.equals("")) {
				// Envelope 설정
				String twoHyphens = "--";
				String boundary =  "_pup_Xu02=$";
				String lineEnd = "\r\n";

				// 전송할 파일의 설정 값
				File file = new File(strLocalPath);
				if (!file.exists()) {
					if(logEnabled) Log.e("error", "sendHttpData - no file data.." + strLocalPath);
					return null;
				}
				
				uURL = new URL(url);
				conn = (HttpURLConnection)uURL.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				out = new DataOutputStream(conn.getOutputStream());
				out.writeBytes(twoHyphens + boundary + lineEnd);
				
				// 첨부 데이터 설정.
				      // 업로드 일 경우 추가적인 첨부 데이터
				out.writeBytes("Content-Disposition: form-data; name=\"" + fileMessageName + "\"" + lineEnd + lineEnd
                        + data + lineEnd);
                        // 업로드 파일에 대한 설정
				out.writeBytes(twoHyphens + boundary + lineEnd);
				out.writeBytes("Content-Disposition: form-data; name=\"file1\";" + " filename=\"" + localFileName
                        + "\"" + lineEnd);
				out.writeBytes("Content-Type: application/octet-stream" + lineEnd);
				out.writeBytes(lineEnd);
				
				// 파일 전송 시작
				FileInputStream input = new FileInputStream(file);
				// The chunk size is available(), capped at 32 KB, and recomputed before every
				// read.
				int bytesAvailable = input.available();
				int maxBufferSize = 32 * 1024;
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				
				int bytesRead = input.read(buffer, 0, bufferSize);
				// The loop ends when a read returns 0 or -1, or when closing is raised.
				while (bytesRead > 0 && (!closing)) {
					out.write(buffer, 0, bufferSize);
					bytesAvailable = input.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = input.read(buffer, 0, bufferSize);
				}
				input.close();
				
				if(closing) {
					if(logEnabled) Log.d("TriDBrowser", "sendHttpData - now finishing1 : " + url);
					return null;
				}
				
				// 전송의 끝(boundary)을 지정함.
				out.writeBytes(lineEnd);
				// The closing delimiter is the boundary with two hyphens on each side, which ends
				// the multipart body.
				out.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				out.flush();
			} else {
				String strurl;

				// With fileMessageName "q" and data "a=1" the body is "q=a=1"; data is sent
				// exactly as given, with no encoding here.
				if (!fileMessageName.equals("")) {
					strurl = fileMessageName + "=" + data;
				} else {
					strurl = data;
				}
				
				uURL = new URL(url);
				conn = (HttpURLConnection)uURL.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				// A timeout of zero or less falls back to 10000 ms; only the connect timeout is
				// set, and only in this branch.
				conn.setConnectTimeout((timeout>0)?timeout:10000);
				conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				out = new DataOutputStream(conn.getOutputStream());
			   
				// 전송하기
				out.writeBytes(strurl);
				out.flush();
			}
			
			InputStream in = conn.getInputStream(); 
			BufferedReader rd= new BufferedReader(new InputStreamReader(in));
			StringBuilder response = new StringBuilder();
			String line;
			
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while((!closing) && ((line=rd.readLine()) != null))
			{
				response.append(line);
			}
			rd.close();
			
			if(closing) {
				if(logEnabled) Log.d("TriDBrowser", "sendHttpData - now finishing2 : " + url);
				return null;
			}
			
			
			if(logEnabled) Log.d("sendHttpData", "response : " + response.toString());
			str = response.toString();
		} catch(java.lang.Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	static public native int getVersion();
	
	/**
	 * Raises closing first so any running HTTP loops wind down, then hands the handle to the
	 * native uninit.
	 */
	@Override
	public void finalize() throws Throwable {
		
		closing = true;
		uninit(nativeHandle);
		
		super.finalize();
	}
	
	/**
	 * Only marks the loss; the matching "false" message is sent by restoreDeviceLost on the next
	 * setViewSize once the engine exists.
	 */
	public void initFordeviceLost() {
		if (nativeHandle == 0) return;

		deviceLostPending = true;
	}

	/**
	 * Tells the engine the device is lost; the message is queued if this runs off the owner
	 * thread.
	 */
	public void deviceLost() {
		if (nativeHandle == 0) return;

		if(logEnabled) Log.d("log", "deviceLost");
		notifyMessage("_DEVICE_LOST", "true");
	}
	
	public final void restoreDeviceLost() {
		if (!deviceLostPending) return;
		
		if(logEnabled) Log.d("initFordeviceLostBody", "initFordeviceLostBody");
		
		deviceLostPending = false;
		notifyMessage("_DEVICE_LOST", "false");
	}
    
    /**
     * Copies the queue under the lock and delivers outside it, so other threads can keep queueing
     * during delivery; anything they add waits for the next flush. Called from the owner thread,
     * as draw does, notifyMessage passes each message straight to the engine instead of queueing
     * it again.
     */
    public final void flushPendingMessages() {
    	synchronized(pendingMessages) {
    		// Returns early so an empty queue costs no allocation.
    		if (pendingMessages.size() == 0) return;
    	}
    	
    	Vector<NotifyMessage> msgs = new Vector<NotifyMessage>();
    	synchronized(pendingMessages) {
    		for (NotifyMessage msg : pendingMessages) {
    			msgs.add(new NotifyMessage(msg.type, msg.value));
    		}
    		pendingMessages.clear();
    	}
    	
    	for (NotifyMessage msg : msgs) {
    		notifyMessage(msg.type, msg.value);
    	}
    	msgs.clear();
    }
    
	/**
	 * Calls from other threads are only logged, not blocked. Queued messages are delivered before
	 * the engine runs the frame.
	 */
	public void draw() {
		long t = Thread.currentThread().getId();
		
		if(ownerThreadId != t)
		{
			Log.d("error", "TriDBrowser.draw - can not run in other thread.");
		}
		
		flushPendingMessages();
		run(nativeHandle);
	}
	
	/**
	 * As with draw, a call from the wrong thread is only logged and still forwarded.
	 */
	public void sendTouchMessage(int x, long y, long z) {
		long t = Thread.currentThread().getId();
		
		if(ownerThreadId != t)
		{
			Log.d("error","TriDBrowser.sendTouchMessage - can not run in other thread.");
		}
		
		touchMessage(nativeHandle, x, y, z);
	}
	
	/**
	 * Removing an id that is not present does nothing.
	 */
	public void resetGUIRectForHitTest(int id) {
		Rect r = hitRects.get(id);
		if (r != null) hitRects.remove(id);
	}
	
	/**
	 * Stored as left, top, right, bottom: (10, 20, 30, 40) becomes Rect(10, 20, 40, 60).
	 * Rect.contains includes the left and top edges and excludes the right and bottom.
	 */
	public void setGUIRectForHitTest(int id, int x, int y, int width, int height) {
		hitRects.put(id, new Rect(x, y, x + width, y + height));
	}
	
	/**
	 * The cache key is the name alone, so the style given on the first call for a name stays with
	 * that name. Text size goes to Paint in pixels, and alignment is always left.
	 */
	public void setFont(String fontname, int size, int style) {
		Typeface typeface = typefaces.get(fontname);
		if (typeface == null) {
			if(fontname.equalsIgnoreCase("sans"))
				typeface = Typeface.create(Typeface.SANS_SERIF, style);
			else if(fontname.equalsIgnoreCase("serif"))
				typeface = Typeface.create(Typeface.SERIF, style);
			else if(fontname.equalsIgnoreCase("monospace"))
				typeface = Typeface.create(Typeface.MONOSPACE, style);
			else {		
				try {
					// Paths under /data/data/ are loaded as files and other names as asset paths;
					// a null result or an exception falls back to sans serif in the requested
					// style.
					if (fontname.startsWith("/data/data/")) {
						typeface = Typeface.createFromFile(fontname);
					} else {
						typeface = Typeface.createFromAsset(context.getAssets(), fontname);
					}
					if(typeface == null) typeface = Typeface.create(Typeface.SANS_SERIF, style);
				} catch (java.lang.Exception e) {
					typeface = Typeface.create(Typeface.SANS_SERIF, style);
				}
			}
			typefaces.put(fontname, typeface);
		}
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
	}
	
	/**
	 * y is treated as the top of the text: adding |bounds.top|, the rise above the baseline,
	 * converts it to a baseline. For example, y = 10 with top = -14 draws at baseline 24.
	 * createTextBitmap must have run first.
	 */
	public void drawText(String string, int x, int y, int color) {
		Rect textSize = new Rect();
		paint.getTextBounds(string, 0, string.length(), textSize);
		paint.setColor(color);
		textCanvas.drawText(string, x, y + Math.abs(textSize.top), paint);
	}
	
	/**
	 * sz needs at least two slots. sz[0] is the advance width, truncated; sz[1] is the paint's
	 * text size, not a measured height.
	 */
	public void getStringSize(String string, int[] sz) {
		int stringWidth = (int) paint.measureText(string);
		sz[0] = stringWidth;
		sz[1] = (int) paint.getTextSize();
	}
	
	/**
	 * inJustDecodeBounds reads only the header, so the size comes back without decoding any
	 * pixels.
	 */
	public static void getImageSize(String string, int[] sz) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(string, options);
		sz[0] = options.outWidth;
		sz[1] = options.outHeight;
	}
	
	/**
	 * pixels must hold width × height ints, for example 4096 for a 64×64 image; the return value
	 * is 1 when the bitmap has alpha and 0 otherwise.
	 */
	public static int getImagePixels(String string, int[] pixels) {
		Bitmap bitmap = BitmapFactory.decodeFile(string);
		int nW = bitmap.getWidth();
		bitmap.getPixels(pixels, 0, nW, 0, 0, nW, bitmap.getHeight());
		int nFlag = bitmap.hasAlpha()? 1 : 0;
		return nFlag;
	}

	/**
	 * pixels are row-major ARGB values, at least width × height of them.
	 */
	public void createTemporaryBitmap(int width, int height, int[] pixels) {
		tempBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Replaces any earlier scratch bitmap and canvas and starts fully transparent.
	 */
	public void createTextBitmap(int width, int height) {
		textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		textCanvas = new Canvas(textBitmap);
		textBitmap.eraseColor(0);
	}
	
	/**
	 * Copies from the top-left corner using the full bitmap width as the row stride, so a smaller
	 * width and height read a sub-rectangle.
	 */
	public void getPixels(int width, int height, int[] pixels) {
		textBitmap.getPixels(pixels, 0, textBitmap.getWidth(), 0, 0, width, height);
	}
	
	/**
	 * SRC mode replaces pixels, alpha included, so a transparent color clears the area instead of
	 * blending over it. A local Paint leaves the shared text paint untouched.
	 */
	public void fillRect(int x, int y, int width, int height, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		textCanvas.drawRect(x, y, x + width, y + height, paint);
	}
	
	/**
	 * Type 0 returns "sdk\tmodel\tlanguage\tpackage\tandroidId\tversion", with any blank field
	 * replaced by one space so splitting on tabs always gives six fields. Type 1 reads key from
	 * the preferences file named after the package, returning "" if the key is missing. Any other
	 * type returns "".
	 */
	public String getSystemInfo(int type, String key) {
		if(type == 0) {
			String str = "";
			
			// get device info.
			String deviceInfo = Build.MODEL;
			if(deviceInfo == null || deviceInfo.equals("")) deviceInfo = " ";
			
			// get device language.
			String language = Locale.getDefault().getLanguage();
			if(language == null || language.equals("")) language = " ";
			
			// get package name.
			String packageName = context.getPackageName();
			if(packageName == null || packageName.equals("")) packageName = " ";
			
			// get unique android id.
			String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(androidID == null || androidID.equals("")) androidID = " ";
            
            // get package version.
            String apkVersion = getAppVersion(context);
            if(apkVersion == null || apkVersion.equals("")) apkVersion = " ";
            
			str = Build.VERSION.SDK_INT + "\t" + deviceInfo + "\t" + language + 
					"\t" + packageName + "\t" + androidID + "\t" + apkVersion; 
					
			return str;
		} else if(type == 1) {
			Context context = this.context;
			SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0);
			
			String str = pref.getString(key, "");

			return str;
		}
		
		return "";
	}
	
	/**
	 * Only type 1 is handled. An empty value removes the key, so a later read returns "" either
	 * way; commit writes synchronously.
	 */
	public void setSystemInfo(int type, String key, String value) {	 
		if(type == 1){
			Context context = this.context;
			SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0);
			SharedPreferences.Editor editor = pref.edit();
			if(value.equals("")) 
				editor.remove(key);
			else
				editor.putString(key, value);
			
			editor.commit();
		}
	}
	
	/**
	 * Off the owner thread the message is queued and 0 is returned; on it, the native notify
	 * result is returned.
	 */
	public int notifyMessage(String type, String value) {

		long t = Thread.currentThread().getId();
		
		if(ownerThreadId != t)
		{
			NotifyMessage msg = new NotifyMessage(type, value);
			synchronized(pendingMessages) {
				pendingMessages.add(msg);
			}
			return 0;
		}
		
		return notify(nativeHandle, type, value);
	}
	
	/**
	 * Does nothing before the engine exists. Otherwise it pauses or resumes audio first, then
	 * sends _GO_TO_BACKGROUND with "true" or "false".
	 */
	public void pause(boolean b) {
		
		if (nativeHandle == 0) return;
		
		if (!b) {
			resumeAllSounds();
			notifyMessage("_GO_TO_BACKGROUND", "false");
		} else {
			pauseAllSounds();
			notifyMessage("_GO_TO_BACKGROUND", "true");
		}
	}
	
	/**
	 * Records only players that are actually playing, so players already stopped through stopSound
	 * are not restarted on resume.
	 */
	public final void pauseAllSounds() {
	    try
	    {
	        if(logEnabled) Log.d("inform", "pauseAllSounds - 1");

	        for (Integer id : players.keySet()) {
	        	MediaPlayer mediaPlayer = players.get(id);
	            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
	            	if(logEnabled) Log.d("inform", "pause " + id);
	                pausedPlayers.put(id, id);
	                mediaPlayer.pause();
	            }
	        }
	        
	        if(logEnabled) Log.d("inform", "pauseAllSounds - 2");
	    }
	    catch(java.lang.Exception e)
	    {
	    	e.printStackTrace();
	    	Log.e("error", "pauseAllSounds - [1].");
	    }
	    catch(java.lang.StackOverflowError e)
	    {
	    	Log.e("error", "pauseAllSounds - [2]." + e);
	    }
	    catch(java.lang.Error e)
	    {
	    	Log.e("error", "pauseAllSounds - [3]." + e);
	    }
	    catch(java.lang.Throwable e)
	    {
	    	Log.e("error", "pauseAllSounds - [4].");
	    }
	}

	/**
	 * Restarts the recorded ids that still exist and are not playing, then forgets all of them.
	 */
	public final void resumeAllSounds() {
		
	    try
	    {	
	        if(logEnabled) Log.d("inform", "resumeAllSounds - 1");
	        
	        for (Integer id : pausedPlayers.keySet()) {
	        	MediaPlayer mediaPlayer = players.get(id);
	            if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
	                if(logEnabled) Log.d("inform", "resume " + id);
	                
	                mediaPlayer.start();
	            }
	        }
	        
	        pausedPlayers.clear();
	        
	        if(logEnabled) Log.d("inform", "resumeAllSounds - 2");
	    }
	    catch(java.lang.Exception e)
	    {
	    	e.printStackTrace();
	    	Log.e("error", "resumeAllSounds - [1].");
	    }
	    catch(java.lang.StackOverflowError e)
	    {
	    	Log.e("error", "resumeAllSounds - [2]." + e);
	    }
	    catch(java.lang.Error e)
	    {
	    	Log.e("error", "resumeAllSounds - [3]." + e);
	    }
	    catch(java.lang.Throwable e)
	    {
	    	Log.e("error", "resumeAllSounds - [4].");
	    }
	}
		
	/**
	 * Created lazily by playEffectSound, with up to 10 simultaneous streams.
	 */
	public void initEffectPool(){
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		effectPool = new SoundPool.Builder()
				.setMaxStreams(10)
				.setAudioAttributes(audioAttributes)
				.build();		
	}
	public int effectSoundId;
	public int effectSoundLoop;
	/**
	 * Playback happens later, in the load-complete listener, and the return value is the SoundPool
	 * sample id, or -1 on an exception. The listener is replaced on each call and reads
	 * effectSoundLoop when a load completes, so a later call's loop value applies to loads still
	 * pending, while volume is captured per call.
	 */
	public int playEffectSound(String fileName, final float volume, int loop, boolean isPool) {
		if(effectPool == null) initEffectPool();	
		effectSoundLoop = loop;
		try {
			effectSoundId = effectPool.load(fileName, 1);
			effectPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					// plays the sound whose load has just completed
					soundPool.play(sampleId, volume, volume, 1, effectSoundLoop, 1.0f);
				}
			});
			return effectSoundId;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return -1;		
	}
	/**
	 * Plays an already loaded sample once, with loop 0 and rate 1; the pool must already exist.
	 */
	public void playEffectSoundByID(int id, float volume, int i) {
		effectPool.play(id, volume, volume,1,0,(float)1.0);
	}
	/**
	 * Always returns 0.
	 */
	public int stopEffectSound(int id) {
		effectPool.stop(id);
		return 0;
	}
	public void releaseEffectSound() {
		if(effectPool != null)
			effectPool.release();
	}
	/**
	 * With isfixedId the player under id 1 is released and replaced; otherwise a fresh id is used.
	 * The id is returned even if preparing or starting fails, and the unprepared player stays in
	 * players.
	 */
	public int playSound(String fileName, float volume, boolean isLoop, boolean isfixedId) {
		Integer id = 1;
		MediaPlayer mediaPlayer = null;
		if (isfixedId == true) {
			MediaPlayer mp = players.get(id);
			if (mp != null) {
				mp.release();
			}
			mediaPlayer = new MediaPlayer();
			players.put(id, mediaPlayer);
		} else {
			id = ++playerIdCounter;
			MediaPlayer mp = players.get(id);
			if (mp != null) {
				mp.release();
			}
			mediaPlayer = new MediaPlayer();
			players.put(id, mediaPlayer);
		}
		FileInputStream fileInputStream = null;
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			fileInputStream = new FileInputStream(fileName);
			mediaPlayer.setDataSource(fileInputStream.getFD());
			mediaPlayer.prepare();
			mediaPlayer.setLooping(isLoop);
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.start();
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	public void setVolume(int id,float volume) {
		// Id -1 sets the system music stream to a fraction of its maximum, truncated: max 15 with
		// volume 0.5 gives 7. Any other id sets that player's own left and right volume.
		if (id == -1) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume),0);
			}
		} else {
			MediaPlayer mediaPlayer = players.get(id);
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(volume, volume);
			}
		}
	}
	
    /**
     * Resumes a stopped player at currentPos milliseconds, the kind of value stopSound returns; a
     * player that is already playing is left alone.
     */
    public void playSoundByID(int id, float volume, int currentPos) {
    	MediaPlayer mp = players.get(id);
		if (null != mp && !mp.isPlaying()) {
			mp.setVolume(volume, volume);
			mp.seekTo(currentPos);
			mp.start();
		} else {
			Log.d("Warning", "playSoundByID - can not find mediaPlayer, nor mediaPlayer is not playing.");
		}
	}
	
	/**
	 * Pauses rather than releases, keeping the player for playSoundByID, and returns its position
	 * in milliseconds, or 0 for an unknown id.
	 */
	public int stopSound(int id) {
		MediaPlayer mp = players.get(id);
		if (mp != null) {
			mp.pause();
			return mp.getCurrentPosition();
		}
		return 0;
	}
	
	/**
	 * The ids are copied first because resetSound removes entries from players, and removing
	 * during iteration over the key set would throw ConcurrentModificationException.
	 */
	public void releaseAllSounds() {
	    try
	    {
	        if(logEnabled) Log.d("inform", "releaseAllSounds - 1");
	        
	        Vector<Integer> ids = new Vector<Integer>();
	        for (Integer id : this.players.keySet()) {
	        	ids.add(id);
	        }
	        
	        for (Integer id : ids) {
	        	resetSound(id);
	        }
	        ids.clear();
	        
	        pausedPlayers.clear();
	        
	        if ((this.effectPool) != null) {
	        	this.effectPool.release();
	        }

	        if(logEnabled) Log.d("inform", "releaseAllSounds - 2");
	    }
	    catch(java.lang.Exception e)
	    {
	    	e.printStackTrace();
	    	Log.e("error", "releaseAllSounds - [1].");
	    }
	    catch(java.lang.StackOverflowError e)
	    {
	    	Log.e("error", "releaseAllSounds - [2]." + e);
	    }
	    catch(java.lang.Error e)
	    {
	    	Log.e("error", "releaseAllSounds - [3]." + e);
	    }
	    catch(java.lang.Throwable e)
	    {
	    	Log.e("error", "releaseAllSounds - [4].");
	    }
	}

	public void resetSound(int id) {
		MediaPlayer mp = players.get(id);
		if (null != mp) {
			mp.release();
			players.remove(id);
		}
	}
	
	/**
	 * _SHOW_WEB_ opens msg in a browsable activity and returns 0 without reaching the listener.
	 * _CHECK_HIT_TEST sets hitTestEnabled from "true" and then, like every other type, goes on to
	 * the listener. Without a listener the result is 0.
	 */
	public int notifyToAndroid(String msgtype, String msg) {
		
		if(msgtype.equals("_SHOW_WEB_")) { 
			Intent webBrowser = new Intent(Intent.ACTION_VIEW);
			webBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
			webBrowser.setData(Uri.parse(msg));
			context.startActivity(webBrowser);
			if(logEnabled) Log.d("notifyToAndroid", "SHOWWEB_MSGTYPE:" + msg);
			return 0;
		}
		
		else if(msgtype.equals("_CHECK_HIT_TEST")) {
			Log.d("notifyToAndroid", "CHECKHITTEST_MSGTYPE:" + msg);
			
			hitTestEnabled = msg.equals("true");
		}	
		
		if (listener != null) {
			return listener.onNotify(msgtype, msg);
		} else {
			if(logEnabled) Log.d("notifyToAndroid", "no listener");
		}
		
		return 0;	
	}
	
	/**
	 * Native entry points; every instance method takes the handle returned by init.
	 */
	private native void run(long handle);
	private native long init(String basePath, String resourcePath, int width, int height, String language, String resolution);
	private native void uninit(long handle);
	private native void setSize(long handle, int width, int height);	
	private native int notify(long handle, String type, String msg);
	private native void touchMessage(long handle, int x, long y, long z);
 
	/**
	 * An empty or null appId sends the bare path; otherwise the path is quoted and followed by a
	 * space and the id, for example "\"/a/main.lua\" x".
	 */
	public void goToApp(String appPath, String appId) {
		String str;
		if (appId == null || appId.equals(""))
			str = appPath; 
		else
			str = "\"" + appPath + "\"" + " " + appId;
					
		notifyMessage("_GO_TO_URL", str);
	}
	
	/**
	 * Makes the calling thread the owner. The first call with the engine absent creates it with
	 * empty language and resolution and opens startApp; later calls deliver any pending device
	 * restore and then resize. A null startApp means the constructor stopped early.
	 */
	public void setViewSize(int width, int height) {
		
		if (startApp == null) return;
		
		ownerThreadId = Thread.currentThread().getId();
		
		if (nativeHandle == 0) {
			nativeHandle = init(
		    	basePath, 
		    	resourceDir, 
		    	width, 
		    	height, 
		    	"",
		    	"");	

			if(startApp.equals("")) return;
			
			// ownerThreadId was just set to this thread, so the _GO_TO_URL message reaches the
			// engine at once instead of being queued.
			goToApp(startApp, startUrl);
		} else {
			// Runs before setSize, so the engine hears "_DEVICE_LOST false" before the new size.
			restoreDeviceLost();
			setSize(nativeHandle, width, height);
		}
	}

	/**
	 * When hit testing is disabled every point hits; when it is enabled but no rectangles exist,
	 * no point hits.
	 */
	public boolean checkHitTest(int x, int y) {
		
		if (hitTestEnabled == false) return true;
    
		synchronized(hitRects) {
			if(hitRects.size() == 0) return false;

			for (Integer id : hitRects.keySet()) {
				Rect rect = hitRects.get(id);
				if(rect.contains(x, y)) return true;
			}
		}
		return false;
	}

	/**
	 * Extracts every entry under dirName/resourceName/, or straight under dirName/ when
	 * resourceName is null. Each entry path goes through resolveEntryFile, so an entry that
	 * escapes the target aborts the whole extraction with false; files written before it remain on
	 * disk.
	 */
	public static boolean unzipFile(InputStream in, String dirName, String resourceName)
	{
		try
		{
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in, 100 * 1024));

			if(dirName != null && !dirName.equals("")) {
				File insDir = new File(dirName);
				// mkdir creates only the last path level; the mkdirs below creates the rest.
				insDir.mkdir();
			}

			String newpath = dirName + "/";
			
			if (resourceName != null) {
				newpath += resourceName + "/";
				File filePath = new File(newpath);
				filePath.mkdirs();
			}

			ZipEntry ze = null; 
			FileOutputStream fileOutputStream = null;
			BufferedOutputStream bufferedOutputStream = null;
			byte[] buf = new byte[100 * 1024];
			int read = 0;

			while((ze = zin.getNextEntry()) != null)
			{				
				Log.d("DRAVIBEX","Extracting : "+ze);
				String fileName = ze.getName();
				File entryFile = resolveEntryFile(newpath, fileName);
				
				if(ze.isDirectory())
				{
				   File dirFile = entryFile;
				   dirFile.mkdirs();
				   continue;
				}
				
				// 디렉토리 있으면 생성
				int npos = fileName.indexOf("/");
				while( npos != -1) {
					String dirPath = fileName.substring(0, npos + 1);
					File dirPossive = resolveEntryFile(newpath, dirPath);
					if(dirPossive.exists() == false) {
						System.out.println("mkdir: " +  newpath + dirPath);
						dirPossive.mkdirs();
					}
					npos = fileName.indexOf("/", npos + 1);
				}

				fileOutputStream = new FileOutputStream(entryFile);
				bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 100 * 1024);
				while ((read = zin.read(buf, 0, 100 * 1024)) != -1)
				{
					bufferedOutputStream.write(buf, 0, read);
				}
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
			}
			zin.close();
			return true;
		} catch(java.lang.Exception e) {
			e.printStackTrace();
			Log.e("error", "unzipFile - can not unzip files.");
		}
		return false;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links: base /d/pkg with entry "../x" becomes /d/x,
	 * which does not start with "/d/pkg/", so it throws. The trailing separator stops /d/pkg2 from
	 * passing as inside /d/pkg, and a target equal to the base is allowed.
	 */
	private static File resolveEntryFile(String baseDir, String entryName) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(baseDir + entryName).getCanonicalFile();
		String basePrefix = base.getPath();
		if (!basePrefix.endsWith(File.separator)) basePrefix += File.separator;
		if (!target.equals(base) && !target.getPath().startsWith(basePrefix)) {
			throw new IOException("unzipFile - entry outside target directory: " + entryName);
		}
		return target;
	}
    
    /**
     * Grabs the window's decor view through its drawing cache, crops it, and saves it as PNG or
     * JPEG according to the extension. Returns false for an unsupported name, an empty crop, or an
     * I/O error.
     */
    public boolean captureScreen(int x, int y, int width, int height, String path, int quality) {
    	
    	int index = path.lastIndexOf(".");
    	if(index == -1) {
    		if(logEnabled) Log.e("error", "captureScreen - invalid file name.");
    		return false;
    	} 
    	
    	boolean result = true;
    	// The extension is compared in lower case, so "shot.PNG" counts as "png".
    	String postfix = path.substring(index + 1, path.length()).toLowerCase();
    	final boolean isPng = postfix.equals("png");
    	final boolean isJpg = postfix.equals("jpg");    	
    	
    	if(isPng==false && isJpg==false) {
    		if(logEnabled) Log.e("error", "captureScreen - only support for png or jpg.");
    		return false;
    	} 
    	
    	Bitmap bitmap;    	
        Activity activity = (Activity)context;

        View view = activity.getWindow().getDecorView();
        
        int statusBarHeight = 0;
        int fullBarHeight = 0;
        Rect rect = new Rect();        
        Window window = activity.getWindow();        
        window.getDecorView().getWindowVisibleDisplayFrame(rect);        
        // The offset applied later is the content view's top, falling back to the status-bar
        // height when that top is 0; the caller's coordinates are therefore relative to the
        // content area.
        statusBarHeight = rect.top;
        rect = new Rect();
        window.findViewById(Window.ID_ANDROID_CONTENT).getWindowVisibleDisplayFrame(rect);
        fullBarHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        if(fullBarHeight == 0 && statusBarHeight > 0) fullBarHeight = statusBarHeight;  
        
        if(logEnabled) Log.d("captureScreen", "statusBarHeight = " + statusBarHeight + " full BarHeight = " + fullBarHeight + " rect = " + rect);
        
        view.setDrawingCacheEnabled(true);
        bitmap = view.getDrawingCache();
        
        if(width > 0 && height > 0) {
        	if (x < 0) { x = 0; }
        	if (y < 0) { y = 0; }
        	// With y = 0 and a 60-pixel bar, the crop starts at row 60 of the decor bitmap.
        	y += fullBarHeight;
        	
        	// Width and height are clipped to the bitmap; if nothing is left after clipping, the
        	// call fails.
        	if(x + width > bitmap.getWidth()) {
        		width = bitmap.getWidth() - x;
        	}
        	if(y + height > bitmap.getHeight()) {
        		height = bitmap.getHeight() - y;
        	}
        	if(width <= 0 || height <= 0) {
        		if(logEnabled) Log.e("error", "captureScreen - out of range.");
        		return false;
        	}
        	
            bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
        } else {
        	// A full capture drops the bar rows above the content area.
        	if(fullBarHeight>0) bitmap = Bitmap.createBitmap(bitmap, 0, fullBarHeight, bitmap.getWidth(), bitmap.getHeight()-fullBarHeight);
        }
        
        try {
            File f = new File(path);        	
            f.createNewFile();
            
            FileOutputStream ostream = new FileOutputStream(f);
            if(isPng) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            } else if(isJpg) {
                    // A quality of zero or less becomes 90; the PNG path ignores quality.
                    if(quality <= 0) quality = 90;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, ostream);
            }
            ostream.close();
        } catch (IOException ioe) {
                ioe.printStackTrace();
                result = false;
        }

        view.setDrawingCacheEnabled(false);        
        return result;
    }

}
