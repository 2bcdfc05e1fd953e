/*
 * Shows a row of bars that bounce at random heights from a common baseline. initBars adds barCount
 * bottom-aligned child views, each collapsed to scaleY 0. Layout listeners record the row height
 * and move each bar's pivot to its bottom edge. startAnimation normally runs one AnimatorSet of
 * endlessly reversing random scaleY keyframes. In power save mode with lowPowerFallback it instead
 * starts a thread that keeps posting random pixel heights while animating is true. stopAnimation
 * either pauses that set and shrinks the bars to zero, or clears the fallback bars and builds new
 * ones.
 */
package ui.loading;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

public class LoadingBarsView extends LinearLayout {

    /**
     * Stays 0 until the row first lays out with a real height. Until then the fallback updater
     * gives every bar height 0.
     */
    public int parentHeight;
    public ArrayList<View> barViews = new ArrayList<>();
    public AnimatorSet showAnimator;
    public AnimatorSet hideAnimator;
    /**
     * Read by the heightUpdater loop on its own thread. Setting it false in stopAnimation ends the
     * loop after the current 80 ms sleep.
     */
    public Boolean animating = false;
    //展示样式
    public int barColor = Color.WHITE;
    public int duration = 5000;//Milliseconds
    public int frameCount = 30;//Frame count
    public int barCount = 3;//Count of bars
    public int barWidth = -1;//Negative means the bars share the width equally
    public int marginLeft = 1;//Pixels
    public int marginRight = 1;//Pixels

    public boolean lowPowerFallback = false;//When the device in power save mode, use a simple fallback mode or not.

    public LoadingBarsView(Context context) {
        super(context);

        initBars();
    }

    /**
     * The style fields are read only here, and the constructor calls this right away. Values
     * assigned later take effect only when stopAnimation's fallback branch rebuilds the bars. Bars
     * are appended to barViews, so it must be cleared first, as stopAnimation does.
     */
    public final void initBars() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        for (int i = 0; i < barCount; i++) {
            View child = new View(this.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(barWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            // A negative barWidth gives every bar weight 1, so the bars split the row's width
            // equally. A fixed width uses weight 0 and keeps that size.
            lp.weight = (barWidth < 0 ? 1 : 0);
            lp.setMargins(marginLeft, 0, marginRight, 0);
            child.setLayoutParams(lp);
            // Bars start fully collapsed, so nothing shows until an animation scales them up.
            child.setScaleY(0);
            child.setBackgroundColor(barColor);
            addView(child);

            ViewTreeObserver vto = child.getViewTreeObserver();
            // The listener moves the pivot to the bar's bottom once it has a height, so scaleY
            // grows the bar upward from the baseline rather than from its center.
            vto.addOnGlobalLayoutListener(new BarLayoutListener(this, child));

            barViews.add(child);
        }

        ViewTreeObserver vto2 = this.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes with height 0 are ignored. The listener removes itself after the
                // first real height, so parentHeight is captured only once.
                if (getHeight() > 0) {
                    parentHeight = getHeight();
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public final boolean isPowerSaveMode() {
        // The system power service is asked on every call. Start and stop each follow the battery
        // saver state at their own moment, so they can take different branches.
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager.isPowerSaveMode())
            return true;
        else
            return false;
    }

    public final void startAnimation() {
        animating = true;
        // In power save mode no animators are built. Without lowPowerFallback the bars simply stay
        // at their current scale.
        if (isPowerSaveMode()) {
            //low power mode
            if (lowPowerFallback) {
                new Thread(heightUpdater).start();
            }
            return;
        } else {
            ArrayList<Animator> animators = new ArrayList<>();
            // The show set is built only once. Later calls resume it if it is paused and leave it
            // alone if it is still running.
            if (this.showAnimator == null) {
                for (int i = 0; i < barViews.size(); i++) {
                    Random r = new Random();
                    // Each bar gets its own frameCount random fractions in [0,1) as scaleY
                    // keyframes spread evenly over duration. With 30 frames over 5000 ms there are
                    // 29 steps, so a new target comes about every 172 ms.
                    float[] floatsHeight = new float[frameCount];
                    for (int j = 0; j < floatsHeight.length; j++) {
                        float percent = r.nextFloat();
                        floatsHeight[j] = percent;
                    }
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.barViews.get(i), "scaleY", floatsHeight);
                    // REVERSE plays the keyframes forward, then backward, so the bar never jumps
                    // from the last height back to the first.
                    objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    animators.add(objectAnimator);
                }
                this.showAnimator = new AnimatorSet();
                this.showAnimator.playTogether(animators);
                this.showAnimator.setDuration(this.duration);
                this.showAnimator.setInterpolator(new LinearInterpolator());
                this.showAnimator.start();
                animators.clear();
                return;
            }
            if (showAnimator.isPaused()) {
                showAnimator.resume();
                return;
            }
        }
    }

    /**
     * Runs on a separate thread, and each change is posted to its bar's UI thread. Each round sets
     * a random fraction of parentHeight: 0.5 of 200 px gives 100 px. Rounds repeat every 80 ms,
     * about 12 per second. An interruption is only logged, and the loop goes on.
     */
    public Runnable heightUpdater = new Runnable() {
        @Override
        public void run() {
            final Random random = new Random();
            while (animating) {
                for (int i = 0; i < barViews.size(); i++) {
                    final View bar = barViews.get(i);
                    bar.post(new Runnable() {
                        @Override
                        public void run() {
                            float percent = random.nextFloat();
                            float newHeight = percent * parentHeight;

                            LinearLayout.LayoutParams layoutParams = (LayoutParams) bar.getLayoutParams();
                            layoutParams.height = (int) newHeight;
                            bar.setLayoutParams(layoutParams);
                            // Bars start at scaleY 0, so scale is reset to 1 and the layout height
                            // alone carries the motion.
                            bar.setScaleY(1);
                            bar.invalidate();
                        }
                    });
                }
                try {
                    Thread.sleep(80);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    };

    public final void stopAnimation() {
        animating = false;
        if (isPowerSaveMode()) {
            if (lowPowerFallback) {
                // Fallback bars are left with fixed heights and scale 1. Rebuilding them from
                // scratch restores collapsed match-parent bars, and clearing barViews first stops
                // initBars from appending duplicates.
                removeAllViews();
                barViews.clear();
                showAnimator = null;
                hideAnimator = null;
                initBars();
            }
            return;
        } else {
            // Pausing rather than cancelling keeps the show set, so the next startAnimation
            // resumes it.
            if (showAnimator != null && (showAnimator.isRunning() && showAnimator.isStarted())) {
                showAnimator.pause();
            }
            ArrayList<Animator> animators = new ArrayList<>();
            // A hide still in progress is cancelled, so two hide sets never drive scaleY at once.
            if (hideAnimator != null) {
                hideAnimator.cancel();
                hideAnimator = null;
            }
            for (int i = 0; i < this.barViews.size(); i++) {
                View view = this.barViews.get(i);
                // Each bar shrinks from its current scale to 0 over 200 ms.
                Animator animator = ObjectAnimator.ofFloat(view, "scaleY", new float[]{view.getScaleY(), 0.0f});
                animators.add(animator);
            }
            this.hideAnimator = new AnimatorSet();
            this.hideAnimator.playTogether(animators);
            this.hideAnimator.setDuration(200);
            this.hideAnimator.start();
            return;
        }
    }

    public final class BarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View view;
        private final LoadingBarsView loadingBarsView;

        public BarLayoutListener(LoadingBarsView loadingBarsView, View view) {
            this.loadingBarsView = loadingBarsView;
            this.view = view;
        }

        @Override
        public final void onGlobalLayout() {
            // Zero-height passes are skipped. The listener is removed once the pivot is set, so
            // later height changes do not move it.
            if (this.view.getHeight() > 0) {
                this.view.setPivotY((float) this.view.getHeight());
                this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
