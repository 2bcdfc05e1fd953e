package ads.reward;

/**
 * Default reward with an empty type and an amount of 1.
 */
public final class DefaultReward implements Reward {

	/**
	 * Fixed values, so every instance behaves like Reward.DEFAULT_REWARD.
	 */
	@Override
	public final int getAmount() {
		return 1;
	}

	@Override
	public final String getType() {
		return "";
	}
}
