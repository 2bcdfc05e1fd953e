/*
 * Receives fetch results for one home-page unit and sends successful responses to a
 * `PlacementUpdateTask` on a new background thread. Failures and cancellations are only logged.
 */
package com.cyratra.android.homepage;

import android.os.Handler;
import android.os.HandlerThread;

import com.cyratra.android.tblnative.TBLRecommendationsResponse;
import com.cyratra.android.utils.Logger;

public class RecommendationCallback implements TBLHomePageRecommendationRequestCallback {

    public final HomePageDataProvider dataProvider;
    public final TBLHomePageUnit unit;
    public final String unitName;

    public RecommendationCallback(HomePageDataProvider dataProvider, TBLHomePageUnit unit, String unitName) {
        this.dataProvider = dataProvider;
        this.unit = unit;
        this.unitName = unitName;
    }

    @Override
    public void onRecommendationsFetched(TBLRecommendationsResponse tblRecommendationsResponse) {
        // A new thread is created for each response and named after the unit.
        HandlerThread thread = new HandlerThread("handlerThreadFor" + unitName);
        thread.start();

        Handler threadHandler = new Handler(thread.getLooper());
        threadHandler.post(new PlacementUpdateTask(this, tblRecommendationsResponse));
        // quitSafely lets the already-posted task run before the looper stops, so the thread ends
        // after that single task.
        thread.quitSafely();
    }

    @Override
    public void onRecommendationsFailed(Throwable throwable) {
        Logger.e(HomePageDataProvider.getTag(), String.format("onRecommendationsFailed on unit %s, with message \"%s\"", unitName, throwable.getLocalizedMessage()), throwable);
    }

    @Override
    public void onRequestCanceled() {
        Logger.d(HomePageDataProvider.getTag(), String.format("Download recommendation of unit %s was canceled", unit.getUnitName()));
    }
}
