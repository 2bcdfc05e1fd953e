/*
 * Handles a request error by logging the failed URL and the error text, then completing the
 * callback with null.
 */
package app.common.android;

import com.google.android.gms.internal.ads.e6_2;
import com.google.android.gms.internal.ads.k6_2;
import com.google.android.gms.internal.ads.xp0;

public final class LoadFailureLogger implements e6_2 {
    public final String url;
    public final LoadCallback callback;

    public LoadFailureLogger(RequestFactory requestFactory, String url, LoadCallback loadCallback) {
        this.url = url;
        this.callback = loadCallback;
    }

    @Override
    public final void zza(k6_2 error) {
        String str = this.url;
        String valueOf = String.valueOf(error.toString());
        // The extra 21 in the capacity covers the 20 characters of "Failed to load URL: " plus the
        // newline.
        xp0.zzj(new StringBuilder(((String.valueOf(str).length() + 21) + String.valueOf(valueOf).length())).append("Failed to load URL: ").append(str).append("\n").append(valueOf).toString());
        this.callback.onComplete(null);
    }
}
