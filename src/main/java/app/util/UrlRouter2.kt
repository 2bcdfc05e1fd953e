package app.util

import android.content.Context
import com.pelvimex.android.CApplication
import java.net.MalformedURLException
import java.net.URL
import java.util.regex.Pattern

/**
 * Routes a link to one of the type strings in the companion object. Branch order decides ties, so
 * moving a check changes results.
 */
open class UrlRouter2(mContext: Context) {
    open val mContext: Context = mContext

    //Url Type
    private fun isArticleUrl(url: String): Boolean {
        // The last path segment, with ".html" and anything after it removed, must be exactly 13
        // digits. For example ".../1234567890123.html" is true. A trailing slash leaves an empty
        // segment, which gives false.
        val _url = url.substring(url.lastIndexOf("/") + 1)
        return Pattern.matches("\\d{13}", _url.substringBefore(".html"))
    }

    //AppendParameter
    open fun addOutputType(url: String): String {
        // A URL that already carries outputType=native is returned unchanged, so calling this
        // twice never appends the parameter twice.
        return if (url.contains("outputType=native")) {
            url
        } else {
            when {
                url.endsWith("/") -> {
                    when {
                        url.contains("?") -> {
                            // The trailing slash is dropped before the parameter is added to the
                            // existing query: "a?b=1/" becomes "a?b=1&outputType=native".
                            url.substringBeforeLast("/") + "&outputType=native"
                        }
                        else -> {
                            "$url?outputType=native"
                        }
                    }
                }
                else -> {
                    when {
                        url.contains("?") -> {
                            "$url&outputType=native"
                        }
                        // Article URLs get the query straight after the file name; other paths get
                        // "/?outputType=native", so "x" becomes "x/?outputType=native".
                        isArticleUrl(url) -> {
                            "$url?outputType=native"
                        }
                        else -> {
                            "$url/?outputType=native"
                        }
                    }
                }
            }
        }
    }

    open fun changeUrlToJsonUrl(url: String): String {
        var urls: String = url
        // This reads the current CHOSUN_DOMAIN, so the result is a relative path. For example
        // ".../politics/?outputType=native" becomes "politics/?outputType=json".
        urls = urls.replace(
            AppUrls.CHOSUN_DOMAIN,
            ""
        ) //web dev url 상단 domain 제거
        return urls.replace("outputType=native", "outputType=json")
            .replace("outputType=lite", "outputType=json")
    }

    // 기사 or 기타 URL 판단
    open fun checkRedirect(url: String): Boolean {
        // Returns true only when a query exists, the URL is not an article, and the character
        // before "?" is not "/". So ".../section?x=1" gives true and ".../section/?x=1" gives
        // false.
        if (url.contains("?")) {  //파라미터가 붙은 링크들중에
            if (isArticleUrl(url)) // articleUrl은 리다이렉트 불가
                return false
            val index = url.indexOf("?")  //?의 위치르 찾아서
            // The index > 0 check keeps substring(index-1, index) in range when the URL starts
            // with "?".
            if (index > 0) {
                val forwardStr = url.substring(index-1, index)  //앞에 글짜가 무엇인지 본다
                if (forwardStr.length == 0 || forwardStr == "/") //메인 URL은 언급 안함. 나머지는 리다이렉트
                    return false
                return true     //리다이렉트
            }
        }
        return false
    }

    //바로 url 이 androidType 인지 검사
    open fun checkUrl(url: String): String {

        if (url.contains(AppUrls.CHOSUN_DOMAIN) || url.contains(
                AppUrls.SANDBOX_DOMAIN
            )
        ) {
            // "/signin/" is tested before "/subscribe/", so AppUrls.LOGIN_URL on the domain gives
            // LOGIN_TYPE, not MEMBERSHIP_TYPE.
            return if (url.contains("/signin/")) { // 멤버십  로그인 링크
                LOGIN_TYPE // app 통합로그인 호출
            } else if (url.contains("/auth/")) { // 멤버십 관련 링크 ==> App 통합로그인
                ACTIVITY_TYPE // app 통합로그인 호출
            } else if (url.contains("/mypage/")) { // 멤버십 My 페이지 링크 ==> App 통합로그인
                ACTIVITY_TYPE
            }else if (url.endsWith("newsdaily.example/")) {  //메인 페이지 링크는 홈으로 이동 시킨다.
                HOME_MOVE_TYPE         //HomeMove
            } else if (url.contains("/newsq/")) {         //실시간 기사
                LIVEBLOGGING_ARTICLE_TYPE       //실시간 기사
            } else if (url.contains("/subscribe/")) { //멤버십 페이지 링크 (회원만 들어갈 수 있는 페이지)
                MEMBERSHIP_TYPE
            } else if(url.contains("/members-event/")) { //멤버십 회원 이벤트
                WEBVIEW_LAYER_TYPE
            } else if (url.contains("/comments/")) {
                WEBVIEW_LAYER_TYPE
            } else if (url == AppUrls.FOREIGN_ENGLISH) { // 영문사이트
                OPEN_OTHER_APP_TYPE //외부 URL
            } else if (url.contains("/english/")) {
                WEBVIEW_LAYER_TYPE
            } else {
                CHECK_ARTICLE_TYPE // 일반 기사
            }
        } else if (url.contains("mailto:")) {
            return MAIL_TO
        } else if (url.contains("https://archive.newsdaily.example/pdf/i_service/read_pdf_s.jsp")) {
            return BROWSER_TYPE
        } else if (url.contains("https://link.newsdaily.example/")) {
            return DEEPLINK_TYPE
        } else if (url.startsWith("https://appleid.apple.com/auth")
            || url.startsWith("https://kauth.kakao.com/oauth")
            || url.startsWith("https://nid.naver.com/oauth") || url.startsWith(
                "https://accounts.google.com/gsi"
            )
        ) {             //SNS 로그인 주소는 외부 URL로 나가도록 처리
            return ACTIVITY_TYPE
        } else if (url.contains("newsdaily.example/") || url.contains("newsdaily.example%2F")) {     //자사 관련 URL ==> 해당 URL 은 android 의 앱 또는 웹구조를 가짐
            return if (url.contains("dable.io/")) {                 //AD URL
                AD_TYPE             //AD URL
            } else if (url.contains("audio.newsdaily.example/app.html")) { //오디오 URL
                AUDIO_TYPE          //오디오 URL
            } else if (url.contains("https://archive.newsdaily.example/pdf/i_service/index_s.jsp")) { //종이신문URL
                PAPER_TYPE          //종이신문URL
            } else if (url == AppUrls.FOREIGN_CHINA) { // 중국 url
                ACTIVITY_TYPE
            } else {
                WEBVIEW_LAYER_TYPE    //일반 자사 URL
            }
        } else if (url.contains("market://")) {
            return MARKET_TYPE
        } else {
            // For foreign hosts, a subdomain other than www stays in the web view layer, and
            // anything else becomes ACTIVITY_TYPE.
            return if (hasSubdomainUrl(url)) {  //URL 이 자사 URL 아니면, 혼자 앱 실행 가능한 URL 이냐 아니냐를 판단.
                WEBVIEW_LAYER_TYPE
            } else {
                ACTIVITY_TYPE
            }
        }
    }

    fun hasSubdomainUrl(paramUrl: String): Boolean {
        try {
            val parts = URL(paramUrl).host.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.size > 2) {
                return if (parts[0] != "www") {
                    true
                } else {
                    false
                }
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        return false
    }

    //웹 탭에서 직접 url 호출을 하는 경우 맞는 탭이 있는지 찾아서 이동
    fun isTabMatchingURL(url: String): Pair<Boolean, Int> {
        var tabIndex = 0
        var ret = false
        // This requires CApplication.mainTab to be set, because !! throws otherwise. Every tab
        // from index 1 on must have at least one sub tab.
        with(CApplication.mainTab!!) {
            if (tabs.size > 1) { // 홈탭 skip 하기 위해 1부터 시작
                for (i in 1 until tabs.size) {
                    val subUrl = tabs.get(i).subTabs.get(0).subUrl
                    if (subUrl == null || subUrl.isNullOrBlank()) continue
                    // This is an exact string match, so a trailing slash or a query difference
                    // means no match. When nothing matches, the result is (false, 0).
                    if (url.compareTo(subUrl) == 0) {
                        tabIndex = i
                        ret = true
                        break
                    }
                }
            }
        }
        return Pair(ret, tabIndex)
    }

    companion object {
        val TAG: String = UrlRouter2::class.java.simpleName
        const val ACTIVITY_TYPE: String = "ACTIVITY_TYPE"                               //일반 전체 url
        const val BROWSER_TYPE: String = "BROWSER_TYPE"                             //브라우저로 이동 일반 액티비티가 처리가 안되는 경우 (PDF 다운로드 관련)
        const val DEEPLINK_TYPE: String = "DEEPLINK_TYPE"                               //DeepLink URL 경우
        const val WEBVIEW_LAYER_TYPE: String = "WEBVIEW_LAYER_TYPE"                     //액티비티 하위의 웹뷰를 이동시킬 경우.
        const val HOME_MOVE_TYPE: String = "HOME_MOVE_TYPE" //HomeMove
        const val CHECK_ARTICLE_TYPE: String = "CHECK_ARTICLE_TYPE"                     //해당 URL에 대해서 Article 형태로 구분 다른 URL등은 따로 액션 처리 없음
        const val MARKET_TYPE: String = "MARKET_TYPE"                               //플레이스토어 다운로드 URL
        const val OPEN_OTHER_APP_TYPE: String = "OPEN_OTHER_APP_TYPE" //외부 URL

        //실시간
        const val LIVEBLOGGING_ARTICLE_TYPE: String = "LIVE_ARTICLE_TYPE"

        //로그인 유도
        const val LOGIN_TYPE: String = "LOGIN_TYPE"                                     //App 통합로그인 페이지 호출
        const val AD_TYPE: String = "AD_TYPE"                                           //광고
        const val AUDIO_TYPE: String = "AUDIO_TYPE"                                     //오디오 URL
        const val PAPER_TYPE: String = "PAPER_TYPE"

        //멤버십
        const val MEMBERSHIP_TYPE: String = "MEMBERSHIP_TYPE"                           //멤버십 목록

        //이메일
        const val MAIL_TO: String = "MAIL_TO"

        const val WINDOW_OPEN: String = "WINDOW_OPEN"
    }
}
