/*
 * Contract for a reward that reports a type and an amount, with a shared default.
 */
package ads.reward;

import androidx.annotation.RecentlyNonNull;

public interface Reward {
    @RecentlyNonNull
    Reward DEFAULT_REWARD = new DefaultReward();

    @RecentlyNonNull
    String getType();

    int getAmount();
}
