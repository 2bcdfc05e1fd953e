package ads;

import org.json.JSONObject;

public interface AdListener
{
    /**
     * 서버 데이터 성공 수신 시 호출
     * */
    void onAdReceived(JSONObject data);

    /**
     * 여러가지 경우에 다른 status
     * 0 : SDK 정상 초기화 되지 않음
     * 200 : Http 성공적 수신
     * 100 : Exception on try~catch
     * 300 : Http 통신 실패
     * 400 : Http 데이터 파싱 실패
     * 201 : 유효시간 이내 중복 HTTP 수신 요청 거부
     * */
    void onStatus(int status);
}
