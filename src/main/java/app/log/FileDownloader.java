/*
 * Downloads files on background threads, one download per cache key at a time, and resumes files
 * that are partly written. startDownload and startDownloadAsync register a key in the shared
 * activeUrls map and start a worker thread that calls downloadFile. They report the result to a
 * Handler or a DownloadListener and remove the key in a finally block. downloadFile runs
 * synchronously and records per-url state in AdConfigManager (1 downloading, 2 failed, 3
 * completed). It then fetches either the whole body or only the missing byte range. Every access
 * to activeUrls synchronizes on the map itself.
 */
package app.log;

import android.net.Uri;
import android.os.Handler;

import app.misadex.ad.AdCacheManager;
import app.dravibex.DownloadListener;
import app.dravibex.DownloadStatus;

import ad.core.AdConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public final class FileDownloader {
	
	/**
	 * Maps toCacheKey(url) to the url for downloads that have started and not yet finished; shared
	 * by all instances.
	 */
	public static final HashMap<String, String> activeUrls = new HashMap<String, String>();

	/**
	 * Holds the last thread this instance created; each start call replaces it once it has left
	 * the NEW state.
	 */
	public Thread workerThread = null;

	/**
	 * Downloads url into path, resuming a partially downloaded file.
	 * Download state per url: 1 downloading, 2 failed, 3 completed.
	 */
	public final boolean downloadFile(String url, String path) {

        AdConfigManager adConfigMgr = AdConfigManager.getInstance();
        // Stops as soon as the quota limit reported for this url reaches 5, without touching the
        // stored state.
        if(adConfigMgr.getQuotaLimit(url) >= 5) {
            return false;
        }

        // State 1 means another call is downloading this url, so a second concurrent call returns
        // false at once.
        if(adConfigMgr.getQuotaUsed(url) == 1) {
            return false;
        }
        
        // Marked as downloading before any work. Every path after this point, including the early
        // returns below, goes through finally, which overwrites the state with 3 or 2.
        adConfigMgr.updateQuotaUsed(url, 1);
        
        boolean result = false;
    	InputStream inputStream = null;
    	OutputStream outputStream = null;
    	RandomAccessFile randomAccessFile = null;
        try {

            File downloads = new File(path);

        	// For "/a/b/v.mp4" the folder is "/a/b". A path without "/" makes substring(0, -1)
        	// throw, which is caught and yields false.
        	String folderPath = path.substring(0, path.lastIndexOf("/"));    	
            File newWorkDir = new File(folderPath);
            if (!newWorkDir.exists()) {
                newWorkDir.mkdirs();
            }

            // mkdirs can fail without throwing, so existence is checked again.
            if(!newWorkDir.exists()){
            	
            	adConfigMgr.updateQuotaUsed(url, 2);
            	
            	return false;
            }
            
            // count download attempts per url
            try {
                // Counts attempts per url each time a call gets this far; errors here are
                // swallowed so counting cannot stop the download.
                if (adConfigMgr.quotaLimits.containsKey(url)) {
                    adConfigMgr.quotaLimits.get(url).count++;
                } else {
                    AdConfigManager.QuotaLimit quotaLimit = adConfigMgr.new QuotaLimit();
                    quotaLimit.count = 1;
                    adConfigMgr.quotaLimits.put(url, quotaLimit);
                }
            } catch (Exception e) {}
            
            if (!downloads.exists()) {

            	// Fresh download: the body length is read first, and a length of 0 or -1 (unknown)
            	// returns false before anything is written.
            	URL url2 = new URL(url);
                URLConnection urlConn = url2.openConnection();
                urlConn.setConnectTimeout(1000);
                urlConn.setReadTimeout(30000);
                urlConn.connect();
                
                int contentLength = urlConn.getContentLength();
                
                Logger.getInstance().debug(FileDownloader.class,
						url + " -> contentLength : " + contentLength);
                
                if(contentLength <= 0){
    				return false;
    			}

    			inputStream = urlConn.getInputStream();

            } else {
            	
				// Resume path: this first connection only learns the full length, to compare it
				// with the bytes already on disk.
				long fileSize = downloads.length();

    			URL url2 = new URL(url);
                URLConnection urlConn = url2.openConnection();
                urlConn.setConnectTimeout(1000);
                urlConn.setReadTimeout(30000);
                urlConn.connect();
                int contentLength = urlConn.getContentLength();
                
                Logger.getInstance().debug(FileDownloader.class,
						url + "-> contentLength : " + contentLength + ", fileSize : " + fileSize);
				
            	// A file already as long as the reported length, or longer, is not fetched again,
            	// and the call reports false.
            	if(contentLength <= 0 || contentLength <= fileSize){
            		
            		return false;
            	}
            	
            	urlConn = url2.openConnection();
                // Requests only the bytes from fileSize on. For example, with 400 bytes on disk
                // and a 1000-byte resource the header is bytes=400- and the expected remainder is
                // 600.
                urlConn.setRequestProperty("Range", "bytes="+fileSize+"-");
                urlConn.setConnectTimeout(1000);
                urlConn.setReadTimeout(30000);
                urlConn.connect();
                
                int remainLength = urlConn.getContentLength();
                
				Logger.getInstance().debug(FileDownloader.class,
						url + "-> contentLength : " + contentLength + ", remains : " + remainLength);
				
				if(remainLength <= 0){
					return false;
				}
                
            	// Mode "rw" opens the existing file without truncating it, which the seek below
            	// relies on.
            	randomAccessFile = new RandomAccessFile(downloads.getAbsolutePath(), "rw");
                // Writing starts right after the existing bytes, so the file grows in place. If the
                // server sends the whole body instead of the range, the file is rewritten from the start.
                if(urlConn instanceof HttpURLConnection
                        && ((HttpURLConnection) urlConn).getResponseCode() == HttpURLConnection.HTTP_OK) {
                    randomAccessFile.setLength(0);
                } else {
                    randomAccessFile.seek(fileSize);
                }
                
				inputStream = urlConn.getInputStream();

            	if(inputStream == null){
        			throw new RuntimeException("inputStream is null");
    			}

    	    	byte[] block = new byte[1024];

    			while (true) {

	    			int readLen = inputStream.read(block);

	    			if (readLen == -1) {
	    				break;
	    			}

	    			randomAccessFile.write(block, 0, readLen);
    			}

                // Returning from inside try still runs finally, which records state 3 and closes
                // the RandomAccessFile.
                result = true;
                
                return result;
            }

        	if(inputStream == null){
    			throw new RuntimeException("inputStream is null");
			}

	        // createNewFile does nothing if the file already exists; FileOutputStream then
	        // truncates it.
	        downloads.createNewFile();

	        outputStream = new FileOutputStream(downloads);

	    	byte[] block = new byte[1024];

			while (true) {

    			int readLen = inputStream.read(block);

    			if (readLen == -1) {
    				break;
    			}

	        	outputStream.write(block, 0, readLen);
    		}

            result = true;
            
        } catch (Exception e) {
            result = false;
            Logger.getInstance().logException(FileDownloader.class, e);
        } finally {
            // result decides the final stored state: 3 only when a copy loop finished, and 2 for
            // every early return and every exception.
            if(result){
				Logger.getInstance().debug(FileDownloader.class, "downloadFile completed : " + url);
            	adConfigMgr.updateQuotaUsed(url, 3);
            } else {
            	adConfigMgr.updateQuotaUsed(url, 2);
            }
        	if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
        	if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {}
            }
        	if (randomAccessFile != null) {
                try {
                	randomAccessFile.close();
                } catch (IOException e) {}
            }
        }
        return result;
	}

    /**
     * Compares keys, not full urls, so it reports true for any active url that yields the same
     * path and query.
     */
    public static boolean isCached(String url) {

        synchronized(activeUrls) {
            return activeUrls.containsKey(toCacheKey(url));
        }
    }

    public static String toCacheKey(String url) {

        Uri uri = Uri.parse(url);

        return uri.getPath() + uri.getQuery();
    }

    /**
	 * Asynchronous download files
	 * 
	 * @param url
	 *            URL of the file to download
	 * @param handler
	 *            Receives 2 on success and -2 on failure; may be null
	 */
	public final void startDownload(final String url, final Handler handler) {

        synchronized(activeUrls) {
            String cacheKey = toCacheKey(url);
            // The check and the insert happen under one lock, so only one caller per key proceeds;
            // the other returns without notifying its handler.
            if(activeUrls.containsKey(cacheKey)) {
                return;
            }

            activeUrls.put(cacheKey, url);
        }

		// A worker thread is created unless this instance holds one not yet started. Its Runnable
		// captures the url and handler passed to that call.
		if(workerThread == null || workerThread.getState() != Thread.State.NEW) {
			workerThread = new Thread(new Runnable() {
				@Override
				public void run() {
		        	try{
                        // The target path comes from AdCacheManager for this url rather than from
                        // the caller.
                        if(downloadFile(url, AdCacheManager.getInstance().getVideoPath(url))) {

		                	if(handler != null){
		                		// Success is reported only when AdCacheManager can also find a
		                		// cached video path for the url; otherwise the handler gets -2.
		                		if(AdCacheManager.getInstance().getCachedVideoPath(url) != null){
		                			handler.sendEmptyMessage(2);
		                		} else {
		                			handler.sendEmptyMessage(-2);
		                		}
		                	}
		                	
                        } else {
                        	
		                	if(handler != null){
	                			handler.sendEmptyMessage(-2);
		                	}
                        }
				    }catch(Exception e){
				    	Logger.getInstance().logException(getClass(), e);
				    }finally{
						// Runs whatever the outcome, so a later call for the same url is not
						// treated as a duplicate.
						synchronized(activeUrls) {
							activeUrls.remove(toCacheKey(url));
				        } 
				    }
				}
			});
		}

		workerThread.start();
	}

	/**
	 * Asynchronous download reporting its status to a listener
	 * 
	 * @param url
	 *            URL to download files from
	 * @param path
	 *            The path to save files
	 * @param listener
	 *            Receives the download status; may be null
	 */
	public final void startDownloadAsync(final String url, final String path, final DownloadListener listener) {
		
		synchronized(activeUrls) {
            String cacheKey = toCacheKey(url);
            if(activeUrls.containsKey(cacheKey)) {
            	// A duplicate call gets DOWNLOADING and starts nothing; only the first call's
            	// listener receives the final status.
            	if(listener != null){
            		listener.onStatus(DownloadStatus.DOWNLOADING);
            	}
                return;
            }

            activeUrls.put(cacheKey, url);
        }

		if(workerThread == null || workerThread.getState() != Thread.State.NEW) {
			workerThread = new Thread(new Runnable() {
				@Override
				public void run() {
		        	try{
                        if(downloadFile(url, path)) {
		                	
                        	if(listener != null){
	                			listener.onStatus(DownloadStatus.SUCCESS);
		                	}
		                	
                        } else {

		                	if(listener != null){
	                			listener.onStatus(DownloadStatus.ERROR);
		                	}
                        }
				    }catch(Exception e){

	                	// Reached for exceptions that downloadFile does not absorb, such as one
	                	// thrown by the listener itself, so ERROR can follow SUCCESS.
	                	if(listener != null){
                			listener.onStatus(DownloadStatus.ERROR);
	                	}
	                	
				    	Logger.getInstance().logException(getClass(), e);
				    }finally{
						synchronized(activeUrls) {
							activeUrls.remove(toCacheKey(url));
				        } 
				    }
				}
			});
		}

		workerThread.start();
	}
}
