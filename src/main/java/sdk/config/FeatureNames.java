/*
 * Translates each feature flag key into the name of the configuration entry that holds its value;
 * a key with no mapping logs an error and resolves to an empty string.
 */
package sdk.config;

import com.cyratra.android.utils.FeatureFlagKeys;
import com.cyratra.android.utils.Logger;

public final class FeatureNames {

	public static final String logTag = "d";

	/**
	 * An empty result marks an unmapped key; a null key makes the switch throw
	 * NullPointerException before any case is tried.
	 */
	public static String resolve(FeatureFlagKeys key) {
		String config;
		switch (key) {
			case FEATURE_FORCE_CLICK_ON_APP:
				config = "shouldOpenClickOnPackage";
				break;
			case OVERRIDE_IMAGE_LOAD:
				config = "overrideImageLoad";
				break;
			case HOST_NAME:
				config = "TBBaseHostOverride";
				break;
			case ALLOW_FILE_ACCESS:
				config = "allowFileAccess";
				break;
			case DISABLE_LOCATION_COLLECTION:
				config = "stopFunctionalityCL";
				break;
			case KEEP_VIEW_ID:
				config = "keepViewId";
				break;
			case DETAILED_ERROR_CODES:
				config = "detailedErrorCodes";
				break;
			case AUTO_COLLAPSE_ON_ERROR:
				config = "autoCollapseOnError";
				break;
			case VISIBLE_CHECK_HIDDEN_WIDGET:
				config = "visibleCheckHiddenWidget";
				break;
			case ENABLE_OMSDK:
				config = "omsdk";
				break;
			case ENABLE_STORIES:
				config = "enableStories";
				break;
			case DISABLE_ANR_HANDLER:
				config = "disableAnrHandler";
				break;
			case ALLOW_AUDIENCE_EXCHANGE_CLICK_OVERRIDE:
				config = "allowAudienceExchangeClickOverride";
				break;
			case SHOW_HOME_PAGE_DEBUG_UI:
				config = "showHomePageDebugUI";
				break;
			case DISABLE_WIDGET_HEIGHT_LIMITATION:
				config = "disableWidgetHeightLimitation";
				break;
			// Reached by any constant not listed above; the log names the enum constant so it can
			// be traced.
			default:
				config = "";
				Logger.e(logTag, String.format("Property %s not recognized.", key.name()));
		}
		return config;
	}
}
