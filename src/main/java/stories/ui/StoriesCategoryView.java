/*
 * Builds a vertical story-category tile: a circular thumbnail in a framed container above a
 * one-line title. Constructors call initFetcher, which starts a background HandlerThread and then
 * lays out the thumbnail and title views. setData fills the title and overlays a StoriesCircleView
 * ring. It then posts the image download to the background thread, using the ImageLoader passed to
 * setBlicasso, and the result is shown as a circular drawable. startAnimation plays a staggered
 * fade pulse, and detaching from the window stops the animation and the fetch thread.
 */
package stories.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.cyratra.android.R;
import com.cyratra.android.utils.i_2;
import com.cyratra.android.utils.s_2;

import app.category.StoriesCategory;
import app.image.ImageLoader;
import app.bitmaploader.BitmapCallback;

public class StoriesCategoryView extends LinearLayout
{

    public static final String TAG = "a";

    public FrameLayout thumbnailContainer;
    public TextView titleView;
    public ImageView thumbnailView;
    public ImageFetcher imageFetcher;
    /**
     * Must be set through setBlicasso before a fetch task runs; the task checks it on the
     * background thread and skips the download when it is null.
     */
    public ImageLoader blicasso;
    public AlphaAnimation pulseAnimation;

    public interface OnFinishedListener
    {
        void onFinished();
    }

    public StoriesCategoryView(Context context)
    {
        super(context);
        initFetcher(context);
    }

    public StoriesCategoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initFetcher(context);
    }

    public StoriesCategoryView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initFetcher(context);
    }

    public void cancelAnimation()
    {
        if (pulseAnimation != null)
        {
            pulseAnimation.cancel();
            pulseAnimation = null;
        }
    }

    /**
     * The image is inset inside its container by the s_2 value for 4 on each side; the ring from
     * addLoaderView, added later and so drawn on top, covers that margin.
     */
    public final void initThumbnail(Context context)
    {
        thumbnailContainer = new FrameLayout(context);

        int size = s_2.getValueInDP(context, 64);

        LayoutParams thumbnailLayoutParams = new LayoutParams(size, size);
        thumbnailLayoutParams.setMargins(0, s_2.getValueInDP(context, 10), 0, 0);

        thumbnailView = new ImageView(context);
        Drawable d = context.getResources().getDrawable(R.drawable.story_place_holder);
        thumbnailView.setImageDrawable(d);

        FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int padding = s_2.getValueInDP(context, 4);
        imgLayoutParams.setMargins(padding, padding, padding, padding);
        thumbnailContainer.addView(thumbnailView, imgLayoutParams);

        this.addView(thumbnailContainer, thumbnailLayoutParams);
    }

    /**
     * Added after the thumbnail image, so it draws over it; StoriesCircleView clips out its
     * centre, leaving only a ring visible. Each call adds another view.
     */
    public final void addLoaderView(Context context, FrameLayout thumbnailContainer)
    {
        StoriesCircleView loaderView = new StoriesCircleView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loaderView.setLayoutParams(layoutParams);

        thumbnailContainer.addView(loaderView);
    }

    public final void initTitle(Context context)
    {
        titleView = new TextView(context);

        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleLayoutParams.setMargins(0, s_2.getValueInDP(context, 8), 0, s_2.getValueInDP(context, 4));

        titleView.setMaxLines(1);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);

        this.addView(titleView, titleLayoutParams);
    }

    /**
     * The fetcher is created before the child views, and its thread starts at once, so every
     * constructed tile owns a running HandlerThread until it is detached.
     */
    public final void initFetcher(Context context)
    {
        imageFetcher = new ImageFetcher();
        setupLayout(context);
    }

    /**
     * Fixes the tile size from the s_2 values for 64 by 120, and adds the thumbnail before the
     * title, which sets their vertical order.
     */
    public final void setupLayout(Context context)
    {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(s_2.getValueInDP(context, 64), s_2.getValueInDP(context, 120));
        this.setLayoutParams(layoutParams);
        this.setOrientation(VERTICAL);
        initThumbnail(context);
        initTitle(context);
    }

    /**
     * Inner (non-static) class so its tasks can reach the outer views and blicasso.
     */
    public class ImageFetcher
    {
        public Handler mainHandler = new Handler(Looper.getMainLooper());
        public HandlerThread fetchThread;
        public Handler fetchHandler;

        public ImageFetcher()
        {
            startFetchThread();
        }

        private void startFetchThread()
        {
            fetchThread = new HandlerThread("imageFetchThread");
            fetchThread.start();
            fetchHandler = new Handler(fetchThread.getLooper());
        }

        /**
         * Updates views on the calling thread, so it must be called from the UI thread. Title
         * example: "sPORTS news" becomes "Sports news"; null or empty becomes an empty string.
         */
        public void setData(final StoriesCategory item)
        {
            String title = item.getCategoryTitle();
            titleView.setText(TextUtils.isEmpty(title) ? "" : title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());

            addLoaderView(titleView.getContext(), thumbnailContainer);

            // onDetachedFromWindow clears fetchHandler, so a tile that is reattached and bound
            // again gets a fresh thread here.
            if (fetchHandler == null)
            {
                startFetchThread();
            }
            fetchHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Read on the background thread, so the item must stay usable after setData
                    // returns.
                    final String url = item.getCategoryThumbnailUrl();
                    if (TextUtils.isEmpty(url))
                    {
                        i_2.e(TAG, "something's wrong, image url is empty or null!");
                        return;
                    }
                    if (blicasso == null)
                    {
                        i_2.e(TAG, "Can't download image for StoriesCategoryItem, Blicasso instance is null.");

                        return;
                    }

                    // On success the bitmap replaces the placeholder as a circular, center-cropped
                    // drawable; on failure the placeholder remains.
                    blicasso.setUrlInImageView(url, thumbnailView, false, null, new BitmapCallback()
                    {
                        @Override
                        public void onSuccess(Bitmap bitmap)
                        {

                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                            circularBitmapDrawable.setCircular(true);
                            thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            thumbnailView.setImageDrawable(circularBitmapDrawable);
                        }

                        @Override
                        public void onFailure(String url)
                        {

                        }
                    });
                }
            });
        }

    }

    public void setBlicasso(ImageLoader blicassoInstance)
    {
        this.blicasso = blicassoInstance;
    }

    public void setData(StoriesCategory item)
    {
        imageFetcher.setData(item);
    }

    /**
     * finishedItems staggers tiles by a tenth of a second each: 3 gives (3 / 10) * 1000 = 300 ms
     * of start offset. One reverse repeat fades from full alpha to 0.4 over 1000 ms and back, so
     * the listener fires about 2000 ms after the offset; listener must be non-null.
     */
    public void startAnimation(int finishedItems, final OnFinishedListener listener)
    {
        if (pulseAnimation == null)
        {
            // The animation object is reused between calls, so duration, repeat and listener are
            // set again each time.
            pulseAnimation = new AlphaAnimation(1.0f, .4f);
        }

        pulseAnimation.setDuration(1000);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        pulseAnimation.setRepeatCount(1);

        int sequentialIndex = (int) ((finishedItems / 10f) * 1000);
        pulseAnimation.setStartOffset(sequentialIndex);
        pulseAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                listener.onFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        this.startAnimation(pulseAnimation);
    }

    /**
     * quitSafely lets fetch tasks already queued finish before the thread stops; clearing
     * fetchHandler makes the next setData start a new thread.
     */
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        cancelAnimation();
        imageFetcher.fetchThread.quitSafely();
        imageFetcher.fetchHandler = null;
    }
}
