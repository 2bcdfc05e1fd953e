/*
 * Image view tied to an ad configuration: loadImage hands the config's imageUrl, this view and the
 * caller's listener to AdConfigManager.loadImageWithCallback, and each attach to a window sends a
 * GET to the config's impUrl. Both steps do nothing without a config.
 */
package app.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import ad.core.AdConfigManager;
import ads.config.AdConfig;
import app.log.HttpRequest;
import listeners.ImageLoadListener;

@SuppressLint("NewApi")
public class ImageLoaderView extends ImageView {

    public AdConfig model;

    public ImageLoaderView(Context context, AdConfig nativeModel) {
        super(context);
        this.model = nativeModel;
    }

    public final void loadImage(ImageLoadListener listener) {
        if (model != null) {
            AdConfigManager.getInstance();
            AdConfigManager.loadImageWithCallback(model.imageUrl, this, listener);
        }
    }

    @Override
    public void onAttachedToWindow() {
        try {
            // Any exception from the request is swallowed so that super.onAttachedToWindow below
            // still runs; a view that is attached again sends another request.
            if (model != null && model.impUrl != null) {
                new HttpRequest().execute(model.impUrl, null, HttpRequest.HttpMethod.GET);
            }
        } catch (Exception e) {

        }
        super.onAttachedToWindow();
    }
}
