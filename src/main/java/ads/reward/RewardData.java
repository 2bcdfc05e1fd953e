/*
 * Holds custom data and a user id in public fields that are read through getters.
 */
package ads.reward;

import androidx.annotation.RecentlyNonNull;

public class RewardData {
	public String customData;
	public String userId;

	@RecentlyNonNull
	public String getCustomData() {
		return customData;
	}

	@RecentlyNonNull
	public String getUserId() {
		return userId;
	}
}
