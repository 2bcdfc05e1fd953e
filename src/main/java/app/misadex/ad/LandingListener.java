package app.misadex.ad;

/**
 * 매체사 인터페이스
 *
 */
public interface LandingListener {
	
	/**
	 * 광고 소재를 눌러 랜딩 페이지를 로드하기 전에 콜백되는 함수
	 * @param url 로드할 랜딩 페이지의 URL
	 */
	public void onLanding(String url) ;

}
