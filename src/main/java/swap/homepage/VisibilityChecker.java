/*
 * Treats a view as visible enough when getVisiblePercent reports at least 50.
 */
package swap.homepage;

import android.view.View;

import com.cyratra.android.utils.v_2;

public abstract class VisibilityChecker {

    public boolean isVisibleEnough(View view) {
        return v_2.getVisiblePercent(view) >= 50;
    }

}
