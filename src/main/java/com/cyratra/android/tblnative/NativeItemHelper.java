package com.cyratra.android.tblnative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo;
import com.cyratra.android.global_components.eventsmanager.events.TBLMobileEvent;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLRecommendationsHandler;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.HashHelper;
import com.cyratra.android.utils.ImageUrlHelper;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.TBLOnClickHelper;

import analytics.AnalyticsManager;
import app.bitmaploader.BitmapCallback;
import app.image.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Helper methods for native recommendation items: image loading, clicks, visibility and event reporting.
 */

public class NativeItemHelper {

    /**
     * Short static tag. getLogTag exposes it to the anonymous callbacks below.
     */
    public static final String logTag = "g";

    /**
     * Load the image
     * @param view where to present the image in
     * @param imageUrl the url of the image
     */
    public final void loadImageIntoView(@NonNull final TBLImageView view, final String imageUrl, final WeakReference<TBLNativeListener> listenerReference, @NonNull ImageLoader imageLoader) {

        // A null or empty url starts no load, and the listener is not told of any failure.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageLoader.setUrlInImageView(imageUrl, view, true, null, new BitmapCallback() {
                @Override
                public void onSuccess(Bitmap bitmapImage) { //Not used
                }

                @Override
                public void onFailure(String errorMessage) {

                    // The url was checked as non-empty before loading, so this normally parses it.
                    // Uri.EMPTY is only a fallback.
                    Uri imageUri = TextUtils.isEmpty(imageUrl) ? Uri.EMPTY : Uri.parse(imageUrl);
                    // Check that listener is not null
                    if (listenerReference != null && listenerReference.get() != null) {
                        listenerReference.get().onImageLoadFailed(imageUri, new RuntimeException(errorMessage));
                    } else {
                        Logger.e(getLogTag(), "Unable to call onImageLoadFailed, TBLNativeListener is null");
                    }
                }
            });
        }
    }

    /**
     * Modify the image url according to the view requested image size.
     *
     * @param imageUrl the url of the image
     * @param viewWidth the width of the image view
     * @param viewHeight the height of the image view
     */
    public String constructImageUrlForRequest(String imageUrl, int viewWidth, int viewHeight) {
        String updatedImageUrlRes = imageUrl;
        // If either dimension is zero, the url is returned unchanged; for example, 300 by 0
        // returns imageUrl as given. Any exception from the rewrite also falls back to the
        // unchanged url.
        if (viewWidth != 0 && viewHeight != 0) {
            try {
                updatedImageUrlRes = ImageUrlHelper.replaceImageSizeInUrl(updatedImageUrlRes, viewWidth, viewHeight);

            } catch (Exception e) {
                Logger.e(logTag, "fail to create override url with updated width & height, " +
                        "url = " + updatedImageUrlRes + ", " + e.getMessage(), e);
            }
        }
        return updatedImageUrlRes;
    }

    /**
     * Helper method to highlight the requested views of the recommendation item
     *
     * @param isVisible highlight boolean
     * @param imageView view to highlight
     * @param titleView view to highlight
     * @param descriptionView view to highlight
     */
    public void highlightNativeViews(
            boolean isVisible,
            @Nullable TBLImageView imageView,
            @Nullable TBLTextView titleView,
            @Nullable TBLTextView descriptionView) {
        // Green marks the views while isVisible is true, and transparent clears the mark. Null
        // views are skipped.
        int sdkTestingColor = Color.TRANSPARENT;
        if (isVisible) {
            sdkTestingColor = Color.GREEN;
        }

        if (imageView != null) {
            imageView.setBackgroundColor(sdkTestingColor);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(sdkTestingColor);
        }
        if (descriptionView != null) {
            descriptionView.setBackgroundColor(sdkTestingColor);
        }
    }


    /**
     * Check if item is audience exchange.
     * @return true if is audience exchange
     */
    public boolean isAudienceExchange(TBLItemModel itemModel) {
        // This is an exact, case-sensitive match, unlike isOrganic, which ignores case.
        return "network".equals(itemModel.getOrigin());
    }

    /**
     * Check if item is organic.
     *
     * @return true if item is organic
     */
    public boolean isOrganic(TBLItemModel itemModel) {
        // Case is ignored, so "Organic" and "ORGANIC" also count.
        return "organic".equalsIgnoreCase(itemModel.getOrigin());
    }

    /**
     * Load url for item image into image view
     * @param imageViewUrl    image url link to image
     */
    public void loadImageViewUrl(
        @NonNull TBLImageView imageView,
        TBLRecommendationItem item,
        String imageViewUrl,
        boolean overrideImageLoad,
        @NonNull ImageLoader imageLoader) {

        // Exceptions are logged here and not passed on to the caller.
        try {
            imageView.setAdjustViewBounds(true);
            imageView.setRecommendationItem(item);
            // With overrideImageLoad true, the view is still prepared and linked to the item, but
            // fetching the image is left to the caller.
            if (!overrideImageLoad) { //In case user handle image Loading
                loadImageIntoView(imageView, imageViewUrl, item.getTBLNativeListener(), imageLoader);
            }

        } catch (Exception e) {
            Logger.e(logTag, e.getMessage(), e);
        }
    }

    /**
     * Order matters. The monitor event, the pre-click report and the click pixels are sent before
     * the listener is asked. They are therefore reported even when the publisher takes over the
     * click.
     */
    public void onItemClick(final Context context,
                            final TBLPlacement placement,
                            final TBLItemModel itemModel,
                            @Nullable final WeakReference<TBLNativeListener> tblNativeListenerRef,
                            final AnalyticsManager analyticsManager,
                            @NonNull final TBLNetworkManager networkManager,
                            final TBLRecommendationsHandler recommendationsHandler,
                            final Handler uiHandler) {

        final String requestId = placement.getRequestId();
        final boolean isOrganic = isOrganic(itemModel);
        final boolean isAudienceExchange = isAudienceExchange(itemModel);
        // Read from the global settings on every click.
        boolean isAudienceExchangeEnabled = Taboola.getTaboolaImpl().getNativeGlobalEPs().getShouldAllowAudienceExchangeClickOverride();

        List<String> clickTrackingPixels = itemModel.getClickTrackingPixels();
        String customData = itemModel.getCustomData();

        if (analyticsManager.isSdkMonitorEnabled()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    analyticsManager.getSdkMonitorManager().sendApiClicked(requestId);
                }
            });
        }

        // 1. Report the pre-click to the tracking handler with the item url
        networkManager.getTrackingHandler().reportPreClick(context.getApplicationContext(),
                itemModel.getPublisherName(), itemModel.getUrl(), "Taboola Android SDK - API");

        // 2. Report Tracking Click Pixels
        networkManager.getPixelHandler().sendTrackingPixel(uiHandler, analyticsManager, clickTrackingPixels,
                "c");

        // 3. Check if we have a listener
        boolean doHandleOnClickURLOpen = true;
        // Without a live listener, doHandleOnClickURLOpen stays true and the SDK opens the click
        // url itself.
        if (tblNativeListenerRef != null && tblNativeListenerRef.get() != null) { // Notify publisher about click
            doHandleOnClickURLOpen = tblNativeListenerRef.get().onItemClick(placement.getName(), itemModel.getId(), itemModel.getUrl(), isOrganic, customData);
        } else {
            String errorMsg = itemModel.getWasBuiltFromParcelIn() ?
                    "Taboola detected item created using the Parcel mechanism but setTBLNativeListener was not called post Parcel in." :
                    "Item built using constructor with null TBLNativeListener.";
            Logger.e(logTag, errorMsg);
        }

        // 4. Perform the user handling based on result
        if (doHandleOnClickURLOpen) {
            TBLOnClickHelper.openClickUrl(context, itemModel.getUrl(), itemModel.getForceClickOnPackage());
        } else {
            // The listener returned false. The SDK then only notifies the server and leaves
            // opening to the publisher in two cases: for audience-exchange items while the global
            // override is on, or for organic items and items that allow a non-organic override.
            if (isAudienceExchangeEnabled && isAudienceExchange) {
                recommendationsHandler.onNotifyClick(uiHandler, analyticsManager, itemModel.getOverrideBaseUrl(), itemModel.getPublisherName(), itemModel.getApiKey(), requestId, itemModel.getType(), itemModel.getId());
            } else if (isOrganic || itemModel.getShouldAllowNonOrganicClickOverride()) {
                recommendationsHandler.onNotifyClick(uiHandler, analyticsManager, itemModel.getOverrideBaseUrl(), itemModel.getPublisherName(), itemModel.getApiKey(), requestId, itemModel.getType(), itemModel.getId());
            } else { // Non-organic items can't override the default click action, open the click url
                Logger.d(logTag, "onItemClick: Performing default click action even though click handler returned “false”." +
                        "Can only override default click action for organic items");
                TBLOnClickHelper.openClickUrl(context, itemModel.getUrl(), itemModel.getForceClickOnPackage());
            }
        }
    }


    public void onViewAvailable(TBLPlacement placement) {
        placement.onItemAvailable();
    }

    /**
     * Mark the recommendation item as visible and notify the placement
     */
    public void onViewVisible(TBLPlacement placement, TBLItemModel itemModel) {
        Logger.d(logTag, "RecommendationItemVisible: " + itemModel.getId());

        // Only the first visible time is recorded. Later calls keep that timestamp.
        if (itemModel.getOnVisibleTimestamp() == 0) {
            itemModel.setOnVisibleTimestamp(System.currentTimeMillis());

        }

        // The flag and the placement notification happen on every call, not just the first.
        itemModel.setWasRecommendationItemVisible(true);

        placement.onItemVisible();
    }

    /**
     * Prefetch the item thumbnail in memory
     */
    public void prefetchThumbnail(TBLItemModel itemModel, @NonNull ImageLoader imageLoader) {
        // If override image load is true, skip prefetch
        if (!itemModel.getOverrideImageLoad()){
            // Prefetch failures are only logged. The thumbnail is then loaded normally when the
            // view binds.
            try {
                String thumbnailUrl = itemModel.getImageUrl();
                if (!TextUtils.isEmpty(thumbnailUrl)) {
                    imageLoader.cacheImageFromUrl(thumbnailUrl, new BitmapCallback() {
                        @Override
                        public void onSuccess(Bitmap bitmapImage) {
                            // Callback on success is ignored
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            Logger.e(getLogTag(), errorMessage);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.e(logTag, e.getMessage(), e);
            }
        }
    }

    /**
     * Helper method to call the report event mechanism
     * @param eventType event type
     * @param eventParamsMap map of key value params to report
     * @param secureToken secure token
     * @param sessionId session id
     * @param publisherName publisher name
     * @param apiKey api key
     */
    public void reportClientEvent(String eventType, @NonNull Map<String, String> eventParamsMap, String secureToken,
                           @NonNull String sessionId, String publisherName, String apiKey) {


        // Hash the secureToken and verify that it matches the expected hash
        String hashedToken = HashHelper.getSHA256(secureToken).toLowerCase();
        // The event is reported only when the lowercased SHA-256 of secureToken equals this fixed
        // hex digest. Otherwise it is dropped with only a debug log.
        if (!hashedToken.equalsIgnoreCase("ecbab80833a2f822e1262ced36ca7e7d84e033586d75f5e2f8091f2e8dc81a75")) {
            Logger.d(logTag, "reportEvent wrong password");
            return;
        }

        // Check that the event type is valid
        if (TextUtils.isEmpty(eventType)) {
            Logger.e(logTag, "reportEvent missing type param");
            return;
        }
        // The map is changed in place, so the caller's map also gains "extraParam" set to the
        // event type.
        eventParamsMap.put("extraParam", eventType);

        TBLPublisherInfo publisherInfo = new TBLPublisherInfo(publisherName).setApiKey(apiKey);

        // Every event goes out under the "Generic" name. The real type travels in "extraParam".
        TBLMobileEvent mobileEvent = new TBLMobileEvent("Generic", eventParamsMap);

        // Generate session information using the current Taboola session Id
        // and the provided session id.
        TBLSessionInfo sessionInfo = new TBLSessionInfo(Taboola.getTaboolaImpl().getSessionHolder().getSessionId(), sessionId);

        Taboola.getTaboolaImpl().reportTaboolaEvent(publisherInfo, sessionInfo, mobileEvent);
    }

    /**
     * Null views are skipped. The branding view is included here, unlike in highlightNativeViews.
     */
    public void stopVisibilityCheckForAllNativeViews(@Nullable TBLImageView imageView,
                                                     @Nullable TBLTextView titleView,
                                                     @Nullable TBLTextView descriptionView,
                                                     @Nullable TBLTextView brandingView) {
        if (imageView != null) {
            imageView.stopVisibilityCheck();
        }
        if (titleView != null) {
            titleView.stopVisibilityCheck();
        }
        if (descriptionView != null) {
            descriptionView.stopVisibilityCheck();
        }
        if (brandingView != null) {
            brandingView.stopVisibilityCheck();
        }
    }

    public static String getLogTag() {
        return logTag;
    }
}
