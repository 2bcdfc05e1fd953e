/*
 * Receives configuration readiness or an error message, plus changes of the home page feature
 * status as a HOME_PAGE_STATUS int.
 */
package swap.homepage;

import com.cyratra.android.homepage.HOME_PAGE_STATUS;

import listeners.ConfigurationListener;

public interface HomePageListener extends ConfigurationListener {
    @Override
    void onReady();

    @Override
    void onError(String errorMessage);

    void onHomePageFeatureStatusUpdated(@HOME_PAGE_STATUS int homePageFeatureStatus);
}
