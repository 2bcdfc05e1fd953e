/*
 * Application subclass that prepares preferences, theme, home layout, side menu and several
 * analytics, ad, login and linking SDKs when the process starts, and keeps shared state for the
 * rest of the app in its companion object. Layout and menu JSON are parsed with Gson into mainTab
 * and lnbMenu, and the layout may replace the site domain that setChartbeatView later compares
 * page ids against. The companion helpers depend on onCreate having run first, because prefs,
 * mainTab, lnbMenu and firebaseAnalytics are only assigned there or during the loads it triggers.
 */
package com.pelvimex.android

import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import app.analytics.PageTitleHelper
import app.article.ArticleJsonData
import app.article.BannerJsonData
import app.article.model.AudioItem
import app.article.model.LiveBlogEntry
import app.article.model.LnbMenu
import app.article.model.MainTab
import app.article.model.Menu2
import app.article.model.MostRead
import app.article.model.PageData
import app.content.Children as SectionNode
import app.util.AppPreferences
import app.util.CommonUtils
import app.util.DebugLog
import app.util.AppUrls as SiteUrls
import app.util.StreamUtils
import app.util.ThemeManager
import com.bumptech.glide.Glide
import com.chartbeat.androidsdk.Tracker
import com.pelvimex.android.view.audio.AudioService
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.kakao.sdk.common.KakaoSdk
import com.cyratra.android.TBLPublisherInfo
import com.cyratra.android.Taboola
import io.branch.referral.Branch
import java.io.File
import java.io.FileInputStream
import java.net.CookieManager
import com.google.android.gms.ads.MobileAds
import unnamed.GoogleAnalyticsTracker

@Suppress("DEPRECATION")
class CApplication : MultiDexApplication() {
    /**
     * Runs at construction, before onCreate, so instance is set before any companion helper that
     * reads it is reached.
     */
    init {
        instance = this
    }

    /**
     * Stored menu JSON from preferences wins over the bundled raw default; an empty stored string
     * selects the default, and prefs must already be set by onCreate.
     */
    fun loadLnbMenu() {
        lnbMenu = if (prefs!!.lnbJson.isEmpty()) {
            // default menu
            Gson().fromJson(StreamUtils.inputStreamToString(resources.openRawResource(R.raw.lnb)), LnbMenu::class.java)
        } else {
            Gson().fromJson(prefs!!.lnbJson, LnbMenu::class.java)
        }
    }

    /**
     * The layout is read from layout.json in the app base directory; a missing file or a
     * JsonSyntaxException falls back to the bundled layout.
     */
    fun loadMainTab() {
        val layout = File(CommonUtils.getBaseDirectory(this) + "/layout.json")
        if (layout.exists()) {
            try {
                val mainJson = StreamUtils.inputStreamToString(FileInputStream(layout))
                mainTab = Gson().fromJson(mainJson, MainTab::class.java)
                // isdefault records where the layout came from: false here for the file copy, true
                // in loadDefaultMainTab.
                mainTab.isdefault = false
            } catch (e: JsonSyntaxException) {
                loadDefaultMainTab()
            }
        } else {
            loadDefaultMainTab()
        }

        // A non-empty domain in the loaded layout overwrites the shared site domain, which
        // setChartbeatView uses to spot the home page.
        val domain = mainTab.domain
        if (!domain.isNullOrEmpty()) {
            SiteUrls.CHOSUN_DOMAIN = domain
        }
    }

    fun loadDefaultMainTab() {
        val mainJson = StreamUtils.inputStreamToString(resources.openRawResource(R.raw.main))
        mainTab = Gson().fromJson(mainJson, MainTab::class.java)
        mainTab.isdefault = true
    }

    /**
     * prefs is created first because the dark mode checks and loadLnbMenu dereference it with !!.
     */
    override fun onCreate() {
        super.onCreate()

        // Preference 설정 (전 페이지 공통)
        prefs = AppPreferences(instance)

        // 시스템 다크모드 동기화
        if (!prefs!!.syncSystemDarkmode) {
            ThemeManager.syncToSystemDarkmode(this)
        }

        // app_home, ui 구성
        loadMainTab()
        // lnb 메뉴
        loadLnbMenu()
        // 다크모드
        if (!CommonUtils.isTablet(this)) {
            // The saved dark mode setting is applied only on devices that are not tablets.
            ThemeManager.changeTheme(prefs!!.settingDarkmode)
        }

        // chartbeat
        Tracker.setupTracker("CHARTBEAT_ACCOUNT_ID", "news.example", instance)

        // firebase initialize
        firebaseAnalytics = Firebase.analytics

        // 초기화 완료 상태는 사용하지 않음
        MobileAds.initialize(this) { }

        Taboola.init(TBLPublisherInfo("your-publisher-name"));

        // kakao sdk
        KakaoSdk.init(this, getString(R.string.kakao_app_key))

        // branch
        Branch.getAutoInstance(this)
    }

    /**
     * Process-wide state shared by screens, analytics helpers and the audio player; lateinit
     * members throw if read before being assigned.
     */
    companion object {
        @JvmField val TAG = CApplication::class.java.simpleName
        var prefs: AppPreferences? = null

        lateinit var allChildren: List<SectionNode>
        var currentSectionIdx = 0
        lateinit var currentChildren: SectionNode
        /**
         * Lets callers test whether currentChildren has been assigned, since reading an unassigned
         * lateinit property throws.
         */
        val currentChildrenInit: Boolean get() = this::currentChildren.isInitialized
        lateinit var currentSectionCode: String
        var separatorBlack = false
        var chainHeading = false

        /* 기사 및 리스트 구분 */
        var childrenType: String? = null
        var beforeChildrenType: String? = null
        var adId = 0
        var bannerData: BannerJsonData? = null
        internal lateinit var instance: CApplication
        var mAudioTabCheck = false
        /* private 계정 */
        var isLogin = false
        var nickName: String? = null

        var isCheckSubscribe = false

        lateinit var lnbMenu: LnbMenu

        var uuid: String? = null
        /** Config  */
        lateinit var mainTab: MainTab
        var memberCode = 0
        var successMemberCode = true
        var trackId: String? = null
        /* google Firebase Analytics*/
        private lateinit var firebaseAnalytics: FirebaseAnalytics

        /**
         * Set only through setContext; the context getter returns null until then.
         */
        var mContext: Context? = null

        val context: Context?
            get() = mContext

        fun setContext(context: Context) {
            mContext = context
        }

        /**
         * One cookie manager shared by every caller in the process.
         */
        val cookieManager = CookieManager()
        var mService: AudioService? = null
        var mAudioItem: AudioItem? = null
        var mArticleAudioMetaId: String? = ""
        /* GoogleAnalyticsTracker */
        var mGoogleAnalytics: GoogleAnalyticsTracker? = null
        var mPreviousPage = ""
        /* 30분 정각 갱신 위젯 */
        var mWidgetChildrenRefresh = ArrayList<LiveBlogEntry>()
        /* 급상승 섹션 기사 리스트 */
        var mMostReadNewsMap = HashMap<String, MostRead>()

        fun applicationContext(): Context = instance!!.applicationContext

        /**
         * Searches menu groups from last to first, because the iterator is first run to the end
         * and then stepped backward; the first match in that order is returned. Example: if code
         * "news" sits in groups 0 and 2, the entry from group 2 is returned; no match gives null.
         */
        fun getLnbMenu(code: String): Menu2? {
            val menus = lnbMenu.menus
            val listIterator = menus.listIterator()
            while (listIterator.hasNext()) {
                listIterator.next()
            }
            while (listIterator.hasPrevious()) {
                // previousIndex is the index that previous() would return next, so the group is
                // scanned before the iterator steps back past it.
                for (menu2 in menus[listIterator.previousIndex()]) {
                    if (!menu2.code.isNullOrEmpty() && menu2.code == code) {
                        return menu2
                    }
                }
                listIterator.previous()
            }
            return null
        }


        /**
         * The tracker is created once; later calls do nothing, so the context from the first call
         * is the one kept.
         */
        fun setAdMightyHive(context: Context) {
            if (mGoogleAnalytics == null) {
                mGoogleAnalytics = GoogleAnalyticsTracker(context, "GA_TRACKING_ID")
                mGoogleAnalytics!!.setInitData()
            }
        }

        fun setArticleCustomDimension(articleData: ArticleJsonData) {
            var category = ""
            var firstLevelCategory = ""

            mGoogleAnalytics?.setHitCustomDimension(19, articleData.id)
            val canonicalUrl = articleData.canonicalUrl
            if (canonicalUrl != null && !canonicalUrl.isBlank()) {
                // Example: "/national/politics/story/" splits into "", "national", "politics",
                // ..., so category becomes "/national/politics/" and the first level "/national".
                // Fewer than three parts leaves both empty.
                val spl = canonicalUrl.split("/")
                if (spl.size > 2) {
                    category = "/" + spl[1] + "/" + spl[2] + "/"
                    firstLevelCategory = "/" + spl[1]
                }
            }
            mGoogleAnalytics?.setHitCustomDimension(20, category)
            mGoogleAnalytics?.setHitCustomDimension(21, firstLevelCategory)
            // Leading null or blank tags are skipped until one has text; every later tag is
            // appended after ", " without that check. Example: tags "", "a", "b" give "a, b".
            var taggtext = ""
            val list = articleData.taxonomy?.tags
            if (list != null && list.isNotEmpty()) {
                for (tags in list) {
                    if (taggtext.isEmpty()) {
                        val text = tags.text
                        if (text != null && !text.isBlank()) {
                            taggtext = text
                        }
                    } else {
                        taggtext = taggtext + ", " + tags.text
                    }
                }
            }
            mGoogleAnalytics?.setHitCustomDimension(22, taggtext)
            mGoogleAnalytics?.setHitCustomDimension(23, "korea")
            mGoogleAnalytics?.setHitCustomDimension(24, "examplenews")
            mGoogleAnalytics?.setHitCustomDimension(25, articleData.canonicalUrl)
            mGoogleAnalytics?.setHitCustomDimension(26, articleData.firstPublishDate)
            mGoogleAnalytics?.setHitCustomDimension(27, articleData.lastUpdatedDate)
            // Bylines are joined the same way as tags: the first non-blank original byline starts
            // the string and each later credit's byline is appended after ", ".
            var byLine: String? = ""
            val by = articleData.credits.by
            if (by != null && by.isNotEmpty()) {
                for (credits in by) {
                    val bylineOri = credits.additionalProperties?.original?.byline
                    if (byLine.isNullOrEmpty()) {
                        if (bylineOri != null && !bylineOri.isBlank() && credits.additionalProperties != null) {
                            byLine = bylineOri
                        }
                    } else {
                        byLine = byLine + ", " + bylineOri
                    }
                }
            }
            mGoogleAnalytics?.setHitCustomDimension(28, byLine)
            // Dimension 30 is sent only when a mobile headline exists; the other dimensions are
            // sent even when empty.
            if (articleData.headlines?.mobile != null) {
                mGoogleAnalytics?.setHitCustomDimension(30, articleData.headlines?.mobile)
            }
        }

        /**
         * Strips the outputType query suffixes so that every variant of a page reports one id,
         * stores it in trackId, then picks the title by page type.
         */
        fun setChartbeatView(context: Context,
                             viewId: String,
                             viewTitle: String,
                             section: String = "",
                             author: String = "",
                             pageType: String? = null) {
            var cleanId = viewId

            // Example: "/politics?outputType=json" becomes "/politics".
            cleanId = cleanId.replace("?outputType=native", "")
            cleanId = cleanId.replace("?outputType=appNative", "")
            cleanId = cleanId.replace("?outputType=json", "")
            trackId = cleanId

            var hlText = ""
            // Home page id gets a fixed title; null or empty pageType and unknown types get the
            // newspaper suffix, "section" adds " 뉴스" before it, and "article" sends the title
            // unchanged.
            if (trackId == SiteUrls.CHOSUN_DOMAIN) {
                hlText = "예시신문 - 1등 디지털뉴스";

            } else if (pageType.isNullOrEmpty()) {
                hlText = viewTitle + " - 예시신문";
            } else if (pageType.isNotEmpty() && pageType == "section") {
                hlText = viewTitle + " 뉴스 - 예시신문";
            } else if (pageType.isNotEmpty() && pageType == "article") {
                hlText = viewTitle
            } else {
                hlText = viewTitle + " - 예시신문";
            }

            Tracker.trackView(context, trackId, hlText);
            // Domain, subdomain and zones are reset to empty on every view; the section and
            // authors come from the caller.
            Tracker.setDomain("")
            Tracker.setSubdomain("")
            Tracker.setSections(section) // 기사 섹션
            Tracker.setAuthors(author) // 기자명
            Tracker.setZones("")

            // 로그인 처리
            if (!isLogin) {
                // Only an anonymous user is marked; nothing is sent for a logged-in user.
                Tracker.setUserAnonymous()
            }
        }

        /**
         * Does nothing when setAdMightyHive has not created the tracker yet.
         */
        fun setDefaultCustomDimension(hitTimestamp: String, previousPage: String) {
            mGoogleAnalytics?.setHitCustomDimension(14, hitTimestamp)
            mGoogleAnalytics?.setHitCustomDimension(16, "app")
            mGoogleAnalytics?.setHitCustomDimension(17, previousPage)
        }

        /**
         * An empty map logs nothing; the Firebase instance is fetched here rather than taken from
         * the firebaseAnalytics field.
         */
        fun setFAEvent(eventName: String, map: Map<String, String>) {
            if (instance != null) {
                val data = Bundle()

                if (map.isNotEmpty()) {
                    for ((key, value) in map) {
                        data.putString(key, value)
                    }

                    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(instance)
                    firebaseAnalytics.logEvent(eventName, data)
                }
            }
        }

        // Pageview
        // Firebase analytics
        fun setFAScreenView(pageName: String, pageUrl: String? = null, pageCategory: String? = null) {
            // The resolved url may be null, in which case page_location and screen_class are left
            // out; the same title fills both page_title and the screen name.
            val url = PageTitleHelper.getPageURL(pageUrl)
            val title = PageTitleHelper.getPageTitle(url, pageName, pageCategory)

            val data = Bundle()
            data.putString("page_title", title)
            data.putString(FirebaseAnalytics.Param.SCREEN_NAME, title)

            if (url != null) {
                data.putString("page_location", url)
                data.putString("screen_class", url) // custom Dimension 용 param
            }
            DebugLog.e("devuser", "fa screenview $title / $url")
            // Uses the lateinit firebaseAnalytics field, so onCreate must have run first.
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, data)
        }

        /**
         * Sends "dl" (url, when resolved) and "dt" (title) only if the tracker has been created.
         */
        fun setMightHivePageView(pageName: String, pageUrl: String, pageCategory: String? = null) {
            val paramMap = HashMap<String, String>()

            val url = PageTitleHelper.getPageURL(pageUrl)
            if (url != null) {
                paramMap["dl"] = url
            }

            val title = PageTitleHelper.getPageTitle(url, pageName, pageCategory)
            paramMap["dt"] = title
            if (mGoogleAnalytics != null) {
                mGoogleAnalytics?.screenThread(paramMap)
            }
        }

        /**
         * Passes the caller's bundle through unchanged; like setFAScreenView it requires onCreate
         * to have set firebaseAnalytics.
         */
        fun ga4ClickEvent(eventName: String, params: Bundle) {
            firebaseAnalytics.logEvent(eventName, params)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Drops Glide's in-memory image cache when the system reports low memory.
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Lets Glide shrink its memory cache in proportion to the trim level the system passes in.
        Glide.get(this).trimMemory(level)
    }

    /**
     * Reloads the layout, which also reapplies any domain it carries.
     */
    fun setDefaultTabInfo(callback: () -> Unit) {
        loadMainTab()
    }

    /**
     * Shared state for the PDF edition screens, held in static fields for the life of the process.
     */
    class PdfDateState {
        companion object {
            const val PDF_SELECTED_PAST_DATE = "PDF_SELECTED_PAST_DATE"
            var tpCount = 0
            var list: ArrayList<PageData>? = ArrayList()
            var date = ""
            var allDate = ""
        }
    }
}
