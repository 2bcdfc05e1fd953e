/*
 * Shows one news article: the activity reads an ArticleItem from the intent, loads that article's
 * JSON from a per-article cache file or downloads it, maps it, and hands it to
 * ArticleViewController to build the top, content and bottom areas inside container. After each
 * load it fills in the ad banners, sends analytics, builds a short share link and fetches the
 * comment count, while the options menu wires comment scrolling, text size, sharing, audio
 * playback and bookmarking. Fields such as url, shareUrl, articleTitle and quickLink are shared
 * state that the intent seeds and applyArticleData fills when still empty, so share and tracking
 * calls use whatever has been set by the time they run. Lifecycle callbacks pause, resume and
 * destroy the banners and the audio player.
 */
package com.pelvimex.android.view

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.GA4Manager
import app.article.ArticleJsonData
import app.article.api.ArticleLayoutHolder
import app.article.api.ArticleViewController
import app.article.model.ArticleItem
import app.article.model.Article2 as ArticleNativeData
import app.article.model.CommentCount
import app.article2.ArticleBottomView
import app.article2.ArticleContentView
import app.article2.ArticleTopView
import app.binding.ActivityArticleBinding
import app.download.DataDownload
import app.download.RetrofitClient
import app.textcopy.ArticleMapper
import app.ui.BaseBindingActivity
import app.util.AppUrls
import app.util.DateUtils
import app.util.DebugLog
import app.util.CommonUtils as DeviceUtils
import app.util.NetworkStatus
import app.util.StreamUtils
import dorbetec.ArticleListeningPlayer
import com.chartbeat.androidsdk.Tracker
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.kakao.sdk.common.util.KakaoCustomTabsClient
import com.kakao.sdk.link.LinkClient
import com.kakao.sdk.link.WebSharerClient
import com.kakao.sdk.link.model.LinkResult
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Holds one article's state for its whole lifetime; a pull-to-refresh reloads into the same
 * instance and the same fields rather than starting a new screen.
 */
class ArticleActivity : BaseBindingActivity<ActivityArticleBinding>() {

    companion object {
        val TAG: String = ArticleActivity::class.java.simpleName
    }

    /**
     * The five body and page banners are looked up in setupAds; the lifecycle methods act on the
     * banners only once all five of those are non-null.
     */
    var mPublisherAdViewTop: AdManagerAdView? = null
    var mPublisherAdViewMiddle: AdManagerAdView? = null
    var mPublisherAdViewBottom: AdManagerAdView? = null
    var mPublisherAdViewBodyTop: AdManagerAdView? = null
    var mPublisherAdViewBodyMiddle: AdManagerAdView? = null
    var mPublisherAdViewBodyBottom: AdManagerAdView? = null

    /**
     * Stays null until onCreateOptionsMenu runs; requestCommentCount uses that to choose between
     * setting the text directly and rebuilding the menu.
     */
    var mCommentCnt: TextView? = null                                     /*댓글 갯수*/
    var mCommentArea: MenuItem? = null
    /**
     * Menu from the latest onCreateOptionsMenu; touch handling and bookmark code find action views
     * through it and skip their work while it is null.
     */
    var mMenu: Menu? = null

    var mArticleNativeData: ArticleNativeData? = null                            /*기사 데이터*/

    /**
     * Stays -1 until scrollChange measures the subscription banner; mReadCompleteFlag makes the
     * read_complete event fire at most once per activity instance.
     */
    var mReadCompleteLoc = -1                                                            /*read complete 체크 값*/
    var mReadCompleteFlag = false

    /**
     * Display string produced by DeviceUtils.changeCommentCntUnit; it starts as "0" and keeps its
     * last value when a response has no tot_article.
     */
    var m100Cnt = "0"                                                         /*모바일100 댓글 갯수*/

    lateinit var container: LinearLayout
    var mArticleMakeManager: ArticleViewController? = null
    /**
     * Intent extra "DATA"; when it is absent no article is requested, because onCreate calls
     * requestArticleData only with it present.
     */
    private var extraData: ArticleItem? = null                                   /*Bundle 데이터*/

    /**
     * Names the cache file, and is the id used for comments and audio whenever sourceId is empty.
     */
    private var articleId = ""                                                   /*기사 articleId*/
    private var sourceId = ""                                                   /*기사 sourceId*/

    private var website = ""                                                   /*스크랩용 데이터*/
    /**
     * Path relative to the domain constant; it may carry an outputType query, which
     * requestArticleData rewrites and the share URL code strips.
     */
    private var url = ""                                                         /*경로*/
    private var articleTitle = ""                                                /*제목*/
    private var author = ""                                                      /*작성자*/
    private var canonicalSection = ""                                            /*CanonicalSection*/
    /**
     * Distributor name; checkPoly shows the listen item only for two specific names, compared
     * ignoring case.
     */
    private var poly = ""                                                        /*폴리 가능 여부*/

    /**
     * Holds only the domain until onCreate or applyArticleData derives the article URL; ad
     * requests, the bottom view and link generation all read it.
     */
    private var shareUrl: String = AppUrls.CHOSUN_DOMAIN                    /*기사 공유 주소*/
    /**
     * Link handed to every share action; onCreate seeds it with shareUrl when intent data exists,
     * and the createDynamicLink callback later replaces it with the short link, or with shareUrl
     * again on error.
     */
    private lateinit var quickLink: String

    private lateinit var mArticleListening: ArticleListeningPlayer
    private var polyItem: MenuItem? = null                                               /*폴리 읽기*/
    /**
     * Read from prefs when the activity object is constructed, so prefs must already be non-null
     * then; values 0 to 4 match text_size_btn0 to text_size_btn4.
     */
    private var textSizeIdx = CApplication.prefs!!.settingArticleTextSizeIdx       /*텍스트 사이즈 버튼 배열 index*/

    private lateinit var textSizeViews: Array<ImageButton>

    private lateinit var mRefresh: SwipeRefreshLayout
    /**
     * Set by the refresh listener; once true, every later applyArticleData clears container before
     * building the layout again.
     */
    var mIsRefresh = false                                                                /*리프레쉬 여부*/

    private val context: Context = this
    var mArticleTop: ArticleTopView? = null
    var mArticleContent: ArticleContentView? = null
    var mArticleBottom: ArticleBottomView? = null
    /**
     * One holder shared by the top, content and bottom views and the controller; setupAds and the
     * scroll code read the ad areas and the scroll view from it.
     */
    var mContentData = ArticleLayoutHolder()
    var mAudioBroadcastReceiver: BroadcastReceiver? = null

    /**
     * Loads the article JSON from the per-article cache file named after articleId, downloading it
     * first when the file is missing or when forceRefresh is true (pull-to-refresh).
     */
    private fun requestArticleData(forceRefresh: Boolean = false) {
        // One cache file per articleId, so later opens of the same article read it without any
        // network call.
        val file = File(DeviceUtils.getArticleDirectory(CApplication.applicationContext()) + "/" + articleId + ".json")

        // Uses the non-short-circuit or; both operands are plain booleans, so the result is the
        // same as with ||.
        if (!file.exists() or forceRefresh) {
            // Example: url "news/1?outputType=native" becomes domain + "news/1?outputType=json",
            // and url "news/1" becomes domain + "news/1?outputType=json" as well.
            val downloadUrl = if (url.contains("outputType=native")) {
                AppUrls.CHOSUN_DOMAIN + url.replace("outputType=native", "outputType=json")
            } else {
                AppUrls.CHOSUN_DOMAIN + url + "?outputType=json"
            }

            DebugLog.e(TAG, "requestArticleData 기사Json 존재하지 않음 -> 다운로드 $downloadUrl")
            // The download runs on the IO dispatcher; every UI step after it is posted back with
            // launch(Dispatchers.Main) as a child coroutine of this scope.
            CoroutineScope(Dispatchers.IO).launch {
                val client = DataDownload(context)
                val success = client.fileDownloadResult(downloadUrl, file.toString())
                if (success) {
                    launch(Dispatchers.Main) { /*onSuccess*/
                        // The spinner is stopped before parsing, so even a parse failure on a
                        // refresh leaves it stopped.
                        if (forceRefresh) mRefresh.isRefreshing = false
                        try {
                            val jsonStr = StreamUtils.inputStreamToString(FileInputStream(file))
                            val gson = Gson()
                            // fromJson returns null for an empty file; then nothing is applied,
                            // but the comment menu is still updated.
                            gson.fromJson(jsonStr, ArticleJsonData::class.java).let { data ->
                                data?.let {
                                    applyArticleData(data)
                                }
                            }
                            // Comment handling comes after applyArticleData so mArticleNativeData
                            // is set for the hide check and for the pubdate sent with the count
                            // request.
                            updateCommentMenu()
                        } catch (e: JsonParseException) {
                            // A downloaded file that fails to parse is deleted, so the next open
                            // downloads the article again, and the failure is reported here.
                            file.delete()
                            Toast.makeText(context, "기사가 존재하지 않습니다.", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    launch(Dispatchers.Main) {/*onFail*/
                        Toast.makeText(context, "기사가 존재하지 않습니다.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else {
            DebugLog.e(TAG, "requestArticleData 기사Json 존재 -> 파싱")
            // The cached path runs synchronously on the calling thread, so when called from
            // onCreate the article is built before onCreate returns.
            try {
                val jsonStr = StreamUtils.inputStreamToString(FileInputStream(file))
                val gson = Gson()
                gson.fromJson(jsonStr, ArticleJsonData::class.java).let { data ->
                    data?.let {
                        applyArticleData(data)
                    }
                }
                updateCommentMenu()
            } catch (e: JsonParseException) {
                file.delete()
                // The bad file is gone, so this call takes the download branch; a broken cache
                // therefore causes at most one recursive call.
                requestArticleData()
            }
        }
    }

    private fun requestCommentCount() {
        // Counts are keyed by sourceId when present, else articleId, plus the pubdate formatted by
        // DeviceUtils.getPubDate, or an empty string before article data is loaded. Retrofit
        // queues the call and delivers the callbacks on the Android main thread.
        RetrofitClient("https://m100.news.example/svc/guest/m/").retrofitObject?.getCommentCnt(if (sourceId.isNotEmpty()) sourceId else articleId, mArticleNativeData?.pubdate?.let { DeviceUtils.getPubDate(it) } ?: "")?.apply {
            enqueue(object : Callback<CommentCount> {
                override fun onResponse(call: Call<CommentCount>, response: Response<CommentCount>) {
                    if (response.isSuccessful) {
                        val result = response.body()
                        result?.tot_article?.let {
                            m100Cnt = DeviceUtils.changeCommentCntUnit(it)
                        }
                        if (mCommentCnt != null) {
                            mCommentCnt?.text = m100Cnt
                        } else {
                            // Before the menu exists there is no text view; invalidateOptionsMenu
                            // rebuilds the menu, so onCreateOptionsMenu finds the view and
                            // onPrepareOptionsMenu writes m100Cnt into it.
                            invalidateOptionsMenu()
                        }
                    }
                }

                override fun onFailure(call: Call<CommentCount>, t: Throwable) {
                    DebugLog.d(TAG, "onFailure t : " + t.message)
                }
            })
        }
    }

    /**
     * Fills in the article fields still empty after onCreate, then rebuilds the layout and runs
     * ads, tracking and link generation, in that order. Both the cached and the downloaded path
     * call it once per load.
     */
    private fun applyArticleData(data: ArticleJsonData) {
        //Poly 가능한 기사 여부 체크
        if (poly == "") {
            // Runs only when the intent left poly empty; website is taken at the same time, and
            // the bookmark click does nothing while website is empty.
            poly = data.distributor.name
            website = data.canonicalWebsite
            checkPoly()
        }

        mArticleNativeData = ArticleMapper().start(data)
        if (url.isNullOrEmpty()) {
            // Example: canonicalUrl "/news/1" gives url "news/1" and shareUrl domain + "news/1".
            // The !! requires canonicalUrl whenever the intent supplied no url.
            url = mArticleNativeData?.canonicalUrl?.substring(1)!! // 앞의 '/' 제거
            shareUrl = AppUrls.CHOSUN_DOMAIN + url.replace("?outputType=native", "")
        }
        if (canonicalSection.isNullOrEmpty()) {
            canonicalSection = mArticleNativeData?.sectionId!!
        }
        if (articleTitle == "") {
            articleTitle = mArticleNativeData?.headline.toString()
        }
        // The author == "" guard stops after the first append, so only the first byline flagged as
        // author is used: with entries [A not author, B author, C author] author becomes "B,",
        // while a flagged last entry gets no comma.
        mArticleNativeData?.authorList?.forEachIndexed { index, authorInfo ->
            if (author == "" && authorInfo.isAuthor) {
                author += authorInfo.byline
                if (mArticleNativeData?.authorList?.size!! - 1 != index) {
                    author += ","
                }
            }
        }

        // ArticleViewController를 통해 레이아웃 관리
        // A pull-to-refresh renders the article in place of the one shown.
        if (mIsRefresh) container.removeAllViews()
        // A new controller is created on every load and replaces the previous one, which
        // scrollChange and the comment click read through mArticleMakeManager.
        mArticleMakeManager = ArticleViewController(context, container, data)

        // initArea and setContentData must come before start; the !! calls require onCreate to
        // have built all three area views, which it does before requesting data.
        mArticleMakeManager!!.initArea(
            top = mArticleTop!!, content = mArticleContent!!, bottom = mArticleBottom!!
        )
        mArticleMakeManager!!.setContentData(mContentData)
        // start builds the layout, so it runs first: setupAds then looks up banners by id and
        // reads the mContentData ad areas, and createDynamicLink needs the final articleTitle and
        // shareUrl.
        mArticleMakeManager?.start(data)

        // 광고 처리
        setupAds()

        // 통계 전송
        trackArticleInfo(data)
        // 기사 상단 공유 버튼
        createDynamicLink()
    }

    /**
     * Five banners share one pattern: find the view by id, load it with shareUrl as content URL,
     * show its area, then on load hide the empty-ad text, or on failure hide the area and show
     * that text instead. The fixed bottom ad is built in code.
     */
    private fun setupAds() {
        mPublisherAdViewMiddle = findViewById(R.id.google_banner_middle)
        mPublisherAdViewMiddle?.loadAd(
            AdManagerAdRequest.Builder()
                .setContentUrl(shareUrl)
                .build()
        )
        mContentData.mAdMiddle?.visibility = View.VISIBLE
        mPublisherAdViewMiddle?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                mContentData.mAdMiddleEmptyText?.visibility = View.GONE
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                mContentData.mAdMiddle?.visibility = View.GONE
                mContentData.mAdMiddleEmptyText?.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        }

        mPublisherAdViewBottom = findViewById(R.id.google_banner_bottom)
        mPublisherAdViewBottom?.loadAd(
            AdManagerAdRequest.Builder()
                .setContentUrl(shareUrl)
                .build()
        )
        mContentData.mAdBottom?.visibility = View.VISIBLE
        mPublisherAdViewBottom?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                mContentData.mAdBottomEmptyText?.visibility = View.GONE
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                mContentData.mAdBottom?.visibility = View.GONE
                mContentData.mAdBottomEmptyText?.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        }


        // 기사영역 하단 고정광고
        if (mContentData.mFixBottomAd) {
            // Created only when the holder asks for a fixed bottom ad; it stays hidden until
            // onAdLoaded, so a failed load leaves no blank space. getAdSize sizes it to the
            // container width.
            val fixBottomAdView = AdManagerAdView(baseContext)
            fixBottomAdView.setAdSize(getAdSize())
            fixBottomAdView.setAdUnitId("/YOUR_NETWORK_CODE/appArticle/aa4")
            fixBottomAdView.id = R.id.google_banner_article_bottom_aa4

            fixBottomAdView.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.fix_bottom_ad_area).addView(fixBottomAdView)
            fixBottomAdView.loadAd(
                AdManagerAdRequest
                    .Builder()
                    .setContentUrl(shareUrl)
                    .build()
            )

            fixBottomAdView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    fixBottomAdView.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    fixBottomAdView.visibility = View.GONE
                }
            })
        }

        mPublisherAdViewBodyTop = findViewById(R.id.google_banner_body_top)
        mPublisherAdViewBodyTop?.loadAd(
            AdManagerAdRequest.Builder()
                .setContentUrl(shareUrl)
                .build()
        )
        mContentData.mAdBodyTop?.visibility = View.VISIBLE
        mPublisherAdViewBodyTop?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                mContentData.mAdBodyTopEmptyText?.visibility = View.GONE
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                mContentData.mAdBodyTop?.visibility = View.GONE
                mContentData.mAdBodyTopEmptyText?.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        }

        mPublisherAdViewBodyMiddle = findViewById(R.id.google_banner_body_middle)
        mPublisherAdViewBodyMiddle?.loadAd(
            AdManagerAdRequest.Builder()
                .setContentUrl(shareUrl)
                .build()
        )
        mContentData.mAdBodyMiddle?.visibility = View.VISIBLE
        mPublisherAdViewBodyMiddle?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                mContentData.mAdBodyMiddleEmptyText?.visibility = View.GONE
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                mContentData.mAdBodyMiddle?.visibility = View.GONE
                mContentData.mAdBodyMiddleEmptyText?.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        }

        mPublisherAdViewBodyBottom = findViewById(R.id.google_banner_body_bottom)
        mPublisherAdViewBodyBottom?.loadAd(
            AdManagerAdRequest.Builder()
                .setContentUrl(shareUrl)
                .build()
        )
        mContentData.mAdBodyBottom?.visibility = View.VISIBLE
        mPublisherAdViewBodyBottom?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                mContentData.mAdBodyBottomEmptyText?.visibility = View.GONE
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                mContentData.mAdBodyBottom?.visibility = View.GONE
                mContentData.mAdBodyBottomEmptyText?.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        }
    }

    /*페이스북 공유: 앱이 있으면 앱으로, 없으면 웹으로*/
    private fun shareFacebook() {
        // createShareIntent finds an installed ACTION_SEND target whose package contains the given
        // key; the chooser wraps that single intent, so EXTRA_INITIAL_INTENTS ends up as an empty
        // array.
        val intents: ArrayList<Intent> = ArrayList()

        val facebookUrl = "http://www.facebook.com/sharer.php?u=" + quickLink

        val shareIntent = createShareIntent("com.facebook.katana", "", quickLink)
        // No matching app: the web sharer URL with quickLink opens in whatever handles
        // ACTION_VIEW.
        if (shareIntent == null) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)))
        } else {
            intents.add(shareIntent)
            if (intents.size != 0) {
                val targetIntent = intents.removeAt(0)
                val facebookIntent = Intent.createChooser(targetIntent, "")
                val initialIntentsArray = intents.toTypedArray<Intent>()
                facebookIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntentsArray)
                startActivity(facebookIntent)
            }
        }
        // The share event is sent after either branch, whether or not the user finishes sharing.
        GA4Manager("content_share", "article", null, null, articleTitle, url, null, null, null, null, null, null, null, "페이스북").sendData()

    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun shareKakao() {
        val shareLink = LinkClient.instance
        // When link support is available, scrapTemplate builds the share intent from quickLink and
        // the callback starts it; otherwise the web sharer URI opens in a custom tab, first in the
        // default browser, then in any browser, then a toast is shown when no browser exists.
        if (shareLink.isKakaoLinkAvailable(context)) {
            val callback = { result: LinkResult?, error: Throwable? ->
                if (error != null) {
                    Toast.makeText(context, "공유를 실패하였습니다.", Toast.LENGTH_SHORT).show()
                } else if (result != null) {
                    DebugLog.d(TAG, "카카오링크 보내기 성공 " + result.intent)
                    startActivity(result.intent)
                    DebugLog.w(TAG, "Warning Msg: " + result.warningMsg)
                    DebugLog.w(TAG, "Argument Msg: " + result.argumentMsg)
                }
            }

            shareLink.scrapTemplate(
                context,
                quickLink,
                callback = callback
            )
        } else {
            val scrapUri = WebSharerClient.instance.scrapTemplateUri(quickLink)
            try {
                KakaoCustomTabsClient.openWithDefault(context, scrapUri)
            } catch (unsupported: UnsupportedOperationException) {
                try {
                    KakaoCustomTabsClient.open(context, scrapUri)
                } catch (browserNotFound: ActivityNotFoundException) {
                    Toast.makeText(context, "설치된 인터넷 브라우저가 없습니다.", Toast.LENGTH_SHORT).show()
                }
            }
        }
        GA4Manager("content_share", "article", null, null, articleTitle, url, null, null, null, null, null, null, null, "카카오톡").sendData()
    }


    private fun shareTwitter() {
        // Opens the tweet intent URL through ACTION_VIEW with quickLink as the text; the event is
        // sent right after the intent starts.
        val twitterUrl = "https://twitter.com/intent/tweet?text=" + quickLink
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl)))
        GA4Manager("content_share", "article", null, null, articleTitle, url, null, null, null, null, null, null, null, "트위터").sendData()
    }

    /*URL 공유*/
    private fun copyLink() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("공유", quickLink)

        clipboard.setPrimaryClip(clip)

        // Android 13 미만에서만 복사 토스트 표시
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            // From API 33 the system shows its own clipboard confirmation, so the toast is limited
            // to S_V2 (API 32) and below.
            Toast.makeText(this, resources.getString(R.string.text_copy), Toast.LENGTH_SHORT).show()
        }
        GA4Manager("content_share", "article", null, null, articleTitle, url, null, null, null, null, null, null, null, "URL").sendData()
    }

    /*버튼 클릭시 이벤트*/
    @Throws(PackageManager.NameNotFoundException::class)
    fun articleBtnEvent(view: View) {
        // Dispatches by the clicked view's id, matching the signature of an onClick handler; ids
        // not listed are ignored.
        when (view.id) {
            R.id.article_sns_facebook -> {
                shareFacebook()
            }

            R.id.article_sns_kakao -> {
                shareKakao()
            }

            R.id.article_sns_twitter -> {
                shareTwitter()
            }

            R.id.article_sns_url -> {
                copyLink()
            }

            // All five size buttons share one handler, which maps the id to an index.
            R.id.text_size_btn0, R.id.text_size_btn1, R.id.text_size_btn2, R.id.text_size_btn3, R.id.text_size_btn4 -> {
                changeTextSize(view)
            }

            R.id.bookmark_go -> {
                /*마이스크랩으로 이동 */
                finishWithTabResult()
            }

            // close_btn only hides the bookmark panel; nothing else changes.
            R.id.close_btn -> {
                binding.articleBookmarkArea.visibility = View.GONE
            }
        }
    }

    /*Poly 가능한 기사인지 체크*/
    fun checkPoly() {
        // Does nothing until onPrepareOptionsMenu has stored polyItem; applyArticleData and
        // onPrepareOptionsMenu both call it, so whichever runs later sets the final visibility.
        if (polyItem != null) {
            if (poly.isNotEmpty() && (poly.equals("Chosun", true) || poly.equals("Chosun.com", true))) {
                polyItem?.isVisible = true
            } else {
                polyItem?.isVisible = false
            }
        }
    }

    /*공유 링크 생성*/
    fun createDynamicLink() {
        val branchUniversalObject = BranchUniversalObject()
            .setCanonicalIdentifier(articleId)
            .setTitle(articleTitle)

        val uuid = CApplication.uuid
        if (!uuid.isNullOrEmpty())
            // UUID metadata is attached only when the app has a non-empty uuid.
            branchUniversalObject.setContentMetadata(ContentMetadata().addCustomMetadata("UUID", CApplication.uuid))

        // Deeplink and canonical URL use shareUrl, while the fallback uses the domain plus url as
        // currently set, including any outputType query it still carries.
        val linkProperties = LinkProperties()
            .setFeature("sharing")
            .addControlParameter("\$deeplink_path", shareUrl)
            .addControlParameter("\$canonical_url", shareUrl)
            .addControlParameter("\$fallback_url", AppUrls.CHOSUN_DOMAIN + url)
            .addControlParameter("\$always_deeplink", "true")
            .addControlParameter("\$ios_url","https://apps.apple.com/kr/app/sample-news/id0000000000")
            .addControlParameter("\$android_url","https://play.google.com/store/apps/details?id=com.example.news")


        // The lambda's url parameter is the generated short link and shadows the url field. The
        // callback runs later, so quickLink keeps its earlier value until then; on error it falls
        // back to shareUrl.
        branchUniversalObject.generateShortUrl(this, linkProperties) { url, error ->
            if (error == null) {
                quickLink = url
            } else {
                quickLink = shareUrl
            }
        }

    }

    /**
     * Always closes the share and bookmark panels, then toggles the text-size panel, so after the
     * call only the text-size panel can be visible.
     */
    fun setTextsizeView() {
        binding.articleShareArea.visibility = View.GONE
        binding.articleBookmarkArea.visibility = View.GONE
        if (binding.articleTextsizeArea.visibility == View.GONE) {
            binding.articleTextsizeArea.visibility = View.VISIBLE
        } else {
            binding.articleTextsizeArea.visibility = View.GONE
        }
    }

    /**
     * Same scheme as setTextsizeView: the other two panels close and only the share panel can
     * remain visible.
     */
    fun setShareView() {
        binding.articleTextsizeArea.visibility = View.GONE
        binding.articleBookmarkArea.visibility = View.GONE
        if (binding.articleShareArea.visibility == View.GONE) {
            binding.articleShareArea.visibility = View.VISIBLE
        } else {
            binding.articleShareArea.visibility = View.GONE
        }
    }


    /**
     * Reports each user interaction to the Chartbeat tracker.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        //Tracker
        Tracker.userInteracted()
    }

    /*메뉴 바 외부 터치 시 팝업 닫기*/
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Coordinates are raw screen positions, matching the screen-space rect in
        // isPointInsideView. The panel closes only when the touch is outside both the panel and
        // its menu button; a touch on the button is left to its click listener, which toggles the
        // panel.
        if (binding.articleTextsizeArea.isShown) {
            val evt = Point(ev.rawX.roundToInt(), ev.rawY.roundToInt())
            /*textsize bar 영역 터치*/
            val viewtextsize = binding.articleTextsizeArea
            if (!isPointInsideView(viewtextsize, evt)) {

                /*textsize view 영역이 아닌 외부 영역 터치*/
                val menuTextSize = mMenu?.findItem(R.id.menu_textsize)?.actionView
                // If the menu action view cannot be found, the panel is left open.
                if (menuTextSize != null && !isPointInsideView(menuTextSize, evt)) {
                    binding.articleTextsizeArea.visibility = View.GONE
                }
            }
        }
        if (binding.articleShareArea.isShown) {
            val evt = Point(ev.rawX.roundToInt(), ev.rawY.roundToInt())
            /*share bar 영역 터치*/
            val viewShare = binding.articleShareArea
            if (!isPointInsideView(viewShare, evt)) {

                /*share view 영역이 아닌 외부 영역 터치*/
                val menuShare = mMenu?.findItem(R.id.menu_share)?.actionView
                if (menuShare != null && !isPointInsideView(menuShare, evt)) {
                    binding.articleShareArea.visibility = View.GONE
                }
            }
        }
        // The event is always passed on, so closing a panel never consumes the touch.
        return super.dispatchTouchEvent(ev)
    }

    /*스크롤 변화에 따른 액션*/
    private fun scrollChange(scrollY: Int) {
        //----------------------------------- read complete -----------------------------------//
        if (!mReadCompleteFlag) {
            // The banner position is measured again on every scroll until the event fires.
            // Example: banner at 5000 and scrollY 3001 give 5001 > 5000, so read_complete is sent
            // and the flag stops further checks.
            val tempLoc =
                mArticleMakeManager
                    ?.mBottomLayout
                    ?.findViewById<LinearLayout>(R.id.subscription_banner)
            mReadCompleteLoc = DeviceUtils.getLocationViewInScroll(
                tempLoc, mContentData.mArticleScrollView, 0
            )
            if (scrollY + 2000 > mReadCompleteLoc) {
                GA4Manager("read_complete", "article", null, null, articleTitle, url, null, null, null, null, null, null, null, null).sendData()
                mReadCompleteFlag = true
            }
        }
    }

    /**
     * Runs each time the menu is shown or invalidated: stores the listen item, reapplies its
     * visibility and writes the latest comment count.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        polyItem = menu?.findItem(R.id.menu_poly)
        checkPoly()
        mCommentCnt?.text = m100Cnt

        return true
    }

    /**
     * Each inflation replaces mMenu and the cached comment views, then attaches click listeners to
     * the action views.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.article_menu, menu)
        mMenu = menu
        initCommentMenuViews()
        mMenu?.let {
            /*댓글 영역*/
            it.findItem(R.id.menu_comment)?.actionView?.findViewById<LinearLayout>(R.id.commentCnt_area)?.setOnClickListener {
                // Scrolls to the comments web view in the bottom layout; the position is measured
                // at click time and applied 200 ms later on the main looper. Nothing happens
                // offline or before the article is built.
                if (mContentData.mArticleScrollView != null && mArticleMakeManager?.mBottomLayout != null) {
                    if (DeviceUtils.getNetworkConnected(context)) {
                        val getLocation: Int = DeviceUtils.getLocationViewInScroll(mArticleMakeManager?.mBottomLayout?.findViewById<WebView>(R.id.comments100), mContentData.mArticleScrollView, 0)
                        Handler(Looper.getMainLooper()).postDelayed({
                            mContentData.mArticleScrollView?.scrollTo(0, getLocation)
                        }, 200)
                        GA4Manager("content_comment", "article", null, null, articleTitle, url, null, null, null, null, null, null, null, null).sendData()
                    }
                }
            }

            /*글자 크기*/
            it.findItem(R.id.menu_textsize)?.actionView?.setOnClickListener {
                setTextsizeView()
                GA4Manager("content_element", "article", null, null, articleTitle, url, null, null, "font", null, null, null, null, null).sendData()
            }
            /*공유*/
            it.findItem(R.id.menu_share)?.actionView?.setOnClickListener {
                setShareView()
            }

            /*폴리 듣기*/
            it.findItem(R.id.menu_poly)?.actionView?.findViewById<ImageView>(R.id.speaker_icon)?.setOnClickListener {
                // Each tap prepares the player, then pauses if playing or starts the mp3 built
                // from sourceId or articleId; the completion listener, set again on each tap,
                // calls releaseArticleListening. The voice event is sent even when offline.
                if (DeviceUtils.getNetworkConnected(baseContext)) {
                    if (polyItem == null) {
                        polyItem = menu.findItem(R.id.menu_poly)
                    }
                    if (polyItem != null) {
                        mArticleListening.initMediaPlayer()
                        // The !! requires initMediaPlayer to have created mMediaPlayer.
                        val isPlaying = mArticleListening.mMediaPlayer?.isPlaying!!
                        if (isPlaying) {
                            mArticleListening.pauseArticleListening(polyItem)
                        } else {
                            val id =
                                if (sourceId.isNotEmpty()) sourceId else articleId
                            val articleUrl = ArticleListeningPlayer.ARTICLE_LISTENING_URL + id + ArticleListeningPlayer.ARTICLE_LISTENING_MP3
                            mArticleListening.playArticleListening(articleUrl, this, polyItem)
                        }
                        mArticleListening.mMediaPlayer!!.setOnCompletionListener {
                            if (polyItem != null) {
                                mArticleListening.releaseArticleListening(polyItem)
                            }
                        }
                    }
                }
                GA4Manager("content_element", "article", null, null, articleTitle, url, null, null, "voice", null, null, null, null, null).sendData()
            }

            /*북마크*/
            it.findItem(R.id.menu_bookmark)?.actionView?.findViewById<ImageView>(R.id.bookmark_icon)?.setOnClickListener {
                // The icon is disabled while the request runs; addBookmark enables it again when
                // the request answers or fails, and when login is needed.
                if (website.isNotEmpty()) {
                    mMenu?.findItem(R.id.menu_bookmark)?.actionView?.findViewById<ImageView>(R.id.bookmark_icon)?.isEnabled = false
                    addBookmark()
                }
            }
        }
        return true
    }

    /**
     * Caches the comment count view and item from the current menu; it runs on every menu
     * creation, so both track the latest inflation.
     */
    private fun initCommentMenuViews() {
        mMenu?.let {
            mCommentCnt = it.findItem(R.id.menu_comment)?.actionView?.findViewById(R.id.comment_cnt)
            mCommentArea = it.findItem(R.id.menu_comment)
        }
    }

    /*모바일 100 업데이트*/
    private fun updateCommentMenu() {
        // The comment item is hidden only when the menu exists, data is loaded and the DeviceUtils
        // check on the article passes; in every other case the count is requested, including
        // before the menu exists.
        if (mCommentArea != null && mArticleNativeData != null && DeviceUtils.checkKimdaejoong(mArticleNativeData!!)) {
                mCommentArea?.isVisible = false
        } else {
            requestCommentCount()
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.d(TAG, "sol contentData >> $url")

        // 레이아웃 초기화
        mArticleTop = ArticleTopView(context, mContentData)
        mArticleContent = ArticleContentView(context, mContentData)

        // 스크롤 이벤트 처리
        mContentData.mArticleScrollView = findViewById(R.id.articleScrollView)
        // Every scroll of the article reaches scrollChange with the new scrollY.
        mContentData.mArticleScrollView?.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            scrollChange(scrollY)
        }

        // container 초기화
        container = findViewById(R.id.container)

        // 기사 정보 설정
        extraData = intent.getParcelableExtra("DATA")
        if (extraData != null) {
            // Each field of the intent item must be non-null, since every read uses !!.
            articleId = extraData?.mArticleId!!
            url = extraData?.mUrl!!
            sourceId = extraData?.mSourceId!!
            poly = extraData?.mIsPoly!!
            website = extraData?.mWebsite!!
            articleTitle = extraData?.mArticleTitle!!
            author = extraData?.mAuthor!!
            canonicalSection = extraData?.mCanonicalSection!!

            // shareUrl 생성
            shareUrl = AppUrls.CHOSUN_DOMAIN + url.replace("?outputType=native", "")

            // quickLink 초기화
            quickLink = shareUrl

            DebugLog.d(TAG, "sol shareUrl >> $shareUrl")
        }
        // Built outside the null check, so without intent data it receives only the domain as
        // shareUrl.
        mArticleBottom = ArticleBottomView(context, mContentData, shareUrl)

        // 데이터 요청
        if (extraData != null) requestArticleData()

        // MediaPlayer
        mArticleListening = ArticleListeningPlayer(this)

        /*리프레쉬*/
        mRefresh = findViewById(R.id.refresh)
        // Offline, the spinner stops at once and nothing reloads; online, the cache is bypassed
        // and mIsRefresh makes the rebuild clear the old views.
        mRefresh.setOnRefreshListener {
            /*리프레쉬 동작*/
            if (NetworkStatus.checkNetworkStatus(context)) {
                mIsRefresh = true
                requestArticleData(true)
            } else {
                mRefresh.isRefreshing = false
            }
        }
        // 초기버튼 세팅
        textSizeViews = arrayOf(
            binding.textSizeBtn0, binding.textSizeBtn1, binding.textSizeBtn2, binding.textSizeBtn3, binding.textSizeBtn4
        )
        // Highlights the saved size before any button is tapped.
        updateTextSizeButtons()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // The six banners are paused only when the five assigned in setupAds exist, that is after
        // an article has been applied; before that nothing is paused.
        if (mPublisherAdViewMiddle != null && mPublisherAdViewBottom != null && mPublisherAdViewBodyTop != null && mPublisherAdViewBodyMiddle != null && mPublisherAdViewBodyBottom != null) {
            mPublisherAdViewTop?.pause()
            mPublisherAdViewMiddle?.pause()
            mPublisherAdViewBottom?.pause()
            mPublisherAdViewBodyTop?.pause()
            mPublisherAdViewBodyMiddle?.pause()
            mPublisherAdViewBodyBottom?.pause()
        }
        super.onPause()

        // Playing audio is paused here; it is released only in onDestroy or when playback
        // completes.
        if (mArticleListening.mMediaPlayer != null) {
            val isPlaying: Boolean = mArticleListening.mMediaPlayer?.isPlaying!!
            if (isPlaying) {
                mArticleListening.pauseArticleListening(polyItem)
            }
        }
        // Leaves the Chartbeat view only when a track id was set.
        if (!CApplication.trackId.isNullOrEmpty())
            Tracker.userLeftView(CApplication.trackId)

    }

    override fun onResume() {
        if (mPublisherAdViewMiddle != null && mPublisherAdViewBottom != null && mPublisherAdViewBodyTop != null && mPublisherAdViewBodyMiddle != null && mPublisherAdViewBodyBottom != null) {
            mPublisherAdViewTop?.resume()
            mPublisherAdViewMiddle?.resume()
            mPublisherAdViewBottom?.resume()
            mPublisherAdViewBodyTop?.resume()
            mPublisherAdViewBodyMiddle?.resume()
            mPublisherAdViewBodyBottom?.resume()
        }

        // Screen tracking runs on every resume, after super.onResume.
        super.onResume()
        //chartbeat Tracking
        trackScreenView()
    }

    /**
     * Both calls are skipped while articleTitle is empty, as on a resume before the article
     * supplies a title when the intent had none.
     */
    private fun trackScreenView() {
        //chartbeat Tracking
        if (articleTitle != "") CApplication.setChartbeatView(
            this, AppUrls.CHOSUN_DOMAIN + url, articleTitle, canonicalSection, author, "article"
        )
        //firebase Tracking
        if (articleTitle != "") CApplication.setFAScreenView(articleTitle, url, "article")

    }

    override fun onDestroy() {
        // Banners are destroyed under the same five-view condition as pause and resume; the
        // content view and the player are cleaned up after super.onDestroy.
        if (mPublisherAdViewMiddle != null && mPublisherAdViewBottom != null && mPublisherAdViewBodyTop != null && mPublisherAdViewBodyMiddle != null && mPublisherAdViewBodyBottom != null) {
            mPublisherAdViewTop?.destroy()
            mPublisherAdViewMiddle?.destroy()
            mPublisherAdViewBottom?.destroy()
            mPublisherAdViewBodyTop?.destroy()
            mPublisherAdViewBodyMiddle?.destroy()
            mPublisherAdViewBodyBottom?.destroy()
        }
        super.onDestroy()              // 종료
        if (mArticleContent != null) mArticleContent?.onFinish()
        mArticleListening.releaseArticleListening(polyItem)
    }

    /**
     * When there is no previous page, the first sub-tab URL of the first main tab is used, so
     * mainTab must be set then. Afterwards mPreviousPage becomes this article's full URL, and the
     * next tracked page reports it as its predecessor.
     */
    private fun trackArticleInfo(data: ArticleJsonData) {
        //custom dimension
        if (CApplication.mPreviousPage.isNullOrBlank()) CApplication.mPreviousPage = CApplication.mainTab!!.tabs[0].subTabs[0].subUrl


        CApplication.setDefaultCustomDimension(
            DateUtils.getDateFormattedString("yyyy-MM-dd hh:mm:ss", System.currentTimeMillis()), CApplication.mPreviousPage
        )
        CApplication.setArticleCustomDimension(data)
        //mighthive tracking
        CApplication.setMightHivePageView(articleTitle, url, "article")
        //firebase event tracking
        GA4Manager().goArticleInfo(data, articleTitle)
        CApplication.mPreviousPage = (AppUrls.CHOSUN_DOMAIN + url)
    }

    /*글자 크기 버튼 상태*/
    private fun updateTextSizeButtons() {
        // The button at textSizeIdx gets the on border and a black tint; all others get the off
        // border and a gray tint.
        textSizeViews.forEachIndexed { index, btn ->
            if (index == textSizeIdx) {
                btn.background = ContextCompat.getDrawable(baseContext, R.drawable.textsize_border_on)
                btn.setColorFilter(ContextCompat.getColor(baseContext, R.color.black), PorterDuff.Mode.SRC_ATOP)
            } else {
                btn.background = ContextCompat.getDrawable(baseContext, R.drawable.textsize_border_off)
                btn.setColorFilter(ContextCompat.getColor(baseContext, R.color.gray_60), PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /*글자 크기 조절*/
    private fun changeTextSize(view: View) {
        // An unknown id keeps the current index; the value is still saved and the views refreshed.
        when (view.id) {
            R.id.text_size_btn0 -> textSizeIdx = 0
            R.id.text_size_btn1 -> textSizeIdx = 1
            R.id.text_size_btn2 -> textSizeIdx = 2
            R.id.text_size_btn3 -> textSizeIdx = 3
            R.id.text_size_btn4 -> textSizeIdx = 4
            else -> {}
        }
        // Saved to prefs, and textSizeIdx is read from prefs when each article screen is created,
        // so later articles open with this size.
        CApplication.prefs!!.settingArticleTextSizeIdx = textSizeIdx
        //웹뷰 텍스트 사이즈
        if (mArticleContent != null) mArticleContent?.onFontSizeControl(mContentData)
        updateTextSizeButtons()
    }

    /*북마크 관련 처리*/
    private fun addBookmark() {
        if (CApplication.isLogin) {
            val body = HashMap<String, Any>()

            // The logged-in path requires CApplication.uuid to be non-null.
            body["uuid"] = CApplication.uuid!!
            body["articleid"] = articleId
            body["website"] = website
            body["scrappath"] = "APP"

            RetrofitClient("https://api-gateway.news.example/").retrofitObject?.requestBookmarkAdd(body)?.apply {
                enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        if (mMenu != null) {
                            mMenu?.findItem(R.id.menu_bookmark)?.actionView?.findViewById<ImageView>(R.id.bookmark_icon)?.isEnabled = true
                        }
                        if (response.isSuccessful) {
                            // A missing body or code yields the string "null", which falls to the
                            // else branch and is shown as the toast.
                            var resultCode = response.body()?.getAsJsonPrimitive("code")?.asString.toString()
                            var resultMessage: String
                            // "200" shows the added message, "600003" and "600010" both show the
                            // already-bookmarked message, and any other code is shown as is.
                            when (resultCode) {
                                "200" -> {
                                    resultMessage = baseContext.getString(R.string.add_bookmark)
                                }

                                "600003","600010" -> {
                                    resultMessage = baseContext.getString(R.string.already_bookmark)
                                }

                                else -> {
                                    resultMessage = resultCode
                                }
                            }
                            Toast.makeText(baseContext, resultMessage, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        if (mMenu != null) {
                            mMenu?.findItem(R.id.menu_bookmark)?.actionView?.findViewById<ImageView>(R.id.bookmark_icon)?.isEnabled = true
                        }
                    }
                })
            }
        } else {
            if (mMenu != null) {
                mMenu?.findItem(R.id.menu_bookmark)?.actionView?.findViewById<ImageView>(R.id.bookmark_icon)?.isEnabled = true
            }
            Toast.makeText(baseContext, baseContext.getString(R.string.login_bookmark_requird), Toast.LENGTH_LONG).show()
            //로그인 화면으로 이동
            val loginIntent = Intent(baseContext, LoginWActivity::class.java)
            // Request code 800 is matched in onActivityResult, which refreshes the bottom view
            // when this screen returns RESULT_OK.
            startActivityForResult(loginIntent, 800)
        }

        // The bookmark event is sent on every call, logged in or not.
        GA4Manager("content_bookmark", "article", null, null, articleTitle, url, null, null, null, null, null, null, null, null).sendData()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 800 with RESULT_OK refreshes the bottom view (the login screen started
        // from addBookmark).
        if (resultCode == RESULT_OK && requestCode == 800 && mArticleBottom != null) {
            mArticleBottom?.onRefresh(0)
        }
    }

    /**
     * Width in dp for an anchored adaptive banner: the container width, or the screen width when
     * the container is not laid out yet. Example: width 0, widthPixels 1080 and density 2.75 give
     * 1080 / 2.75 = 392.7, truncated to 392.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels: Float = container.width.toFloat()
        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Returns an ACTION_SEND text intent pinned to the first resolved package whose lowercased
     * name contains key, carrying subject and message; returns null when nothing resolves or no
     * package matches. Because key itself is not lowercased, it must be given in lowercase to
     * match.
     */
    private fun createShareIntent(key: String, subject: String, message: String): Intent? {
        val intentToShare = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
        }
        val packManager = packageManager
        val resolvedInfoList = packManager.queryIntentActivities(intentToShare, 0)
        if (resolvedInfoList.size == 0) return null
        var bIsShareably = false
        for (resolveInfo in resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.lowercase(Locale.ROOT).contains(key)) {
                // 공유 대상의 정보
                intentToShare.putExtra(Intent.EXTRA_SUBJECT, subject)
                intentToShare.putExtra(Intent.EXTRA_TEXT, message)
                intentToShare.setPackage(resolveInfo.activityInfo.packageName)
                bIsShareably = true
                break
            }
        }
        return if (bIsShareably) {
            intentToShare
        } else {
            null
        }
    }

    /**
     * Returns RESULT_OK with R.id.menu_bottom3 under "tab_position" to the caller, then closes
     * this screen.
     */
    private fun finishWithTabResult() {
        val intent = Intent()
        intent.putExtra("tab_position", R.id.menu_bottom3)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * getDrawingRect is in the view's local coordinates; offsetting it by the on-screen location
     * moves it into screen space for raw touch points. Example: a 1080x200 view at screen (0, 300)
     * covers (0,300)-(1080,500), so (500, 450) is inside.
     */
    private fun isPointInsideView(view: View, point: Point): Boolean {
        val viewRect = Rect()
        view.getDrawingRect(viewRect)
        val viewLoc = IntArray(2)
        view.getLocationOnScreen(viewLoc)
        viewRect.offset(viewLoc[0], viewLoc[1])
        return viewRect.contains(point.x, point.y)
    }

    /**
     * Gives the base class the generated inflate function for this screen's layout.
     */
    override val bindingInflater: (LayoutInflater) -> ActivityArticleBinding get() {
        return ActivityArticleBinding::inflate
    }

}
