/*
 * Configures a WebView's settings and returns TRUE, so it can be run as a Callable. It enables
 * storage, sets zoom and blocks content access. Text zoom is fixed at 100 only when a boolean flag
 * read through bx is true.
 */
package app.common.android;

import android.content.Context;
import android.webkit.WebSettings;

import com.google.android.gms.internal.ads.bx;
import com.google.android.gms.internal.ads.q10;
import com.google.android.gms.internal.ads.y10;

import java.util.concurrent.Callable;

public final class WebSettingsConfigurer implements Callable {
    public final Context context;
    public final WebSettings settings;

    public WebSettingsConfigurer(Context context, WebSettings webSettings) {
        this.context = context;
        this.settings = webSettings;
    }

    @Override
    public final Object call() {
        Context context = this.context;
        WebSettings webSettings = this.settings;
        // The app cache is set up only when the context has a cache directory.
        if (context.getCacheDir() != null) {
            webSettings.setAppCachePath(context.getCacheDir().getAbsolutePath());
            webSettings.setAppCacheMaxSize(0);
            webSettings.setAppCacheEnabled(true);
        }
        webSettings.setDatabasePath(context.getDatabasePath("com.google.android.gms.ads.db").getAbsolutePath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Pinch zoom stays available through built-in controls, while the on-screen zoom buttons
        // are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        q10<Boolean> textZoomFlag = y10.zzaz;
        if (bx.zzc().zzb(textZoomFlag).booleanValue()) {
            webSettings.setTextZoom(100);
        }
        webSettings.setAllowContentAccess(false);
        return Boolean.TRUE;
    }
}
