/*
 * Static builders that turn a TBLItemModel into styled views, each created with the given context
 * and the item's publisher name. The branding and description views share one style (bold
 * sans-serif, size 11, grey 153,153,153) and differ only in the text they show. The title view
 * uses size 16 and black, and the image view comes back without styling. No state is kept between
 * calls.
 */
package com.cyratra.android.tblnative;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

/**
 * The ViewFactory class will be used to create the default textviews
 */

public class ItemViewFactory {

    //creates a branding view
    public static TBLTextView createBrandingView(@NonNull final Context context, TBLItemModel item) {
        // The item is dereferenced before anything else, so a null item throws here even though
        // only the context is marked non-null.
        String branding = item.getBranding();
        TBLTextView TBLTextView = new TBLTextView(context, item.getPublisherName());
        TBLTextView.setText(branding);
        TBLTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        TBLTextView.setTextSize(11);
        TBLTextView.setTextColor(Color.rgb(153,153,153));

        return TBLTextView;
    }

    //creates a description view
    public static TBLTextView createDescriptionView(@NonNull final Context context, TBLItemModel item) {
        String description = item.getDescription();
        TBLTextView TBLTextView = new TBLTextView(context, item.getPublisherName());
        TBLTextView.setText(description);
        TBLTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        TBLTextView.setTextSize(11);
        TBLTextView.setTextColor(Color.rgb(153,153,153));


        return TBLTextView;
    }

    @NonNull
    public static TBLTextView createTitleView(@NonNull final Context context, final TBLItemModel item) {
        // Same typeface as the branding and description views, but size 16 and black instead of
        // size 11 and grey.
        TBLTextView TBLTextView = new TBLTextView(context, item.getPublisherName());
        TBLTextView.setText(item.getName());
        TBLTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        TBLTextView.setTextSize(16);
        TBLTextView.setTextColor(Color.BLACK);
        return TBLTextView;
    }

    public static TBLImageView createImageView(@NonNull final Context context, final TBLItemModel item) {
        // Only the context and publisher name are passed in; no image or other item data is set on
        // the view here.
        return new TBLImageView(context, item.getPublisherName());
    }
}
