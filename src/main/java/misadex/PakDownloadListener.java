/*
 * Holds the ad context captured when AdManager starts a pak download, and turns the final download
 * status into AdListener callbacks. The caller already received 501 before the download began, so
 * a successful download produces onLoaded only when the request asked to wait for it.
 */
package misadex;

import app.dravibex.DownloadListener;
import app.dravibex.DownloadStatus;

import org.json.JSONObject;

public final class PakDownloadListener implements DownloadListener {
    public final AdManager manager;
    public final boolean waitingForDownload;
    public final String path;
    public final long length;
    public final JSONObject ad;
    public final AdListener listener;

    public PakDownloadListener(AdManager manager, boolean waitingForDownload, String path, long length, JSONObject ad, AdListener listener) {
        this.manager = manager;
        this.waitingForDownload = waitingForDownload;
        this.path = path;
        this.length = length;
        this.ad = ad;
        this.listener = listener;
    }

    @Override
    public void onDownloadResult(DownloadStatus downloadStatus) {
        try {
            //이 부분은 즉시 다운로드 후 콜백하는 방식만 적용함.
            if (waitingForDownload && downloadStatus == DownloadStatus.SUCCESS) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("pak_path", path);
                jsonObj.put("length", length);
                jsonObj.put("ad", ad);

                if (listener != null) listener.onLoaded(jsonObj);
            } else if (downloadStatus == DownloadStatus.ERROR) {
                if (listener != null) listener.onError(509); //Download Fail
            }
        } catch (Exception e) {
            // Any exception here, including one thrown by the listener's onLoaded, is reported as
            // 400.
            if (listener != null) listener.onError(400); //JSON Fail
        }
    }
}
