package internal;

import feature.Feature;

/**
 * Constants used for telemetry.
 */
public final class TelemetryConstants
{
	/**
	 * Specifies the feature to collect telemetry for.
	 */
	public static final Feature clientTelemetry =
			new Feature("CLIENT_TELEMETRY", 1L);

	/**
	 * Specifies the features for which telemetry is collected.
	 */
	public static final Feature[] clientTelemetryFeatures = {clientTelemetry};
}
