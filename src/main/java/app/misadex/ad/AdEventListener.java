package app.misadex.ad;

import org.json.JSONObject;

/**
 * 광고 요청에 대한 콜백 함수 구현을 위한 인터페이스
 *
 */
public interface AdEventListener {
	
	/**
	 * 요청한 광고가 수신된 경우
	 */
	public void onAdReceived(JSONObject ad) ;
	
	/**
	 * 요청한 광고가 이미 캐싱된 경우
	 */
	public void onAdCached(JSONObject inventory) ;
	
	/**
	 * 광고 요청시 에러가 발생한 경우
     *
	 * @param code	에러 코드
	 */
	public void onError(int code) ;
	
	/**
	 * 현재 서비스 가능한 광고가 없는 경우
	 */
	public void onNoAd() ;
	
	
	/**
	 * 광고 배열의 총 수
	 */
	public void onAdCountReceived(int adCount) ;

}
