/*
 * Holds the current session id under synchronization. Until a non-empty id is set, reads return
 * the initial placeholder.
 */
package session;

import android.text.TextUtils;

public class SessionHolder {

    public static String DEFAULT_SESSION_ID_FOR_FIRST_API_REQUEST = "init";
    public String sessionId;

    public synchronized String getSessionId(){
        return TextUtils.isEmpty(sessionId) ? DEFAULT_SESSION_ID_FOR_FIRST_API_REQUEST
                : sessionId;
    }

    public synchronized void setSessionId(String sessionId){
        this.sessionId = sessionId;
    }

}
