/*
 * Shows one news article inside a web page fragment and adds native toolbar actions for text size,
 * sharing, bookmarking, audio playback and a comment count. onCreate unpacks the article from the
 * launching intent, builds the page URL and a share link, and mounts the fragment. The options
 * menu wires click listeners onto the action views of its items. Three pop-up panels (text size,
 * share, bookmark) are shown one at a time and are hidden by a touch anywhere outside them. The
 * chosen text size index lives in a field, is pushed to the page as a JavaScript call, and is
 * saved to preferences in onDestroy.
 */
package com.pelvimex.android.view

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat

import app.article.model.ArticleItem
import app.article.model.CommentCount
import app.audio.WebPageFragment
import app.binding.ArticleWebBinding as ActivityArticleWebBinding
import app.download.RetrofitClient
import app.ui.BaseBindingActivity
import app.util.AppUrls as SiteUrls
import app.util.CommonUtils
import app.util.FontSettings
import app.util.DebugLog

import dorbetec.ArticleListeningPlayer

import com.kakao.sdk.link.LinkClient as KakaoLinkClient
import com.kakao.sdk.link.WebSharerClient as WebLinkClient

import com.chartbeat.androidsdk.Tracker
import com.pelvimex.android.CApplication
import com.pelvimex.android.R

import com.google.gson.JsonObject as JsonObjectBuilder

import com.kakao.sdk.common.util.KakaoCustomTabsClient as BrowserOpener

import io.branch.indexing.BranchUniversalObject as UniversalObject

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties

import java.util.Locale
import android.view.LayoutInflater

class ArticleWebActivity : BaseBindingActivity<ActivityArticleWebBinding>() {
    companion object {
        private val TAG = ArticleWebActivity::class.java.simpleName
    }

    /**
     * Full page address: the site domain joined to the article's relative URL. It is assigned only
     * in onCreate, so Chartbeat tracking in onResume depends on the article bundle having been
     * present.
     */
    private lateinit var webviewUrl: String //디폴트 WEBVIEW URL
    /**
     * Assigned only inside the article bundle block of onCreate, yet used unconditionally
     * afterwards, so the activity expects the "DATAbundle" extra holding "DATA".
     */
    private lateinit var fragment: WebPageFragment

    private lateinit var mArticleListening: ArticleListeningPlayer //아티클 리스닝
    /**
     * Cached in onPrepareOptionsMenu and on the first speaker tap. It stays null until the menu
     * exists, and onPause and finish skip the player while it is null.
     */
    private var polyMenuItem: MenuItem? = null //아티클 리스닝 메뉴

    private var articleData: ArticleItem? = null

    /**
     * Comment count label inside the comment item's action view, looked up by refreshCommentMenu.
     */
    var mCommentCnt: TextView? = null
    var mCommentArea: MenuItem? = null

    var mMenu:Menu? = null

    var mLiveBlogginCheck: Boolean = false //라이브 블로깅 여부
    /**
     * Starts as the bare site domain and is replaced in onCreate by the article address without
     * the native output query. The share link and the Branch deep link parameters all point here.
     */
    private var domain: String = SiteUrls.CHOSUN_DOMAIN //참조 도메인 설정
    /**
     * Initialised to domain in onCreate. For live blogs it is replaced asynchronously by the
     * Branch short URL, so a share made before that callback returns still uses the plain address.
     */
    private lateinit var quickLink: String //공유용 링크

    private val referrerLazy by lazy {
        intent?.getStringExtra("param_referrer")
    }

    private lateinit var textSizeViews: Array<ImageButton>

    /**
     * Read from preferences when the activity object is built and written back in onDestroy. It
     * indexes textSizeViews and FontSettings.fontSizeCookieValue, so 0..3 are the values the
     * buttons produce.
     */
    private var textSizeIdx: Int = CApplication.prefs!!.settingArticleTextSizeIdx

    private var articleId: String = ""
    private var sourceId: String = ""
    private var website: String = ""
    private var articleTitle: String = ""
    private var author: String = ""
    private var canonicalSection: String = ""
    private var isPoly: String = ""
    var mArticleUrl: String = ""
    var mPubDate: String = ""

    override val bindingInflater: (LayoutInflater) -> ActivityArticleWebBinding get() = ActivityArticleWebBinding::inflate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.getBundleExtra("DATAbundle")?.apply {
            articleData = getParcelable("DATA")
            articleData?.let {
                articleId = it.mArticleId!!
                sourceId = it.mSourceId!!
                isPoly = it.mIsPoly!!
                website = it.mWebsite!!
                articleTitle = it.mArticleTitle!!
                // The unmodified relative URL, including any query, is what the fragment loads.
                webviewUrl = SiteUrls.CHOSUN_DOMAIN + it.mUrl
                author = it.mAuthor!!
                mArticleUrl = it.mUrl!!
                canonicalSection = it.mCanonicalSection!!

                // 일자
                val pubDate = CommonUtils.convertTimeZone(it.mPubDate!!)
                // The formatted date is also sent with the comment count request in
                // loadCommentCount.
                this@ArticleWebActivity.mPubDate = CommonUtils.getPubDate(pubDate)

                fragment = WebPageFragment.newInstance(webviewUrl)
                // Only the literal "?outputType=native" is stripped. For example,
                // "/a/1/?outputType=native" gives CHOSUN_DOMAIN + "/a/1/", while an URL without
                // that suffix is kept as is.
                domain = SiteUrls.CHOSUN_DOMAIN + it.mUrl?.replace("?outputType=native", "")
                quickLink = domain
            }
        }
        // Defaults to false both when the extra is missing and when it is present without a true
        // value.
        mLiveBlogginCheck = if (intent.hasExtra("LIVEBLOGGING_CHECK")) intent.getBooleanExtra(
            "LIVEBLOGGING_CHECK", false
        ) else false

        if (mLiveBlogginCheck) {
            //liveBlogging일 경우 공유 링크 생성
            createDynamicLink()

            // Live blog mode replaces the title area with a custom bar holding back and home
            // buttons. The Up arrow is turned off so that only the custom back button remains.
            supportActionBar?.setDisplayShowCustomEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            val customToolbarView = layoutInflater.inflate(R.layout.article_custom_topbar, null)
            customToolbarView.findViewById<ImageView>(R.id.back).setOnClickListener {
                finish()
            }
            customToolbarView.findViewById<ImageView>(R.id.home).setOnClickListener {
                val intent = Intent(this, HomeActivity::class.java)
                // CLEAR_TOP reuses an existing HomeActivity in the task and closes the activities
                // above it. The extra tells the home screen that the user came from a live blog.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("LIVEBLOGGING_CHECK", true)
                startActivity(intent)
            }

            val params = ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT
            )
            supportActionBar?.setCustomView(customToolbarView, params)
        }

        /**
         * referrer를 내부 Fragment의 인자로 전달한다.
         */
        val referrerFromIntent = intent.getStringExtra("param_referrer")
        // Works only when newInstance gave the fragment an arguments bundle; with null arguments
        // the referrer is silently dropped. It must run before the transaction below attaches the
        // fragment.
        fragment.arguments?.putString("param_referrer", referrerFromIntent)

        // replace swaps out whatever is in the container. Because the transaction is also added to
        // the back stack, the fragment can be popped by Back.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment, fragment.javaClass.simpleName)
            .addToBackStack(fragment.javaClass.simpleName).commit()

        mArticleListening = ArticleListeningPlayer(this@ArticleWebActivity)
        // The array order must match the 0..3 indices assigned in onTextSizeSelected, because
        // updateTextSizeButtons highlights the entry at textSizeIdx.
        textSizeViews = arrayOf(binding.textSizeBtn1, binding.textSizeBtn2, binding.textSizeBtn3, binding.textSizeBtn4)
        binding.noSeeCheck.setOnClickListener {
            binding.noSeeCheck.isChecked = !binding.noSeeCheck.isChecked
            // Persists the state the box holds after the toggle on the previous line.
            // setBookmarView reads this flag to decide whether the bookmark panel may open.
            CApplication.prefs!!.bookmarkActionNoSee = binding.noSeeCheck.isChecked
        }
        // Highlights the button for the size restored from preferences before the user touches
        // anything.
        updateTextSizeButtons()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.article_menu, menu)
        // Stored before refreshCommentMenu, which reads mMenu to find the comment views.
        this.mMenu = menu

        // 댓글 카운트
        refreshCommentMenu()

        // Listeners go on each item's action view, so these taps are handled here and not through
        // onOptionsItemSelected.
        mMenu?.run {
            //글씨
            findItem(R.id.menu_textsize)?.actionView?.setOnClickListener {
                setTextsizeView()
            }

            //공유하기
            findItem(R.id.menu_share)?.actionView?.setOnClickListener {
                setShareView()
            }

            //오디오
            findItem(R.id.menu_poly)?.actionView?.findViewById<ImageView>(R.id.speaker_icon)?.setOnClickListener {
                // Without a connection the tap does nothing and shows no message.
                if (CommonUtils.getNetworkConnected(baseContext)) {

                    if (polyMenuItem == null) {
                        polyMenuItem = menu.findItem(R.id.menu_poly)
                    }

                    if(polyMenuItem != null){
                        // Runs on every tap before the playing check, so mMediaPlayer is expected
                        // to be non-null after this call.
                        mArticleListening.initMediaPlayer()
                        if (mArticleListening.mMediaPlayer?.isPlaying!!) {
                            //PAUSE
                            mArticleListening.pauseArticleListening(polyMenuItem)
                        } else {
                            // The source id takes precedence. For example, with sourceId "" and
                            // articleId "ABC" the URL becomes ARTICLE_LISTENING_URL + "ABC" +
                            // ARTICLE_LISTENING_MP3.
                            val articleIdListen = if (sourceId.isNotEmpty()) sourceId else articleId
                            val mp3Url =
                                ArticleListeningPlayer.ARTICLE_LISTENING_URL + articleIdListen + ArticleListeningPlayer.ARTICLE_LISTENING_MP3
                            //PLAY
                            mArticleListening.playArticleListening(mp3Url, this@ArticleWebActivity, polyMenuItem)
                        }

                        // Re-registered on every tap. When playback ends, the player is released
                        // and the menu item is passed so its icon can be reset.
                        mArticleListening.mMediaPlayer!!.setOnCompletionListener {
                            polyMenuItem?.let { mArticleListening.releaseArticleListening(it) }
                        }
                    }
                }
            }

            //북마크
            findItem(R.id.menu_bookmark)?.actionView?.findViewById<ImageView>(R.id.bookmark_icon)?.setOnClickListener {
                if (website.isNotEmpty()) { //오류 처리

                    // The icon is disabled before the request and re-enabled on every path through
                    // addBookmark, which blocks repeated taps while a request is pending.
                    mMenu?.findItem(R.id.menu_bookmark)?.actionView?.findViewById<ImageView>(R.id.bookmark_icon)?.isEnabled = false

                    addBookmark()
                }
            }
        }
        return true
    }

    /**
     * Called after onCreateOptionsMenu and again whenever the menu is invalidated. Each call
     * re-evaluates audio visibility and may start a new comment count request.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        polyMenuItem = menu?.findItem(R.id.menu_poly)
        checkPoly()
        updateCommentMenu()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child activity that returns RESULT_OK reloads the page, including the login screen
        // started with request code 800 in addBookmark.
        if (resultCode == RESULT_OK) {
            fragment.retry()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // 글씨 크기 설정 값을 SharedPreference에 저장한다.
        CApplication.prefs!!.settingArticleTextSizeIdx = textSizeIdx
        // The font type index is always reset to 0 on exit, whatever it was before.
        CApplication.prefs!!.settingFontTypeIdx = 0
    }

    fun createDynamicLink() {
        // The Branch content object is keyed by the article id. Its metadata marks the link as a
        // live blog and carries the user UUID only when one exists.
        val buo: UniversalObject = UniversalObject()
            .setCanonicalIdentifier(articleId)
            .setTitle(articleTitle)

        val addParams = ContentMetadata()

        addParams.addCustomMetadata("liveBlogging", "Y")
        if (!CApplication.uuid.isNullOrEmpty()) {
            addParams.addCustomMetadata("UUID", CApplication.uuid)
        }
        buo.setContentMetadata(addParams)

        // Deep link path, canonical URL and fallback all use domain, so the short link resolves to
        // the same article address as the plain share link.
        val lp = LinkProperties()
            .setFeature("sharing")
            .addControlParameter("\$deeplink_path", domain)
            .addControlParameter("\$canonical_url", domain)
            .addControlParameter("\$fallback_url", domain)
            .addControlParameter("\$always_deeplink", "true")
            .addControlParameter(
                "\$ios_url", "https://apps.apple.com/kr/app/sample-news/id0000000000"
            ).addControlParameter(
                "\$android_url",
                "https://play.google.com/store/apps/details?id=com.example.newsapp"
            )

        // The callback arrives asynchronously. On error quickLink falls back to domain, which is
        // the value it already held.
        buo.generateShortUrl(this, lp) { url, error ->
            quickLink = if (error == null) {
                url
            } else {
                //RECOVERY
                domain
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }


    override fun onPause() {
        super.onPause()
        //chartbeat tracking
        if (!CApplication.trackId.isNullOrEmpty()) {
            // Tells Chartbeat the view was left; onResume starts a new view through
            // setChartbeatView.
            Tracker.userLeftView(CApplication.trackId)
        }

        // 음성 재생시 일시 정지 처리
        mArticleListening.let { player ->
            polyMenuItem?.let {
                // Audio pauses whenever the screen leaves the foreground. The button state is
                // reset to DEFAULT so the next tap starts from the initial state.
                player.pauseArticleListening(it)
                player.mButtonCheck = ArticleListeningPlayer.DEFAULT
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setChartbeatView()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        //chartbeat tracking
        Tracker.userInteracted()
    }

    /**
     * Hides a panel when a touch lands outside both the panel and its own menu button. The button
     * is excluded because its click listener toggles the panel, and hiding it here first would let
     * that toggle reopen it at once. If the menu or the action view is missing, the panel stays
     * open. The event is always passed on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 글씨 변경 영역 터치시 숨김
        if (binding.articleTextsizeArea.isShown) {
            val screenTouch = Point(ev.rawX.roundToInt(), ev.rawY.roundToInt())
            if (!isTouchInside(binding.articleTextsizeArea, screenTouch)) {
                mMenu?.findItem(R.id.menu_textsize)?.actionView?.let {
                    if (!isTouchInside(it, screenTouch)) {
                        binding.articleTextsizeArea.visibility = View.GONE
                    }
                }
            }
        }
        // 공유하기 영역 터치시 숨김
        if (binding.articleShareArea.isShown) {
            val screenTouch = Point(ev.rawX.roundToInt(), ev.rawY.roundToInt())
            if (!isTouchInside(binding.articleShareArea, screenTouch)) {
                mMenu?.findItem(R.id.menu_share)?.actionView?.let {
                    if (!isTouchInside(it, screenTouch)) {
                        binding.articleShareArea.visibility = View.GONE
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 팝업 메뉴 관련하여 외부 터치시 닫히도록 터치 위치가 뷰 안인지 확인
     */
    fun isTouchInside(view: View, point: Point): Boolean {
        // getDrawingRect gives local coordinates, and offsetting them by the on-screen position
        // makes them comparable with raw touch coordinates. Example: a 50x30 view at screen
        // position (100,200) gives rect (100,200,150,230). Point (120,210) is inside, while
        // (150,210) is not, because the right and bottom edges are exclusive.
        val rect = Rect()
        view.getDrawingRect(rect)
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        rect.offset(location[0], location[1])
        return rect.contains(point.x, point.y)
    }


    /**
     * 음성재생 종료
     */
    override fun finish() {
        super.finish()
        // 음성 재생 종료
        mArticleListening.let { player ->
            polyMenuItem?.let {
                // Audio is released on every finish call, including Back and returnToHome, but
                // only once the menu item has been cached.
                player.releaseArticleListening(it)
            }
        }
    }


    // 버튼 이벤트
    fun articleBtnEvent(view: View) {
        // Click handler shared by the panel buttons; ids not listed here are ignored.
        when (view.id) {
            R.id.bookmark_go -> { //마이잡지로
                returnToHome()
            }

            R.id.article_sns_facebook -> { //페북
                shareToFacebook()
            }

            R.id.article_sns_kakao -> { //카카오톡
                shareToKakao()
            }

            R.id.article_sns_twitter -> { //트위터
                shareToTwitter()
            }

            R.id.article_sns_url -> { //URL복사하기
                copyUrl()
            }

            R.id.text_size_btn1,
            R.id.text_size_btn2,
            R.id.text_size_btn3,
            R.id.text_size_btn4 -> {
                onTextSizeSelected(view)
            }

            R.id.close_btn -> {
                binding.articleBookmarkArea.visibility = View.GONE
            }
        }
    }


    fun checkPoly() {
        if (polyMenuItem != null) {
            isPoly.let {
                // The audio item is shown only when isPoly matches one of the two values, ignoring
                // case. An empty value or any other value hides it. Nothing happens before the
                // menu item is cached.
                if (it.isNotEmpty() && (it.equals("Newsroom", true) || it.equals(
                        "Newsroom.example", true
                    ))
                ) {
                    polyMenuItem?.isVisible = true
                } else {
                    polyMenuItem?.isVisible = false
                }
            }
        }
    }

    /**
     * Hides all three panels at once.
     */
    fun closeControlView() {
        binding.articleTextsizeArea.visibility = View.GONE
        binding.articleShareArea.visibility = View.GONE
        binding.articleBookmarkArea.visibility = View.GONE
    }


    /**
     * 북마크 처리
     */
    fun addBookmark() {
        // Users who are not logged in get a message and the login screen instead of a request.
        if (CApplication.isLogin) {
            val map = HashMap<String, Any>()
            map["uuid"] = CApplication.uuid!!
            map["articleid"] = articleId
            map["website"] = website
            map["scrappath"] = "APP"

            val apiService = RetrofitClient("https://api-gateway.example/").retrofitObject
            val call = apiService?.requestBookmarkAdd(map)

            call?.enqueue(object : Callback<JsonObjectBuilder?> {
                override fun onResponse(call: Call<JsonObjectBuilder?>, response: Response<JsonObjectBuilder?>) {
                    mMenu?.findItem(R.id.menu_bookmark)?.actionView?.findViewById<ImageView>(R.id.bookmark_icon)?.isEnabled = true

                    // A non-successful HTTP status re-enables the icon but shows no message.
                    if (response.isSuccessful) {
                        // When the body or its "code" field is absent, the chain yields the text
                        // "null". Codes other than the three mapped below are shown raw as the
                        // toast text.
                        var responseMsg = response.body()?.getAsJsonPrimitive("code")?.asString.toString()
                        when (responseMsg) {
                            "200" -> {
                                responseMsg = baseContext.getString(R.string.add_bookmark)
                            }

                            "600003", "600010" -> {
                                responseMsg = baseContext.getString(R.string.already_bookmark)
                            }
                        }
                        Toast.makeText(baseContext, responseMsg, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<JsonObjectBuilder?>, t: Throwable) {
                    // A network failure only re-enables the icon; the user sees no message.
                    mMenu?.findItem(R.id.menu_bookmark)?.actionView?.findViewById<ImageView>(R.id.bookmark_icon)?.isEnabled = true
                }
            })
        } else { //로그인 요청
            mMenu?.findItem(R.id.menu_bookmark)?.actionView?.findViewById<ImageView>(R.id.bookmark_icon)?.isEnabled = true
            Toast.makeText(baseContext, baseContext.getString(R.string.login_bookmark_requird), Toast.LENGTH_LONG).show()
            // Request code 800; a RESULT_OK return reloads the page through onActivityResult.
            startActivityForResult(Intent(baseContext, LoginWActivity::class.java), 800)
        }
    }

    fun setChartbeatView() {
        // CHARTBEAT Tracking
        if (articleTitle.isNotEmpty()) {
            CApplication.setChartbeatView(
                this, webviewUrl, articleTitle, canonicalSection, author, "article"
            )
        }
    }

    /**
     * 글꼴 크기 UI 업데이트
     */
    fun updateTextSizeButtons() {
        // 버튼 선택 상태를 업데이트 한다
        textSizeViews.forEachIndexed { i, v ->
            if (i == textSizeIdx) {
                // The selected button gets the "on" border and a black tint; every other button
                // gets the "off" border and a gray tint. An index outside 0..3 leaves all four
                // unselected.
                v.background = ContextCompat.getDrawable(
                    baseContext, R.drawable.textsize_border_on
                )
                v.setColorFilter(
                    ContextCompat.getColor(baseContext, R.color.black), PorterDuff.Mode.SRC_ATOP
                )
            } else {
                v.background = ContextCompat.getDrawable(
                    baseContext, R.drawable.textsize_border_off
                )
                v.setColorFilter(
                    ContextCompat.getColor(baseContext, R.color.gray_60), PorterDuff.Mode.SRC_ATOP
                )
            }
        }
    }

    /**
     * 글꼴 크기 선택
     */
    fun onTextSizeSelected(view: View) {
        // The local variable shadows the field. An unknown id keeps the current size, so the page
        // still receives a font size call.
        val textSizeIdx = when (view.id) {
            R.id.text_size_btn1 -> 0
            R.id.text_size_btn2 -> 1
            R.id.text_size_btn3 -> 2
            R.id.text_size_btn4 -> 3
            else -> this.textSizeIdx
        }
        this.textSizeIdx = textSizeIdx

        // 글꼴 사이즈를 변경한다
        val js = "javascript:chosun.settingFontSize('${FontSettings.fontSizeCookieValue[textSizeIdx]}');"
        fragment.setWebUrl(js)

        // 버튼 선택 상태를 업데이트 한다
        updateTextSizeButtons()
    }

    /**
     * 코멘트 개수 업데이트
     */
    fun loadCommentCount() {
        val apiService = RetrofitClient("https://comment-api.example/svc/guest/m/").retrofitObject
        // The comment service is queried by source id when there is one and by article id
        // otherwise, together with the formatted publish date.
        val id = sourceId.ifEmpty { articleId } // sourceId가 없는 경우에 articleId를 넣는다.
        val call = apiService?.getCommentCnt(id, mPubDate)
        call?.enqueue(object : Callback<CommentCount?> {
            override fun onResponse(call: Call<CommentCount?>, response: Response<CommentCount?>) {
                if (response.isSuccessful) {
                    val responseMsg = response.body()
                    // The count can arrive before the menu views were cached, so the lookup is
                    // retried here. If the menu still does not exist, the label stays null and the
                    // count is dropped.
                    if (this@ArticleWebActivity.mCommentCnt == null) {
                        refreshCommentMenu()
                    }

                    this@ArticleWebActivity.mCommentCnt?.let {
                        // The raw total is formatted by changeCommentCntUnit before display.
                        it.text = CommonUtils.changeCommentCntUnit(responseMsg?.tot_article!!)
                    }
                }
            }

            override fun onFailure(call: Call<CommentCount?>, t: Throwable) {
            }
        })
    }

    fun shareToFacebook() {
        val items = ArrayList<Intent>()
        val facebookLink = "http://www.facebook.com/sharer.php?u=$quickLink"
        // Looks for an app whose package name contains the given package string. If one is found,
        // a chooser is opened around its targeted share intent; otherwise the web sharer opens in
        // the browser with the share link.
        findShareIntent("com.facebook.katana", "", quickLink)?.let {
            items.add(it)

            if (items.size != 0) {
                // The first intent becomes the chooser target and the rest become extra initial
                // choices, which is an empty array when there is only one.
                val target = items.removeAt(0)
                val chooserIntent = Intent.createChooser(target, "")
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, items.toTypedArray())
                startActivity(chooserIntent)
            }
        } ?: run {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(facebookLink)))
        }
    }

    fun shareToKakao() {
        // With the app installed the scrape template is sent through the SDK and the intent it
        // returns is started. Otherwise the web sharer page is opened in a browser.
        if (KakaoLinkClient.instance.isKakaoLinkAvailable(this)) { //카카오톡 설치가 되어있는 경우..
            KakaoLinkClient.instance.scrapTemplate(this, quickLink) { result, e ->
                if (e != null) {
                    Toast.makeText(this, "공유를 실패하였습니다.", Toast.LENGTH_SHORT).show()
                } else if (result != null) {
                    DebugLog.d(TAG, "카카오링크 보내기 성공 " + result.intent)
                    startActivity(result.intent)
                    // Warning Msg
                    DebugLog.w(TAG, "Warning Msg: " + result.warningMsg)
                    // Argument Msg
                    DebugLog.w(TAG, "Argument Msg: " + result.argumentMsg)
                }
            }
        } else {
            val scrapUrl = WebLinkClient.instance.scrapTemplateUri(quickLink)
            try {
                // Tries the default browser first. If that is unsupported it falls back to the
                // SDK's open, and a toast appears only when no browser can handle it.
                BrowserOpener.openWithDefault(this, scrapUrl)
            } catch (se: UnsupportedOperationException) {
                try {
                    BrowserOpener.open(this, scrapUrl)
                } catch (ane: ActivityNotFoundException) {
                    Toast.makeText(this, "설치된 인터넷 브라우저가 없습니다.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun shareToTwitter() {
        // The share link is appended to the tweet intent URL as the text parameter.
        val tweetLink = "https://twitter.com/intent/tweet?text=$quickLink"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(tweetLink)))
    }

    fun copyUrl() {
        try {
            //copy to clipboard
            val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("공유", quickLink)
            clipboardManager.setPrimaryClip(clipData)
            // Android 13 (API 33) and later show their own confirmation when the clipboard
            // changes, so the toast is shown only up to API 32.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                Toast.makeText(this, resources.getString(R.string.text_copy), Toast.LENGTH_SHORT).show()
            }
        } catch (se: SecurityException) {
            Toast.makeText(this, resources.getString(R.string.text_cant_copy), Toast.LENGTH_SHORT).show()
        }
    }

    fun returnToHome() {
        val intent = Intent()
        // The caller receives the bottom bar item id for the bookmark tab as "tab_position",
        // together with RESULT_OK.
        intent.putExtra("tab_position", R.id.menu_bottom3) //북마크뷰타는 거니까.
        setResult(RESULT_OK, intent)
        finish()
    }

    fun refreshCommentMenu() {
        mMenu?.run {
            // Caches the comment label and the comment item from the current menu. Both stay null
            // while mMenu is null.
            this@ArticleWebActivity.mCommentCnt =
                findItem(R.id.menu_comment)?.actionView?.findViewById(R.id.comment_cnt)
            mCommentArea = findItem(R.id.menu_comment)

            // Live blog pages hide the comment, bookmark, audio and text size items, leaving
            // sharing.
            if (mLiveBlogginCheck) {
                findItem(R.id.menu_comment)?.isVisible = false
                findItem(R.id.menu_bookmark)?.isVisible = false
                findItem(R.id.menu_poly)?.isVisible = false
                findItem(R.id.menu_textsize)?.isVisible = false
            }
        }
    }

    fun updateCommentMenu() {
        // The comment item is hidden only when it is cached and both author and title contain the
        // same fixed name. In every other case the count is requested, including before the item
        // is cached.
        if (mCommentArea != null && author.contains("홍길동") && articleTitle.contains("홍길동")) {
            mCommentArea?.isVisible = false
        } else {
            loadCommentCount()
        }
    }


    fun findShareIntent(target: String, subject: String, text: String): Intent? {
        // Matching is a substring test on the lowercased package name. The first match wins and
        // gets the subject, the text and an explicit package. null is returned when no ACTION_SEND
        // text handler exists or none matches.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        val pm = packageManager
        var found = false
        val resInfo = pm.queryIntentActivities(intent, 0)
        if (resInfo.isEmpty()) {
            return null
        }

        for (info in resInfo) {
            if (info.activityInfo.packageName.lowercase(Locale.ROOT).contains(target)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent.putExtra(Intent.EXTRA_TEXT, text)
                intent.setPackage(info.activityInfo.packageName)
                found = true
                break
            }
        }
        if (!found) {
            return null
        }
        return intent
    }

    fun setBookmarView() {
        // When the user has opted out through noSeeCheck, the bookmark panel never opens and the
        // other panels are left as they are.
        val bookmarkActionNoSee = CApplication.prefs!!.bookmarkActionNoSee

        if (!bookmarkActionNoSee) {
            binding.articleTextsizeArea.visibility = View.GONE
            binding.articleShareArea.visibility = View.GONE

            // Each call toggles the bookmark panel and closes the other two, so at most one panel
            // is open.
            if (binding.articleBookmarkArea.visibility == View.GONE) {
                binding.articleBookmarkArea.visibility = View.VISIBLE
            } else {
                binding.articleBookmarkArea.visibility = View.GONE
            }
        }
    }

    fun setShareView() {
        binding.articleTextsizeArea.visibility = View.GONE
        binding.articleBookmarkArea.visibility = View.GONE

        // Toggles the share panel and closes the other two. A second tap on the share button
        // closes it, because dispatchTouchEvent ignores touches on that button.
        if (binding.articleShareArea.visibility == View.GONE) {
            binding.articleShareArea.visibility = View.VISIBLE
        } else {
            binding.articleShareArea.visibility = View.GONE
        }
    }

    fun setTextsizeView() {
        binding.articleShareArea.visibility = View.GONE
        binding.articleBookmarkArea.visibility = View.GONE

        // Toggles the text size panel and closes the share and bookmark panels, following the same
        // one-panel rule.
        if (binding.articleTextsizeArea.visibility == View.GONE) {
            binding.articleTextsizeArea.visibility = View.VISIBLE
        } else {
            binding.articleTextsizeArea.visibility = View.GONE
        }
    }

}
