/*
 * A rounded single-line tooltip with white text that fades itself out. Each attach to a window
 * calls q_2.addStoriesTooltipNumberOfAppearance and schedules a Timer task. After 5000 ms that
 * task posts a 400 ms fade to zero alpha to the main thread, and detaching cancels the timer.
 * setTitle sets the shown text.
 */
package stories.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cyratra.android.R;
import com.cyratra.android.utils.i_2;
import com.cyratra.android.utils.q_2;

import java.util.Timer;
import java.util.TimerTask;

public class StoriesTooltip extends FrameLayout{

    public static final String TAG = "c";

    public Timer hideTimer;
    public Handler mainHandler;
    public TextView textView;

    public StoriesTooltip(@NonNull Context context) {
        super(context);
        init(context);
    }

    public StoriesTooltip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoriesTooltip(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context){
        mainHandler = new Handler(Looper.getMainLooper());
        setupBackground();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setSingleLine();
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is in raw pixels, not scaled by density.
        textView.setPadding(30, 10, 30, 10);
        addView(textView);
    }

    public final void setupBackground(){
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the left corners are rounded, by 40 px.
        float[] radii = new float[]{40.0f, 40.0f, 0.0f, 0.0f, 0.0f, 0.0f, 40.0f, 40.0f};
        gradientDrawable.setCornerRadii(radii);
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.stories_tool_tip));
        setBackgroundDrawable(gradientDrawable);
    }

    public void setTitle(String title){
        textView.setText(title);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        q_2.addStoriesTooltipNumberOfAppearance(getContext());

        // A cancelled Timer cannot schedule again, which is why detach nulls it and this creates a
        // new one.
        if (hideTimer == null) {
            hideTimer = new Timer();
        }

        try {
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the fade is posted to the main
                    // looper, where view animation must run.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // The fade leaves the view in the layout at alpha 0; it is set
                                // GONE only if starting the animation throws.
                                animate().alpha(0f).setDuration(400).start();
                            }catch (Throwable t){
                                i_2.e(TAG, String.format("Failed to create timer schedule, message - %s. setting toolbar to visibility gone", t.getLocalizedMessage()));
                                setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }, 5000);
        }catch (Throwable t){
            // If scheduling fails the tooltip is hidden at once rather than staying on screen with
            // no pending fade.
            i_2.e(TAG, String.format("Failed to create timer schedule, message - %s. setting toolbar to visibility gone", t.getLocalizedMessage()));
            setVisibility(View.GONE);
        }
    }

    /**
     * Cancelling drops the pending fade, so a tooltip detached before 5000 ms never fades;
     * reattaching schedules a fresh one.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }
}
