/*
 * Wraps download failures as an IOException built from a message, a cause, or both; the cause-only
 * form leaves the message null.
 */
package app.error;

import java.io.IOException;

public final class DownloadException extends IOException {
	
	public DownloadException(String detailMsg) { 
		super(detailMsg); 
	}
	
	public DownloadException(String detailMsg, Throwable cause) { 
		super(detailMsg); 
		this.initCause(cause); 
	}

	public DownloadException(Throwable cause) { 
		this.initCause(cause); 
	}
}
