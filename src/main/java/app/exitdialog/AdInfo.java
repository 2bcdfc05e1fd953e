package app.exitdialog;

/**
 * 광고 정보를 보관하는 Class이다.
 */
public final class AdInfo {
	/**
	 * 광고 아이디
	 */
	public String adId;

	/**
	 * 광고 넓이
	 */
	public int width;

	/**
	 * 광고 높이
	 */
	public int height;

	/**
	 * 광고 라벨
	 */
	public String label;

	/**
	 * 링크 클릭여부
	 */
	public boolean clickable;

	/**
	 * 생성자
	 */
	public AdInfo() {
		// The no-argument form leaves adId and label null, so readers must check for null.
		adId = null;
		width = 0;
		height = 0;
		label = null;
		clickable = false;
	}

	/**
	 * 생성자
	 *
	 * @param _adId     광고 아이디
	 * @param _width    광고 넓이
	 * @param _height   광고 높이
	 * @param _label    광고 라벨
	 */
	public AdInfo(String _adId, int _width, int _height, String _label) {
		adId = _adId;
		width = _width;
		height = _height;
		label = _label;
		// clickable is false unless the five-argument constructor sets it.
		clickable = false;
	}

	/**
	 * 생성자
	 *
	 * @param _adId      광고 아이디
	 * @param _width     광고 넓이
	 * @param _height    광고 높이
	 * @param _label     광고 라벨
	 * @param _clickable 링크 클릭여부
	 */
	public AdInfo(String _adId, int _width, int _height, String _label, boolean _clickable) {
		adId = _adId;
		width = _width;
		height = _height;
		label = _label;
		clickable = _clickable;
	}
}
