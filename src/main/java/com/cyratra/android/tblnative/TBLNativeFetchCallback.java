package com.cyratra.android.tblnative;

import com.cyratra.android.annotations.TBL_FETCH_CONTENT_RESULT;

/**
 * The serial queue starts its next unit when this reports a result.
 */
public interface TBLNativeFetchCallback {

    /**
     * on fetch completion called when the widget fetch request is completed
     */
    void onResult(@TBL_FETCH_CONTENT_RESULT int state);

}
