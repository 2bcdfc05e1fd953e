/*
 * Shows a full-screen dialog that holds the given unit view in a container, with a progress bar.
 * onCreate inflates the layout and looks up the container and bar. cancelLoading then hides the
 * bar and puts the unit into the container. show(boolean) can lock the host activity to portrait
 * before showing. The back key goes to an optional listener, and dismiss drops the context and
 * listener.
 */
package ui.stories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.cyratra.android.TBLClassicUnit;
import com.cyratra.android.f_2;
import com.cyratra.android.g_2;
import com.cyratra.android.utils.i_2;

public class StoryDialog extends AlertDialog {

    public final static String TAG = "a";
    public TBLClassicUnit unit;
    public FrameLayout contentView;
    public ProgressBar loadingBar;
    /**
     * Kept so that show can cast it to an Activity for the orientation lock. dismiss sets it to
     * null.
     */
    public Context context;
    @Nullable
    public BackKeyListener backKeyListener;

    public StoryDialog(Context context, TBLClassicUnit classicUnit) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        unit = classicUnit;
        this.context = context;
    }

    /**
     * Only has an effect after onCreate has found the views. Before that, both are null and
     * nothing happens.
     */
    public void cancelLoading(){
        if (loadingBar != null){
            loadingBar.setVisibility(View.GONE);
        }

        if (contentView != null){
            contentView.addView(unit, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After this, show(true) casts null, finds no activity and skips the orientation lock.
        context = null;
        backKeyListener = null;
    }

    /**
     * On create dialog view. Sets the layout and looks up the content and loading views
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(g_2.full_screen_stories);

        contentView = findViewById(f_2.dialog_content_view);
        loadingBar = findViewById(f_2.loading_progress_bar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when a listener is set. Otherwise the key falls through to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyListener != null) {
                backKeyListener.onBackKeyPressed();
                i_2.d(TAG, "Physical back button was pressed");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void show(boolean disableRotation) {
        try {
            // A context that is not an Activity throws ClassCastException here. It is caught and
            // logged, and the dialog still shows.
            Activity activity = (Activity) context;
            if (disableRotation && null != activity) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            i_2.e(TAG, e.getMessage());
        }
        super.show();
    }

    /**
     * Set the back key listener to event back key button press
     *
     * @param backKeyListener Back key listener
     */
    public void setOnBackKeyPressedListener(BackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    public interface BackKeyListener {
        /**
         * On back key pressed callback
         */
        void onBackKeyPressed();
    }

}
