package com.cyratra.android.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.bitmaploader.BitmapCallback;
import app.image.ImageLoader;

import listeners.HomePageListener;

import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.tblnative.TBLRecommendationItem;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.ViewUtils;

import swap.homepage.HomePageManager;

import java.lang.ref.WeakReference;

/**
 * One slot of a home page unit at a fixed relative position. swapStatus: 0 means not swapped or
 * unswappable, 1 means waiting for a recommendation, 2 means the recommendation is displayed.
 */
public class HomePageItem {
    public static final String TAG = "e";
    public final int relativePosition;
    public final String unitName;
    public int swapStatus = 0; //By default, swapping isn't performed.
    public boolean visibleNotified;
    /**
     * Each notification is sent at most once per item. Neither flag is reset by clear() or by
     * replacing the recommendation.
     */
    public boolean availableNotified;

    @Nullable //can be null, in case no item is in matching the calling position.
    public TBLRecommendationItem recommendationItem;

    public WeakReference<HomePageListener> homePageListenerRef;

    public HomePageItem(String unitName, int relativePosition) {
        this.unitName = unitName;
        this.relativePosition = relativePosition;
    }

    /**
     * Returns whether the click was consumed. When displayed, the click is passed to the
     * recommendation. While waiting, it is swallowed so the host doesn't act on a placeholder.
     * Status 0 returns false.
     */
    public boolean handleClick(Context context) {
        // Swap status 2: recommendation is displayed, 1: swap is waiting for a recommendation.
        if (recommendationItem != null && swapStatus == 2) {
            recommendationItem.handleClick(context);
            return true;
        }
        return swapStatus == 1;
    }

    public void notifyItemAvailable() {
        if (recommendationItem != null && !availableNotified) {
            recommendationItem.notifyAvailable();
            availableNotified = true;
            Logger.d(TAG, "View available with unit = " + unitName + " relative position = "
                    + relativePosition);
        }
    }

    public void notifyVisible() {
        // Visibility is reported only after a successful swap.
        if (recommendationItem != null && !visibleNotified && swapStatus == 2) {
            recommendationItem.notifyVisible();
            visibleNotified = true;
            Logger.d(TAG, String.format("View visible with unit = %s relative position = %s",
                    unitName, relativePosition));
        }
    }

    /**
     * Does nothing if no recommendation is set yet. The listener is not kept for a later
     * recommendation.
     */
    public void setNativeListener(TBLNativeListener nativeListener) {
        if (recommendationItem != null) {
            recommendationItem.setTBLNativeListener(nativeListener);
        }
    }

    /**
     * The outcome is both stored in swapStatus and returned. With no recommendation the status
     * becomes 1 and a loading animation starts. A successful swap sets 2. Missing content sets 0
     * and reports SWAP_FAILED_DUE_TO_MISSING_DATA.
     */
    public TBLSwapResult performSwap(View homePageHostView,
                              @Nullable TextView titleView,
                              @Nullable TextView descriptionView,
                              @Nullable ImageView imageView,
                              String unitName,
                              int originalPosition,
                              HomePageManager config,
                              int TotalPositionItemsInLayout) {
        // Successfully swap item if possible.
        if (!isRecommendationSet()) {
            ViewUtils.startLoadingAnimationOnView(homePageHostView);
            Logger.d(TAG, String.format("Failed to swap position %s, no item for swapping is " +
                    "exist for this placement registering for future updates", originalPosition));
            swapStatus = 1;
            return new TBLSwapResult(1);
        }
        final Context context = homePageHostView.getContext();
        boolean isCanSwapContent = canSwapContent(context, titleView, descriptionView, imageView, config);
        if (isCanSwapContent) {
            swapTitle(context, titleView, recommendationItem);
            swapDescription(context, descriptionView, recommendationItem);
            // The total item count of the layout is passed to the loader as the image index.
            swapImage(imageView, recommendationItem, TotalPositionItemsInLayout);

            if (recommendationItem != null && recommendationItem.getImageUrl() != null) {
                Logger.d(TAG, String.format("Swap succeeded for unitName => %s relative position => %s ImageUrl: %s",
                        this.unitName, relativePosition, recommendationItem.getImageUrl()));
            }

            swapStatus = 2;

            return new TBLSwapResult(2);
        }

        // Failed to swap item.
        Logger.d(TAG, String.format("Failed to swap position %s, no enough data for swapping",
                originalPosition));
        // The error reaches the host only if a listener was set and is still referenced.
        if (homePageListenerRef != null) {
            HomePageListener handler = homePageListenerRef.get();
            if (handler != null) {
                handler.onHomePageError("SWAP_FAILED_DUE_TO_MISSING_DATA", unitName);
            }
        } else {
            Logger.w(TAG, String.format("Missing mTblHomePageListener, unable to send error to " +
                    "publisher for unit = %s, relative position = %s", this.unitName, relativePosition));

        }

        swapStatus = 0;
        return new TBLSwapResult(0, 101);
    }

    /**
     * Validate item is swappable.
     *
     * @param context          used for obtaining text from textView.
     * @param titleView        In case that not null we want to check if item contains title.
     * @param descriptionView  In case that not null we want to check if item contains description.
     * @param imageView        In case that not null we want to check if item contains image.
     * @param homePageManager  tells whether the swap has to wait until the item image is cached.
     * @return true In case item is swappable, false otherwise.
     */
    public final boolean canSwapContent(Context context,
                                   @Nullable TextView titleView,
                                   @Nullable TextView descriptionView,
                                   @Nullable ImageView imageView,
                                   HomePageManager homePageManager) {
        // The image check comes first. When waiting for image download is configured, its result
        // decides before any view is considered.
        boolean canSwapImage = canSwapImage(context, imageView, homePageManager);

        if (!canSwapImage) {
            return false;
        }

        TextView itemDescriptionView = recommendationItem.getDescriptionView(context);

        //Check description
        if (null != descriptionView
                && null != itemDescriptionView
                && TextUtils.isEmpty(itemDescriptionView.getText())) {
            Logger.d(TAG, "Failed swap because recommendation doesn't contains content to perform swap");
            return false;
        }

        //Check title
        if (null != titleView
                && TextUtils.isEmpty(recommendationItem.getTitleView(context).getText())) {
            Logger.d(TAG, "Failed swap because recommendation doesn't contains title to perform swap");
            return false;
        }
        return true;
    }

    /**
     * Check if item has image suitable for swap.
     *
     * @param context          used for obtaining the thumbnail view.
     * @param imageView        In case that not null we want to check if item contains image.
     * @param homePageManager  tells whether the swap has to wait until the item image is cached.
     * @return true In case item is swappable, false otherwise.
     */
    public final boolean canSwapImage(Context context, @Nullable ImageView imageView, HomePageManager homePageManager) {
        boolean canSwapImage;
        final boolean isThumbnailViewSet = null != imageView;
        // In this mode the swap is allowed only if the image is already cached, whether or not an
        // ImageView was given.
        if (homePageManager.getShouldSwapWaitForImageDownload()) {
            boolean isImageCached = ImageLoader.getInstance().getBlicacho().isImageCached
                    (recommendationItem.getImageUrl());
            if (isImageCached) {
                Logger.d(TAG, "isThumbnailViewSet || Item image is found inside cache");
                return true;
            }
            recommendationItem.getThumbnailView(context);
            Logger.d(TAG, "isThumbnailViewSet || shouldSwapWaitForImageDownload is true and failed swap because recommendation doesn't contain image to perform swap");
            return false;
        }

        //Check image if publisher want image with layout
        if (isThumbnailViewSet && TextUtils.isEmpty(recommendationItem.getImageUrl())) {
            canSwapImage = false;
            Logger.d(TAG, "isThumbnailViewSet || Failed swap because recommendation doesn't contains image to perform swap");
        } else {
            canSwapImage = true;
        }

        return canSwapImage;
    }

    /**
     * @param context          used for obtaining descriptionView from recommendationItem.
     * @param descriptionView  In case that not null we want to swap description.
     * @param recommendationItem Holding new description for update.
     */
    public final void swapDescription(Context context, @Nullable TextView descriptionView, TBLRecommendationItem recommendationItem) {
        if (null == descriptionView) {
            Logger.d(TAG, "Failed to swap content, view is null");
            return;
        }
        TextView itemDescriptionView = recommendationItem.getDescriptionView(context);
        if (null != itemDescriptionView) {
            descriptionView.setText(itemDescriptionView.getText().toString());
        } else {
            descriptionView.setText("");
        }
    }

    @SuppressLint("ResourceType")
    /**
     * @param imageView          In case that not null we want to swap image.
     * @param recommendationItem Holding new image for update.
     */
    public final void swapImage(@Nullable ImageView imageView, TBLRecommendationItem recommendationItem, int imageIndex) {
        if (null == imageView) {
            Logger.d(TAG, "Failed to swap image, view is null");
            return;
        }

        //Clear last image from bitmap if exist, to update view so when new image loaded
        //on same view we won't see previous one just to loader.
        imageView.setImageDrawable(null);

        //try to load image from memory cache if exist just set it to view, else load from network.
        Bitmap recyclableBitmap = ImageLoader.getInstance().getBlicacho().loadBitmapFromCache(recommendationItem.getImageUrl());
        // A cached bitmap is set at once. Otherwise the loader fetches the image, and only
        // failures are forwarded to the listener with this item's unit name.
        if (null != recyclableBitmap) {
            imageView.setImageBitmap(recyclableBitmap);
        } else {
            // In case of home page monitor log error images.
            ImageLoader.getInstance().setUrlInImageView(recommendationItem.getImageUrl(), imageView, false, imageIndex, new BitmapCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {

                }

                @Override
                public void onFailure(String errorMessage) {
                    if (homePageListenerRef != null) {
                        HomePageListener mTblHomePageListener = homePageListenerRef.get();
                        if (mTblHomePageListener != null) {
                            mTblHomePageListener.onHomePageError(errorMessage, unitName);
                        }
                    } else {
                        Logger.w(TAG, "Missing mTblHomePageListener, unable to send error on image to publisher");

                    }
                }
            });
        }
    }

    /**
     * @param context          used for obtaining titleView from recommendationItem.
     * @param titleView        In case that not null we want to swap title.
     * @param recommendationItem Holding new title for update.
     */
    public final void swapTitle(Context context, @Nullable TextView titleView, TBLRecommendationItem recommendationItem) {
        if (null == titleView) {
            Logger.d(TAG, "Failed to swap titleView, view is null");
            return;
        }

        TextView itemTitleView = recommendationItem.getTitleView(context);
        // Assumes the recommendation always returns a title view here.
        titleView.setText(itemTitleView.getText().toString());
    }

    public boolean isRecommendationSet() {
        return recommendationItem != null;
    }

    /**
     * Detaches the native listener before dropping the recommendation. swapStatus and the
     * notification flags are left as they are.
     */
    public void clear() {
        if (recommendationItem != null) {
            recommendationItem.setTBLNativeListener(null);
            recommendationItem = null;
        }
        homePageListenerRef = null;
    }

    public int getRelativePosition() {
        return this.relativePosition;
    }

    /**
     * Status 0 makes handleClick return false and stops visibility notifications.
     */
    public void setItemToUnSwappable() {
        swapStatus = 0;
    }

    /**
     * Replacing the recommendation doesn't reset the available or visible flags, so the new one
     * won't be notified.
     */
    public void setTBLRecommendationItem(@Nullable TBLRecommendationItem recommendationItem) {
        this.recommendationItem = recommendationItem;
    }

    public void setHomePageListener(HomePageListener listener) {
        // Held weakly so the item doesn't keep the listener alive.
        this.homePageListenerRef = new WeakReference<>(listener);
    }
}
