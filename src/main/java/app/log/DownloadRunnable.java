/*
 * Streams the resource at a url into a file at a path on whichever thread runs it, then reports
 * the outcome through an optional Handler. run opens the connection and copies the body in
 * 1024-byte blocks through a FileOutputStream, which truncates any existing file. It sends 4 on
 * success or -4 after any exception, and closes both streams in the finally block either way.
 */
package app.log;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Download task executor
 */
public final class DownloadRunnable implements Runnable {

	private final FileDownloader downloader;
    private final String url;
	private final String path;
    private final Handler handler;

	public DownloadRunnable(FileDownloader downloader, String url, String path, Handler handler) {
        this.downloader = downloader;
        this.url = url;
        this.path = path;
        this.handler = handler;
    }

	@Override
	public void run() {

    	InputStream inputStream = null;
    	OutputStream outputStream = null;
    	    	
    	try{
            URL url2 = new URL(url);
            URLConnection urlConn = url2.openConnection();
            // Connect waits at most 1 second and each read at most 30 seconds; a timeout surfaces
            // as an exception and leads to -4.
            urlConn.setConnectTimeout(1000);
            urlConn.setReadTimeout(30000);
            inputStream = urlConn.getInputStream();

        	if(inputStream == null){
    			throw new RuntimeException("imputStream is null");
			}

	        File destination = new File(path);
	        destination.createNewFile();

	        outputStream = new FileOutputStream(destination);

	    	byte[] block = new byte[1024];

			while (true) {

    			int readLen = inputStream.read(block);

    			if (readLen == -1) {
    				break;
    			}

	        	outputStream.write(block, 0, readLen);
    		}

	        if(handler != null){
	        	// Sent only after the whole body is written; any exception before this point skips
	        	// it.
	        	handler.sendEmptyMessage(4);
	        }
                
    	}catch(Exception e){
    		Logger.getInstance().logException(DownloadRunnable.class, e);
    		
            if(handler != null){
            	handler.sendEmptyMessage(-4);
            }
    	}finally{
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
    	}

    }
}
