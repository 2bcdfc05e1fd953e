/*
 * Remembers, per ImageView, the URL most recently requested for it, so results that arrive after
 * the view asked for something else can be ignored. A concurrent map lets different threads read
 * and update it without extra locking.
 */
package app.image;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;

public class RequestTracker {

    /**
     * Keyed by the view's hashCode, so two views with equal hash codes would share one entry.
     */
    public final ConcurrentHashMap<Integer, String> requestsByView;

    public RequestTracker() {
        requestsByView = new ConcurrentHashMap<>();
    }

    public boolean isLastImageRequestForImage(@Nullable ImageView imageView, String imageUrl) {

        if (imageView != null) {
            // Checking for most recently requested url for this imageView.
            String lastRequest = requestsByView.get(imageView.hashCode());
            return lastRequest != null && lastRequest.equals(imageUrl);
        }
        return false;
    }

    public void removeRequestForImageView(@Nullable ImageView imageView) {
        if (imageView != null) {
            requestsByView.remove(imageView.hashCode());
        }
    }

    public void setRequestForImageView(@Nullable ImageView imageView, String imageUrl) {
        if (imageView != null) {
            requestsByView.put(imageView.hashCode(), imageUrl);
        }
    }
}
