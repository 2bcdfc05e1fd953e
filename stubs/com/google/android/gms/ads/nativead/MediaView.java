// Stand-in for Google Mobile Ads' MediaView: the slot of a native ad's image or video.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    private ImageView.ScaleType imageScaleType;
    private MediaContent mediaContent;

    public MediaView(Context context) { super(context); }
    public MediaView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setImageScaleType(ImageView.ScaleType scaleType) { imageScaleType = scaleType; }
    /**
     * The content is only stored; the library's MediaView shows its image or video.
     */
    public void setMediaContent(MediaContent mediaContent) { this.mediaContent = mediaContent; }
}
