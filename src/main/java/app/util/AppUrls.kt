/*
 * Holds the app's endpoint strings in a companion object, so they are read as AppUrls.NAME without
 * an instance. Most entries are compile-time constants. Only CHOSUN_DOMAIN and SANDBOX_DOMAIN are
 * vars, and UrlRouter2 reads both on each call, so reassigning them changes which links checkUrl
 * treats as the site's own. Some values are full URLs, while LOGIN_URL, MEMBERSHIP_MYPAGE_URL and
 * COMMENTS100 are relative paths that must be joined to a base before use.
 */
package app.util

class AppUrls {
    companion object {

        var CHOSUN_DOMAIN: String = "https://www.newsdaily.example/"
            get() = field
            set(value) {
                field = value
            }

        const val APPEVENT_URL = "https://event.newsdaily.example/app"
        const val APPVERSION_URL = "https://news.newsdaily.example/smart/apps/apps_version.xml"
        const val AUDIO_URL = "https://audio.newsdaily.example/"
        const val BASE_IMAGE_URL = "https://image.newsdaily.example/app/conf/"
        const val BASE_URL = "https://msvr.newsdaily.example/"
        const val BIGCARE_URL = "https://bigcare-api.newsdaily.example"
        const val BIZ_DOMAIN = "https://biz.newsdaily.example/"
        /**
         * A relative segment with a trailing slash, meant to be appended to a base URL.
         */
        const val COMMENTS100 = "comments/"
        const val COMMENT_CNT_URL = "https://m100.newsdaily.example/svc/guest/m/"


        const val DEEP_LINK_URL = "https://link.newsdaily.example/"


        const val EVENT_POPUP_URL = "https://msvr.newsdaily.example/event/"

        const val FOREIGN_CHINA = "https://cnnews.newsdaily.example/"
        const val FOREIGN_ENGLISH = "https://www.newsdaily.example/english/"
        const val FOREIGN_JAPAN = "https://www.newsdaily-online.example/m/"
        const val FREESUBSCRIPTION_URL =
            "http://members.newsdaily.example/service/supp/mobile/pr_supp_onefree.jsp?campid=202003002E&campcmpycd=A00030"


        const val IMAUTH_URL = "https://pcc.siren24.com/"
        const val IOS_MARKET_URL = "https://apps.apple.com/kr/app/newsdaily/id000000000"
        /**
         * Ends with 'contid=', so a content id is appended directly after it.
         */
        const val IREADER_URL = "http://ireader.newsdaily.example/news/newloadcontent.jsp?contid="
        const val LOGIN_PRIVACY_RULE = "http://members.newsdaily.example/cms_user/privacy/web/index.jsp"


        const val LOGIN_TERMS_OF_SERVICE = "http://members.newsdaily.example/cms_user/term/index.jsp"
        /**
         * Already carries outputType=native, so once joined to a base, UrlRouter2.addOutputType
         * returns it unchanged.
         */
        const val LOGIN_URL = "subscribe/signin/?outputType=native"

        const val MARKET_URL = "market://details?id=com.example.newsdaily"

        const val MEMBERSHIP_API_URL = "https://api-newsdaily-prod.cdn.arcpublishing.example/identity/public/v1/"
        const val MEMBERSHIP_MYPAGE_URL = "mypage/profile/?outputType=native"
        const val MOSTREAD_URL = "https://www.newsdaily.example/most-read/"

        const val MYPAGE_CERTIFI_URL = "https://membership.newsdaily.example/login/arc/arc_pcc_check.jsp"
        const val MYPAGE_SUBSCRIPTION_URL = "https://members.newsdaily.example/arc/user_help/arc_user_help_rdrmapping.jsp"
        const val PDF_PAST_DATE_SERVER_URL = "https://ireader.newsdaily.example/data/report/newspaper-date.json"
        /**
         * Ends with '?', so query parameters are appended directly.
         */
        const val PDF_REDOWNLOAD = "https://archive.newsdaily.example/pdf/i_get/mresendcon.jsp?"
        const val PDF_SERVER_URL = "http://nrimg.newsdaily.example/data/site/data/pdf_dir/"
        const val PDF_TEST =
            "https://ireader.newsdaily.example/news/newloadcontent.jsp?contid=PDF&contDate=20120420"

        const val PRODUCT_LANDING_URL = "https://membership.newsdaily.example/login/oauth/arc_landing_at.jsp"
        const val SERVER_API_URL = "https://api-gateway.newsdaily.example/"
        const val STOCK_SLIDE_URL = "https://www.newsdaily.example/webview-ticker/?outputType=native"

        /**
         * Also ends with '?' for parameters that are appended directly.
         */
        const val SUBSCRIPTION_CERTIFI_URL =
            "https://membership.newsdaily.example/login/arc/rdrid_mobile_arc.jsp?"
        /**
         * Has no scheme, unlike SUBSCRIPTION_URL, which is the same host and path with payment and
         * contract parameters added.
         */
        const val SUBSCRIPTION_CHECK_URL = "members.newsdaily.example/servlet/service/supp/8000"
        const val SUBSCRIPTION_URL = "https://members.newsdaily.example/servlet/service/supp/8000?payment=Y&contract=Y"
        const val TEST_SERVER_URL = "http://msvr2.newsdaily.example/test/"
        const val TOPPAGE_URL = "http://api.chartbeat.com/"

        const val WEB_MARKET_URL = "https://play.google.com/store/apps/details?id=com.example.newsdaily"

        /**
         * checkUrl routes URLs containing either this or CHOSUN_DOMAIN the same way, but
         * changeUrlToJsonUrl strips only CHOSUN_DOMAIN, so sandbox links keep their host.
         */
        var SANDBOX_DOMAIN: String = "https://sandbox.newsdaily.example/"
            get() = field
            set(value) {
                field = value
            }
    }
}
