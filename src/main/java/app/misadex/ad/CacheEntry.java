package app.misadex.ad;

import app.data.AdItem;

import java.util.Date;

/**
 * 네트워크 요청 데이터, 캐쉬, 실패/성공 정보 담는 객체
 *
 */
public final class CacheEntry {

	/**
	 * Timeout and expiry are seconds; putResponse fills the rest.
	 */
	public boolean failed = false;

	public int resultCode = 0;

	public int retryIndex = 0;

	public int timeoutSeconds = 60;

	public int expirySeconds = 60;

	public Date startTime;

	public AdItem ad = null;
}
