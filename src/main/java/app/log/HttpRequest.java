/*
 * Sends one GET or POST with form-encoded parameters and delivers the outcome either as Handler
 * messages or as a return value. For the asynchronous form, execute stores the url, query and
 * method on the instance and passes it to TaskScheduler. run sends 0 before it starts, 2 with the
 * body on HTTP 200, and 1 with a "responseCode:" string or the caught throwable otherwise. It then
 * removes itself from the scheduler's task list and starts the next task. requestSync builds the
 * request the same way on the calling thread.
 */
package app.log;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP request task, run on the task scheduler or synchronously
 */
public class HttpRequest implements Runnable {

    /**
     * Receives the status messages from run; when null, no messages are sent.
     */
    public Handler handler;

	/**
 	 * Execution server communication time limit(unit: ms)
     */
	public int connectTimeout = 0;
	
	/**
 	 * Read data time limit(Unit: ms)
     */
	public int readTimeout = 0;
	
	public enum HttpMethod{
		POST,
		GET
	}
	
	public String url;
	
	public Uri.Builder query;

	public HttpMethod method;

	/**
	 * Leaves both timeouts at 0, so run falls back to 1000 ms for each.
	 */
	public HttpRequest() {
		super();
	}

	/**
	 * Sets a 1 second connect timeout and a 2 second read timeout.
	 */
	public HttpRequest(Handler handler, byte base) {
		super();
		this.handler = handler;
		this.connectTimeout = 1000; // 1 second
		this.readTimeout = 2 * 1000;
	}

    /**
     * Timeouts stay at 0 here too, which run treats as 1000 ms.
     */
    public HttpRequest(Handler handler) {
        super();
        this.handler = handler;
    }

    /**
     * Overwrites the fields that run reads, then hands this instance to TaskScheduler.
     */
    public final void execute(String url, Uri.Builder query, HttpMethod method){

		this.url = url;
	    this.query = query;
	    this.method = method;

	    TaskScheduler.getInstance().execute(this);

	}

	@Override
	public void run() {

        if(handler != null){
        	// what=0 tells the handler the request is starting, before any network work.
        	handler.sendMessage(Message.obtain(handler, 0));
        }
    	
		String url2 = "";
		
		try{
		
	    	String queryStr = null; 
	    	// getEncodedQuery returns the parameters already percent-encoded, for example
	    	// a=1&b=x%20y.
	    	if(query != null && query.build() != null){
	    		queryStr = query.build().getEncodedQuery();
	    	}

	
	    	if(queryStr != null && !queryStr.equals("")){
	    		
	    		if(url.indexOf("?") > 0){
	    
			    	url2 = url + "&" + queryStr;
	    		}else{
	
			    	url2 = url + "?" + queryStr;
	    		}
	    	}else{
	    		
	    		url2 = url;
	    	}
	    		
			HttpURLConnection connection = null;
			if(method == HttpMethod.GET){
				
				URL reqURL = new URL(url2);
				connection = (HttpURLConnection) reqURL.openConnection();
	
				if(readTimeout > 0){
					connection.setReadTimeout(readTimeout);
				}else{
					connection.setReadTimeout(1000);
				}
		
				if(connectTimeout > 0){
					connection.setConnectTimeout(connectTimeout);
				}else{
					connection.setConnectTimeout(1000);
				}
		
				connection.setRequestMethod("GET");
	
			}else if(method == HttpMethod.POST){
	
		    	// POST goes to the bare url with the parameters in the body; url2 is used here
		    	// only for logging.
		    	URL reqURL = new URL(url);
				connection = (HttpURLConnection) reqURL.openConnection();
	
				if(readTimeout > 0){
					connection.setReadTimeout(readTimeout);
				}else{
					connection.setReadTimeout(1000);
				}
		
				if(connectTimeout > 0){
					connection.setConnectTimeout(connectTimeout);
				}else{
					connection.setConnectTimeout(1000);
				}
		
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
					
				OutputStream outputStream = connection.getOutputStream();
					
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(outputStream, "UTF-8"));
				
				// An empty body is written when there are no parameters.
				writer.write(queryStr != null ? queryStr : "");
				
				writer.flush();
				writer.close();
		
				outputStream.close();
			}else{
				return;
			}
			
	        int result = connection.getResponseCode();
	
	        if(result == HttpURLConnection.HTTP_OK){ 
	
	            InputStream is = connection.getInputStream(); 
	            BufferedReader in = new BufferedReader(new InputStreamReader(is)); 
	            String tmp = "";
	            String res = ""; 
	
	            // readLine drops line terminators, so a multi-line body arrives joined with no
	            // breaks.
	            while((tmp = in.readLine()) != null){ 
	            	res += tmp;
	            }
	            
	            in.close(); 
	
	            connection.disconnect();
	
				Logger.getInstance().debug(HttpRequest.class, "[" + String.valueOf(method) + "]requestURL : " + url2+"\nresponse : "+ res);

	            if(handler != null){
		            // obj carries the whole response text as one String.
		            Message msg = Message.obtain(handler, 2, res);
		            handler.sendMessage(msg);
	            }
	            
	        } else {
	            connection.disconnect();
				Logger.getInstance().debug(HttpRequest.class, "[" + String.valueOf(method) + "]requestURL : " + url2+"\nresponseCode : "+result);
	            
	            if(handler != null){
	            	// Any code other than 200, including other 2xx codes, counts as failure, with
	            	// the code in obj.
	            	handler.sendMessage(Message.obtain(handler,
	            			1, "responseCode:"+result));
	            }
	        }
		}catch (Exception e) {
			Logger.getInstance().error(HttpRequest.class, "[" + String.valueOf(method) + "]requestURL : " + url2+"\nasyncExecute exception : "+e.toString());
		    if(handler != null){
		    	handler.sendMessage(Message.obtain(handler,
		    			1, e));
		    }
	    }catch (OutOfMemoryError e){
			Logger.getInstance().error(HttpRequest.class, "[" + String.valueOf(method) + "]requestURL : " + url2+"\nasyncExecute OutOfMemoryError : "+e.toString());
		    if(handler != null){
		    	handler.sendMessage(Message.obtain(handler,
		    			1, e));
		    }
	    }catch (InternalError e){
			Logger.getInstance().error(HttpRequest.class, "[" + String.valueOf(method) + "]requestURL : " + url2+"\nasyncExecute InternalError : "+e.toString());
		    if(handler != null){
		    	handler.sendMessage(Message.obtain(handler,
		    			1, e));
		    }
	    }

	    // Reached after success and after every caught failure; removing this task and calling
	    // runNext lets the next queued request start.
	    TaskScheduler scheduler = TaskScheduler.getInstance();
	    scheduler.tasks.remove(this);
	    scheduler.runNext();
    }
    
    /**
     * Synchronous request
     * 
     * @param url
     *            URL to request
     * @param query
     *            Request parameters
     * @param method
     *            Request method
     */
    public static String requestSync(String url, Uri.Builder query, HttpMethod method) {

		// Returns the body on HTTP 200, "" for any other status, and null after an Exception or
		// OutOfMemoryError or when method is neither GET nor POST.
		String url2 = "";
		
		try{
		
	    	String queryStr = null; 
	    	if(query != null && query.build() != null){
	    		queryStr = query.build().getEncodedQuery();
	    	}

	    	if(queryStr != null && !queryStr.equals("")){
	    		
	    		if(url.indexOf("?") > 0){
	    			url2 = url + "&" + queryStr;
	    		}else{
	    			url2 = url + "?" + queryStr;
	    		}
	    		
	    	}else{
	    		url2 = url;
	    	}
			
			HttpURLConnection connection = null;
			if(method == HttpMethod.GET){
				
				URL reqURL = new URL(url2);
				connection = (HttpURLConnection) reqURL.openConnection();
	
				// Fixed 1 second timeouts, unlike run, which uses the instance fields.
				connection.setReadTimeout(1000);
				connection.setConnectTimeout(1000);
	
				connection.setRequestMethod("GET");
	
			}else if(method == HttpMethod.POST){
	
		    	URL reqURL = new URL(url);
				connection = (HttpURLConnection) reqURL.openConnection();
	
				connection.setReadTimeout(1000);
				connection.setConnectTimeout(1000);
		
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
					
				OutputStream outputStream = connection.getOutputStream();
					
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(outputStream, "UTF-8"));
				
				writer.write(queryStr != null ? queryStr : "");
				
				writer.flush();
				writer.close();
		
				outputStream.close();
			}else{
				return null;
			}
			
	        int result = connection.getResponseCode();

	        if(result == HttpURLConnection.HTTP_OK){ 
	
	            InputStream is = connection.getInputStream(); 
	            BufferedReader in = new BufferedReader(new InputStreamReader(is)); 
	            String tmp = "";
	            String res = ""; 
	
	            while((tmp = in.readLine()) != null){ 
	            	res += tmp;
	            }
	            
	            in.close(); 
	
	            connection.disconnect();
	
				Logger.getInstance().debug(HttpRequest.class, "[" + String.valueOf(method) + "]requestURL : " + url2+"\nresponse : "+ res);
		
				// No handler is involved; the caller's thread blocks until the body is read, so
				// this must not run where blocking network calls are disallowed.
				return res;
	            
	        } else {
	            connection.disconnect();
				Logger.getInstance().debug(HttpRequest.class, "[" + String.valueOf(method) + "]requestURL : " + url2+"\nresponseCode : "+result);
				return "";
			}
		}catch (Exception e) {
			Logger.getInstance().error(HttpRequest.class, "[" + String.valueOf(method) + "]requestURL : " + url2+"\nsyncExecute exception : "+e.toString());
		}catch (OutOfMemoryError e){
			Logger.getInstance().error(HttpRequest.class, "[" + String.valueOf(method) + "]requestURL : " + url2+"\nsyncExecute exception : "+e.toString());
		}
		return null;
    }

}
