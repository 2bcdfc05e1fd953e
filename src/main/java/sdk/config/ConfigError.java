/*
 * Holds an optional message describing why loading the configuration failed.
 */
package sdk.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ConfigError {

	@Nullable
	public String message;

	public ConfigError(@Nullable String message) {
		this.message = message;
	}

	@NonNull
	@Override
	public String toString() {
		// A null message prints as an empty string, leaving only the prefix.
		return "Config error: " + (message == null ? "" : message);
	}
}
