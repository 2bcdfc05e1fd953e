/*
 * Holds weak references to the title, description, branding and thumbnail views of one native
 * item, so the holder does not keep those views alive. Each getter returns null when its view was
 * never set or has been garbage-collected. The reference fields are transient, so Java
 * serialization leaves them out.
 */
package com.cyratra.android.tblnative;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class NativeViewHolder {

    @Nullable
    public transient WeakReference<TBLTextView> titleViewRef;
    @Nullable
    public transient WeakReference<TBLTextView> descriptionViewRef;
    @Nullable
    public transient WeakReference<TBLTextView> brandingViewRef;
    @Nullable
    public transient WeakReference<TBLImageView> thumbnailViewRef;


    /**
     * Returns null both when no branding view was set and after setBrandingView(null), since that
     * still stores a reference whose get returns null.
     */
    @Nullable
    public TBLTextView getBrandingView() {
        if (brandingViewRef != null && brandingViewRef.get() != null) {
            return brandingViewRef.get();
        } else {
            return null;
        }
    }

    @Nullable
    public TBLTextView getDescriptionView() {
        if (descriptionViewRef != null && descriptionViewRef.get() != null) {
            return descriptionViewRef.get();
        } else {
            return null;
        }
    }

    @Nullable
    public TBLImageView getThumbnailView() {
        if (hasThumbnailView()) {
            return thumbnailViewRef.get();
        } else {
            return null;
        }
    }

    @Nullable
    public TBLTextView getTitleView() {
        if (titleViewRef != null && titleViewRef.get() != null) {
            return titleViewRef.get();
        } else {
            return null;
        }
    }

    /**
     * True only if a thumbnail was set and is still reachable; getThumbnailView relies on this
     * check.
     */
    public final boolean hasThumbnailView() {
        return thumbnailViewRef != null && thumbnailViewRef.get() != null;
    }

    public void setBrandingView(@Nullable TBLTextView brandingView) {
        brandingViewRef = new WeakReference<>(brandingView);
    }

    public void setDescriptionView(@Nullable TBLTextView descriptionView) {
        descriptionViewRef = new WeakReference<>(descriptionView);
    }

    public void setThumbnailView(@NonNull TBLImageView thumbnailView) {
        thumbnailViewRef = new WeakReference<>(thumbnailView);
    }

    public void setTitleView(@NonNull TBLTextView titleView) {
        titleViewRef = new WeakReference<>(titleView);
    }

}
