/*
 * Builds the lower part of an article screen: it inflates one layout and fills its containers with
 * a subscription banner, hashtag rows, related articles fetched with Retrofit, author cards, two
 * ad slots, section and home most-read pages in WebViews, two TBLClassicUnit widgets, a comments
 * WebView and terms links. make inflates that layout into mTopLayout and then makeViewAndListener
 * runs the bind steps against it, so every step depends on the field being set first. Ad
 * containers are handed back through the shared ArticleLayoutHolder, and the comments WebView is
 * kept in mWebView so onRefresh can reload it. The nested WebView clients pass link navigation to
 * UrlRouter, and the chrome client shows page alerts and confirms as dialogs.
 */
package app.article2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import app.article.Tag
import app.article.api.ArticleEventListener
import app.article.api.ArticleLayoutHolder
import app.article.api.ArticleViewMaker
import app.article.api.PlacementProperties
import app.article.model.Article
import app.article.model.Article2
import app.article.model.AuthorProfile
import app.article.related.RelatedArticleAdapter
import app.components.SlickSliderView
import app.download.RetrofitClient
import app.ui.ArticleTagLayout
import app.util.CommonUtils
import app.util.DebugLog
import app.util.SectionCodes
import app.util.ThemeColors
import app.util.AppUrls as UrlConstants
import app.util.UrlRouter

import com.bumptech.glide.Glide
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.ArticleActivity
import com.pelvimex.android.view.CommonWebActivity
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.cyratra.android.TBLClassicPage
import com.cyratra.android.TBLClassicUnit
import com.cyratra.android.Taboola
import com.cyratra.android.listeners.TBLClassicListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.CustomTypefaceSpan

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * contentData receives the ad containers found in the layout, and articleUrl keys the
 * TBLClassicUnit page; both may be null.
 */
class ArticleBottomView(context: Context?, contentData: ArticleLayoutHolder?, articleUrl: String?) : ArticleViewHelper(context), ArticleViewMaker, ArticleEventListener {

    companion object {
        /**
         * Log tag, also read by the nested ArticleWebViewClient.
         */
        private val TAG: String = ArticleBottomView::class.java.simpleName
    }

    /**
     * Set only by bindComments, and only when it actually loads comments; otherwise it stays null
     * and onRefresh has nothing to reload.
     */
    var mWebView: WebView? = null
    /**
     * Root of the inflated bottom layout; every bind step looks up its views here, so it must be
     * assigned before any of them runs.
     */
    var mTopLayout: LinearLayout? = null
    var mContentData: ArticleLayoutHolder? = contentData
    var mArticleurl: String? = articleUrl
    /**
     * Placeholder only: bindTags replaces it with a new row layout for each line of tags and adds
     * tags to whichever row is current.
     */
    var mTagLayout: LinearLayout = LinearLayout(mContext)

    /**
     * Returns null without building anything when browser is not 0 or there is no inflater;
     * otherwise it returns the filled root layout.
     */
    override fun make(articleData: Article2, browser: Int): Any?{
        if(browser != 0 || mInflater == null) return null

        // Inflated with a null parent, so the caller decides where the returned view is attached.
        mTopLayout = mInflater?.inflate(R.layout.article_bottom, null) as LinearLayout

        // Must follow the inflate above, because bindRelated and bindTaboola dereference views
        // from mTopLayout with !! and would throw on a null root.
        return makeViewAndListener(articleData)
    }

    /**
     * Runs the bind steps in a fixed sequence, each filling its own container found by id in
     * mTopLayout, then applies the background colour to the whole root and returns it.
     */
    override fun makeViewAndListener(articleData: Article2): Any?{
        // Adds a banner only when the application holds banner data for this article's section
        // choice.
        bindSubscriptionBanner(articleData)

        //태그
        bindTags(articleData)

        //관련기사
        bindRelated(articleData)

        //기자소개
        bindAuthors(articleData)

        //구글광고 1
        loadAd("/NETWORK_CODE/appArticle/aa1")

        //많이읽힌뉴스
        bindTopPage(articleData)

        //분할 타불라 1
        bindTaboola(0)

        //댓글
        bindComments(articleData)

        //분할 타불라 2
        bindTaboola(1)

        //많이 본 기사
        bindMostRead()

        //구글광고 2
        loadAd("/NETWORK_CODE/appArticle/aa2")

        //개인정보,이용약관
        bindTermsLinks()

        //Color
        val down = ThemeColors(mContext!!).ArticleBgBinder()
        // Colours the root after all children have been added, under the ARTICLE_BOTTOM_BG key.
        down.location("ARTICLE_BOTTOM_BG", mTopLayout!!)

        return mTopLayout
    }

    /**
     * Only the aa1 and aa2 unit ids do anything here; any other id, including null, is silently
     * ignored when isYoutube is false.
     */
    private fun loadAd(adUnitId: String?){
        // When isYoutube is set, both ad areas are hidden on each call, whichever unit id was
        // passed, so no ad view is created.
        if(isYoutube){
            val googleAreaMiddle = mTopLayout?.findViewById<RelativeLayout>(R.id.google_area_middle)
            val googleAreaBottom = mTopLayout?.findViewById<RelativeLayout>(R.id.google_area_bottom)
            googleAreaMiddle?.visibility = View.GONE
            googleAreaBottom?.visibility = View.GONE
        } else {
            if(adUnitId == "/NETWORK_CODE/appArticle/aa1"){
                // Stores the container and its empty-state text on the shared holder so code
                // outside this class that holds mContentData can reach this ad slot later.
                if(mContentData != null) mContentData!!.mAdMiddle = mTopLayout?.findViewById<RelativeLayout>(R.id.ad_middle)
                if(mContentData != null) mContentData!!.mAdMiddleEmptyText = mTopLayout?.findViewById<TextView>(R.id.ad_empty_middle)
                // The ad view from getAdView is added only when the holder exists and the layout
                // actually has the container.
                if(mContentData != null) if(mContentData!!.mAdMiddle != null) mContentData!!.mAdMiddle!!.addView(getAdView(adUnitId))
            } else if(adUnitId == "/NETWORK_CODE/appArticle/aa2"){
                // Same pattern as the aa1 branch, but for the bottom slot and its empty-state
                // text.
                if(mContentData != null) mContentData!!.mAdBottom = mTopLayout?.findViewById<RelativeLayout>(R.id.ad_bottom)
                if(mContentData != null) mContentData!!.mAdBottomEmptyText = mTopLayout?.findViewById<TextView>(R.id.ad_empty_bottom)
                if(mContentData != null) if(mContentData!!.mAdBottom != null) mContentData!!.mAdBottom!!.addView(getAdView(adUnitId))
            }
        }
    }

    /**
     * Delegates to the listener's default first, then reloads only the comments WebView; the
     * most-read WebViews and the related list are not refreshed.
     */
    override fun onRefresh(browser: Int){
        super<ArticleEventListener>.onRefresh(browser)

        if(mWebView != null) mWebView!!.reload()
    }

    /**
     * 기사 구독 배너
     */
    private fun bindSubscriptionBanner(d: Article2) {
        // Does nothing without a context or an inflated root.
        if(mContext != null && mTopLayout != null) {
            val banner: LinearLayout? = mTopLayout?.findViewById(R.id.subscription_banner)
            // Tests the string form of the section list for the watching path and passes the
            // result to getBannerData, which picks which banner data to use.
            val watingTest = d.arrSection.toString().contains("/culture-life/watching")
            var bannerSection = CApplication.bannerData?.getBannerData(watingTest)
            if (bannerSection != null){
                // SlickSliderView builds the slider from the chosen banner data; if the layout has
                // no subscription_banner container, the view is built but never added.
                val bannerView = SlickSliderView(mContext!!).make(bannerSection)
                banner?.addView(bannerView)
            }
        }
    }

    /**
     * 태그
     */
    fun bindTags(d: Article2){
        // Tags are drawn as rows of TextViews; ArticleTagLayout measures them first and reports
        // where each new row must begin.
        val tagArea = mTopLayout?.findViewById<LinearLayout>(R.id.hashtag_area)
        val typeLayout: Map<Int, Int>
        val builder = ArticleTagLayout(mContext!!)

        // The area is shown only when tags are initialised and the list is non-empty; otherwise it
        // is hidden and nothing else runs.
        if(d.isTagsInit() && d.tags != null && d.tags!!.isNotEmpty()){
            tagArea?.visibility = LinearLayout.VISIBLE
        } else {
            tagArea?.visibility = LinearLayout.GONE
            return
        }

        if(d.isTagsInit()) {
            val tagData = d.tags!!
            // Each value in the returned map is checked against 1 to mark a row break, and entries
            // are read in iteration order alongside tagData by the counter below, so the map must
            // hold one entry per tag in tag order.
            typeLayout = builder.getViewWidth("Tag", d)
            // Keyed by view so the click handler can find the tag index for the TextView it was
            // given.
            val viewMap: MutableMap<TextView, Int> = LinkedHashMap()

            // Read after getViewWidth, which is the call that measures the rows.
            val lastLineCount = builder.totalLineCount

            // The first row gets the all-zero getMakeLayout arguments when totalLineCount is 0,
            // otherwise the variant ending in 8.
            mTagLayout = if(lastLineCount == 0) builder.getMakeLayout(0,0,0,0) else builder.getMakeLayout(0,0,0,8)
            tagArea?.addView(mTagLayout)

            var count = 0
            // Counts the extra rows opened so far; for example, with totalLineCount 2 the first
            // break opens a row with the 8 variant (move 1 < 2) and the second break opens one
            // with the all-zero call (move 2).
            var move = 1
            for ((t, i) in typeLayout) {
                val textView = TextView(mContext)
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.rightMargin = mContext!!.resources.getDimension(R.dimen.article_elements_vertical_half_margin).toInt()
                textView.layoutParams = lp
                textView.setTextColor(ContextCompat.getColor(mContext!!, R.color.chosun_blue))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext!!.resources.getDimension(R.dimen.fontsize_18))
                // count indexes tagData in step with the map iteration, so a map with more entries
                // than tags throws IndexOutOfBoundsException.
                textView.text = "#" + tagData[count].text
                textView.background = ContextCompat.getDrawable(mContext!!, R.drawable.article_hashtag_underline)
                setFont(textView, R.font.notosans_kr_regular)

                viewMap[textView] = count

                // A break value of 1 opens a new row before this tag is added, so the tag becomes
                // the first item of that row.
                if(i == 1){
                    mTagLayout = if(move < lastLineCount) builder.getMakeLayout(0,0,0,8) else builder.getMakeLayout(0,0,0,0)
                    tagArea?.addView(mTagLayout)
                    move++
                }

                // Tags without a slug still appear but get no click handler, since their URL could
                // not be built.
                if (tagData[count].slug != null && tagData[count].slug?.isNotEmpty()!!)
                    textView.setOnClickListener { onTagClick(tagData, viewMap, textView, it) }
                mTagLayout.addView(textView)

                count++
            }
        }
    }

    /**
     * Looks up the tag index through viewMap for the tapped TextView, then opens CommonWebActivity
     * with the tag's text as the title and a tag page URL built from the domain constant and the
     * slug.
     */
    private fun onTagClick(tagData: List<Tag>, viewMap: Map<TextView, Int>, mTextView: TextView, view: View) {
        val intent = Intent(mContext, CommonWebActivity::class.java)
        val tagUrl = UrlConstants.CHOSUN_DOMAIN+"tag/" + tagData[viewMap[mTextView]!!].slug +"/?outputType=native"
        // CLEAR_TOP drops activities above an existing CommonWebActivity instance instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("COMMON_NAME", tagData[viewMap[mTextView]!!].text)
        intent.putExtra("COMMON_URL", tagUrl)
        mContext!!.startActivity(intent)
    }

    /**
     * 두개 이상의 기자 정보 표시
     * 데이터 있을때만 표시
     */
    private fun bindAuthors(d: Article2){
        val authorArea = mTopLayout?.findViewById<LinearLayout>(R.id.author_area_bottom)
        // Only profiles marked isAuthor that have a non-empty bylineOrg are kept; the area is
        // hidden when none pass.
        val authorList: MutableList<AuthorProfile> = ArrayList()
        if(d.authorList.isNotEmpty()){
            for (al in d.authorList) {
                if (al.isAuthor && (!al.bylineOrg.isNullOrEmpty())) {
                    authorList.add(al)
                }
            }
        }

        if(authorList.isNotEmpty()){
            authorArea?.visibility = LinearLayout.VISIBLE
        } else {
            authorArea?.visibility = LinearLayout.GONE
            return
        }

        authorList
                .forEachIndexed { index, authorProfile ->
                    val authorItem = if(mInflater != null) mInflater?.inflate(R.layout.item_author, null) as LinearLayout else null
                    var byline: String? = null

                    if (authorItem != null) {
                        val imgFace: ImageView = authorItem.findViewById(R.id.image_face)
                        val txtByline: TextView = authorItem.findViewById(R.id.author_byline)
                        val txtBio: TextView = authorItem.findViewById(R.id.author_bio)

                        val authorArticle: ImageView = authorItem.findViewById(R.id.author_article)
                        val authorFacebook: ImageView = authorItem.findViewById(R.id.author_facebook)
                        val authorTwitter: ImageView = authorItem.findViewById(R.id.author_twitter)
                        val authorMail: ImageView = authorItem.findViewById(R.id.author_mail)

                        // The photo is loaded only when online and an image URL exists; it is
                        // hidden when offline, without an image, or when the activity is already
                        // destroyed, since Glide must not be started for a destroyed activity.
                        if(CommonUtils.getNetworkConnected(mContext!!) && authorProfile.image.isNotEmpty()){
                            if ((mContext as Activity).isDestroyed) {
                                imgFace.visibility = View.GONE
                            }else{
                                Glide.with(mContext!!)
                                        .load(authorProfile.image)
                                        .circleCrop()
                                        .into(imgFace)
                                // The photo is made clickable only for author profiles, which
                                // after the filter above is every profile here.
                                if(authorProfile.isAuthor) imgFace.setOnClickListener { onAuthorImageClick(authorProfile, it) }
                            }
                        } else imgFace.visibility = View.GONE

                        authorArticle.setOnClickListener { onAuthorArticleClick(authorProfile, it) }

                        // start and end bound the bold span; end becomes the length of the cleaned
                        // byline, so only the name part is bold.
                        var start = 0
                        var end = 0
                        if (!authorProfile.bylineOrg.isNullOrEmpty()) {
                            byline = CommonUtils.removeHtmlTag(authorProfile.bylineOrg)
                            end = byline!!.length
                            txtByline.text = CommonUtils.removeHtmlTag(authorProfile.bylineOrg)
                            txtByline.setOnClickListener { onAuthorBylineClick(authorProfile, it) }
                        }

                        if (!authorProfile.role.isNullOrEmpty()) {
                            // The role is appended after two spaces, outside the bold range; for
                            // example a byline "abc" with role "desk" becomes "abc  desk" with
                            // characters 0 to 3 bold.
                            byline += "  " + authorProfile.role
                        }

                        if (byline != null && byline.isNotEmpty()) {
                            val word: Spannable = SpannableStringBuilder(byline)
                            val font = ResourcesCompat.getFont(mContext!!, R.font.notosans_kr_bold)
                            val notoKRBold = Typeface.create(font, Typeface.NORMAL)
                            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span
                            // from taking the bold face.
                            word.setSpan(CustomTypefaceSpan(notoKRBold), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            txtByline.text = word
                            // Replaces the byline click handler set earlier; both handlers open
                            // the same author page.
                            txtByline.setOnClickListener { onAuthorRoleClick(authorProfile, it) }
                        }

                        // Each social or mail icon is shown with a click handler only when its
                        // value is non-empty, and hidden otherwise.
                        if (authorProfile.facebook != null && authorProfile.facebook.isNotEmpty()) {
                            authorFacebook.visibility = View.VISIBLE
                            authorFacebook.setOnClickListener { onFacebookClick(authorProfile, it) }
                        } else authorFacebook.visibility = View.GONE

                        if (authorProfile.twitter != null && authorProfile.twitter.isNotEmpty()) {
                            authorTwitter.visibility = View.VISIBLE
                            authorTwitter.setOnClickListener { onTwitterClick(authorProfile, it) }
                        } else authorTwitter.visibility = View.GONE

                        if(authorProfile.email != null && authorProfile.email.isNotEmpty()){
                            authorMail.visibility = View.VISIBLE
                            authorMail.setOnClickListener { onEmailClick(authorProfile, it) }
                        } else authorMail.visibility = View.GONE

                        // Bio text has HTML tags stripped before display.
                        if(!authorProfile.bio.isNullOrEmpty()){
                            txtBio.visibility = View.VISIBLE
                            txtBio.text = CommonUtils.removeHtmlTag(authorProfile.bio)
                        } else txtBio.visibility = View.GONE

                        authorArea?.addView(authorItem)
                    }

                    // Adds a divider after every card except the last; three authors give dividers
                    // after indexes 0 and 1.
                    if(authorList.size > 1 && index < authorList.size - 1){
                        val divider = View(mContext!!)
                        // One dp converted to pixels gives a hairline independent of screen
                        // density.
                        val height = CommonUtils.getDpToPix(mContext!!, 1.0)
                        val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                        param.topMargin = mContext!!.resources.getDimensionPixelSize(R.dimen.default_margin)
                        divider.layoutParams = param

                        divider.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.day_g20_night_g90))
                        // On Android 10 and later this stops the system's forced dark mode from
                        // recolouring the divider, so only the day/night colour resource applies.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) divider.isForceDarkAllowed = false

                        authorArea?.addView(divider)
                    }
                }
    }

    private fun onFacebookClick(authorProfile: AuthorProfile, it: View?){
        // A value that already contains the facebook.com/ path is used as given; anything else is
        // treated as an id and prefixed with the site's base address.
        val facebookId = if(authorProfile.facebook.contains("facebook.com/")) authorProfile.facebook else "https://www.facebook.com/"+authorProfile.facebook

        val ffacebookintent = Intent(Intent.ACTION_VIEW, Uri.parse(facebookId))
        mContext!!.startActivity(ffacebookintent)
    }

    private fun onTwitterClick(authorProfile: AuthorProfile, it: View?){
        // Same rule as the Facebook handler: a full twitter.com/ link is kept, a bare id is
        // prefixed with the base address.
        val twitterId = if(authorProfile.twitter.contains("twitter.com/")) authorProfile.twitter else "https://www.twitter.com/"+authorProfile.twitter
        val tWitterintent = Intent(Intent.ACTION_VIEW, Uri.parse(twitterId))
        mContext!!.startActivity(tWitterintent)
    }

    private fun onEmailClick(authorProfile: AuthorProfile, it: View?){
        // Passes the author's address and a localised subject string to the shared mail helper.
        CommonUtils.sendEmail(mContext!!, authorProfile.email, null, mContext!!.resources.getString(R.string.send_email_to_author), false)
    }

    private fun onAuthorImageClick(authorProfile: AuthorProfile, it: View?){
        // The photo, article icon, byline and role handlers all open the same author page via
        // CommonUtils.goAuthorPage.
        CommonUtils.goAuthorPage(mContext!!, authorProfile)
    }
    /**
     * 기자 기자글로 이동
     */
    private fun onAuthorArticleClick(authorProfile: AuthorProfile, it: View?){
        CommonUtils.goAuthorPage(mContext!!, authorProfile)
    }

    /**
     * 기자아이디
     */
    private fun onAuthorBylineClick(authorProfile: AuthorProfile, it: View?){
        CommonUtils.goAuthorPage(mContext!!, authorProfile)
    }
    /**
     * 기자 직무
     */
    private fun onAuthorRoleClick(authorProfile: AuthorProfile, it: View?){
        CommonUtils.goAuthorPage(mContext!!, authorProfile)
    }
    /**
     * 관련기사
     */
    private fun bindRelated(d: Article2){
        val relateArea = mTopLayout?.findViewById<LinearLayout>(R.id.relate_area)
        val recyclerView = mTopLayout?.findViewById<RecyclerView>(R.id.relate_recyclerview)
        val heading = mTopLayout?.findViewById<TextView>(R.id.relate_heading)

        val colors = ThemeColors(mContext!!)
        val down = colors.ArticleBgBinder()
        // Colour is applied before the request, so the area is styled even if the response never
        // makes it visible.
        down.location("ARTICLE_BOTTOM_BG", relateArea!!)

        // Offline the area is hidden immediately and no request is made.
        if(CommonUtils.getNetworkConnected(mContext!!)){
            val retrofit = RetrofitClient((UrlConstants.CHOSUN_DOMAIN)).retrofitObject
            val call = retrofit?.getRelatedList(d.id)
            // The callback runs after bindRelated returns; a successful response with no basic
            // array or an empty one leaves the area's visibility unchanged.
            call?.enqueue(
                object: Callback<JsonObject?> {
                    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                        if(response.isSuccessful && response.body() != null){
                            val jsonObject = response.body()!!
                            if(jsonObject.has("basic")){
                                val jsonArray: JsonArray = jsonObject.getAsJsonArray("basic")
                                DebugLog.e(TAG, "관련 기사 개수 "+jsonArray.size())
                                // The area becomes visible only when at least one related item
                                // arrives.
                                if(jsonArray.size() > 0){
                                    relateArea?.visibility = LinearLayout.VISIBLE

                                    val articleList: MutableList<Article> = ArrayList()
                                    for (jsonEl in jsonArray) {
                                        // Each element is cast to JsonObject, and every field is
                                        // optional: a missing field leaves that Article property
                                        // at its default.
                                        val item: JsonObject = jsonEl as JsonObject
                                        val article = Article()
                                        if (item.has("headlines")) {
                                            if (item.getAsJsonObject("headlines").has("basic")) {
                                                article.title = item.getAsJsonObject("headlines").get("basic").asString
                                            }
                                        }
                                        if (item.has("_id")) {
                                            val jsonElement: JsonElement? = item.get("_id")
                                            if (jsonElement != null) {
                                                article.id = jsonElement.asString
                                            }
                                        }
                                        if (item.has("canonical_url")) {
                                            if (item.get("canonical_url").asString.isNotEmpty()) {
                                                // Drops the first character of canonical_url before
                                                // appending it to the domain constant, which
                                                // elsewhere in this class is followed directly by
                                                // path segments such as tag/.
                                                article.url = UrlConstants.CHOSUN_DOMAIN + item.get("canonical_url").asString.substring(1)
                                            }
                                        }
                                        if (item.has("promo_items")) {
                                            val promoItems = item.getAsJsonObject("promo_items")
                                            if (promoItems.has("basic")) {
                                                if (promoItems.getAsJsonObject("basic").has("resizedUrls")) {
                                                    // Only the 4x3_sm resized image is used as the
                                                    // thumbnail; items without it get no thumbnail.
                                                    if (promoItems.getAsJsonObject("basic").getAsJsonObject("resizedUrls").has("4x3_sm")) {
                                                        article.thumbnail = promoItems.getAsJsonObject("basic").getAsJsonObject("resizedUrls").get("4x3_sm").asString
                                                    }
                                                }
                                            }
                                        }

                                        articleList.add(article)
                                    }
                                    val adapter = RelatedArticleAdapter(articleList)
                                    recyclerView?.adapter = adapter
                                    // The decoration adds a bottom gap between items but not after
                                    // the last one.
                                    recyclerView?.addItemDecoration(RelatedItemDecoration())
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        // Network or parsing failures hide the whole related block.
                        relateArea?.visibility = LinearLayout.GONE
                    }
                })
        } else relateArea?.visibility = LinearLayout.GONE
    }

    /**
     * 많이 읽힌 뉴스
     */
    private fun bindTopPage(d: Article2){
        val toppageArea = mTopLayout?.findViewById<LinearLayout>(R.id.top_page_area)
        val heading = mTopLayout?.findViewById<TextView>(R.id.tv_top_page_title)
        // The heading is set before the checks, so it is filled even when the area ends up hidden.
        heading?.text = d.sectionName+" 많이 본 뉴스"

        val topPage = mTopLayout?.findViewById<WebView>(R.id.top_page_section)

        // Requires a connection and a non-blank section id; otherwise the area is hidden.
        if(CommonUtils.getNetworkConnected(mContext!!) && !d.sectionId.isNullOrBlank()){
            // substring(1) drops the first character of the section id; for a value like "/news"
            // the lookup uses "news", and the same trimmed value goes into the URL below.
            val hasSectionCode: Boolean = SectionCodes.SECTION_CODE.contains(d.sectionId!!.substring(1))
            if(hasSectionCode){
                toppageArea?.visibility = LinearLayout.VISIBLE

                setCommonWebView(topPage!!)
                // LinkWebViewClient hands every link tapped inside the page to UrlRouter.
                topPage.webViewClient = LinkWebViewClient(mContext!!)
                val topArticleUrl = "https://www.news.example/most-read/"+d.sectionId!!.substring(1)+"/?outputType=native"
                DebugLog.e(TAG, "섹션 많이 본 뉴스 "+topArticleUrl)
                topPage.loadUrl(topArticleUrl)
            } else {
                toppageArea?.visibility = LinearLayout.GONE
            }
        } else {
            toppageArea?.visibility = LinearLayout.GONE
        }
    }
    /**
     * 이용약관
     */
    private fun bindTermsLinks(){
        //이용약관
        val termsOfService = mTopLayout?.findViewById<TextView>(R.id.termsOfService)
        // Both links open an external handler through ACTION_VIEW rather than an in-app page.
        termsOfService?.setOnClickListener { onTermsClick(it) }

        //개인정보처리방침
        val informationProcessingPolicy = mTopLayout?.findViewById<TextView>(R.id.info_processing_policy)
        informationProcessingPolicy?.setOnClickListener { onPrivacyClick(it) }
    }

    private fun onTermsClick(it: View?) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://members.news.example/cms_user/term/index.jsp"))
        mContext?.startActivity(browserIntent)
    }

    private fun onPrivacyClick(it: View?) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://members.news.example/cms_user/privacy/web/index.jsp"))
        mContext?.startActivity(browserIntent)
    }

    /**
     * 타불라 공통
     */
    private fun bindTaboola(indexNumber: Int) {
        // Index 0 uses the first container and 1 the second; any other value falls back to the
        // first container and first placement properties.
        val taboolaContainer: LinearLayout? = when {
            indexNumber == 0 -> mTopLayout?.findViewById(R.id.taboola_area_first)
            indexNumber == 1 -> mTopLayout?.findViewById(R.id.taboola_area_second)
            else -> mTopLayout?.findViewById(R.id.taboola_area_first)
        }

        val classicUnit: TBLClassicUnit = when {
            indexNumber == 0 -> createTaboolaUnit(PlacementProperties.articleFirstProperties())
            indexNumber == 1 -> createTaboolaUnit(PlacementProperties.articleSecondProperties())
            else -> createTaboolaUnit(PlacementProperties.articleFirstProperties())
        }

        // Extra properties are set on the unit before fetchContent, so they apply to the first
        // request.
        val extraPropertiesMap = HashMap<String, String>()
        extraPropertiesMap["useOnlineTemplate"] = "true"
        extraPropertiesMap["allowNonOrganicClickOverride"] = "true"
        classicUnit.setUnitExtraProperties(extraPropertiesMap)

        // Offline the unit is still built but never attached or fetched, and its container is
        // hidden.
        if(CommonUtils.getNetworkConnected(mContext!!)) {
            taboolaContainer?.addView(classicUnit)
            classicUnit.fetchContent()
            taboolaContainer?.visibility = LinearLayout.VISIBLE
        }else{
            taboolaContainer?.visibility = LinearLayout.GONE
        }
        //color
        val colors = ThemeColors(mContext!!)
        val down = colors.ArticleBgBinder()
        // taboolaContainer!! throws if the layout lacks the container for this index, even when
        // offline.
        down.location("ARTICLE_BOTTOM_BG", taboolaContainer!!)
    }

    /**
     * 많이 본 기사
     */
    private fun bindMostRead(){
        // Online the home most-read page is loaded into its WebView; offline both the WebView and
        // its surrounding area are hidden.
        val toppage = mTopLayout?.findViewById<WebView>(R.id.toppage)

        if(CommonUtils.getNetworkConnected(mContext!!)){

            toppage?.visibility = View.VISIBLE
            setCommonWebView(toppage!!)
            toppage.webViewClient = LinkWebViewClient(mContext!!)

            toppage.loadUrl("https://www.news.example/most-read/home/?outputType=native")
        } else {
            val toppageArea = mTopLayout?.findViewById<LinearLayout>(R.id.toppage_area)
            toppageArea?.visibility = LinearLayout.GONE
            toppage?.visibility = LinearLayout.GONE
        }
    }

    private fun createTaboolaUnit(basePlacement: PlacementProperties.BasePlacement): TBLClassicUnit {
        // The page is keyed by the article URL, falling back to a fixed base address when no URL
        // was given.
        val classicPage: TBLClassicPage = Taboola.getClassicPage(mArticleurl ?: "https://msvr.news.example/", basePlacement.pageType)

        // The listener only writes success and failure results to standard output with the
        // placement name.
        return classicPage.build(mContext, basePlacement.placementName, basePlacement.mode, 1, object : TBLClassicListener() {
            override fun onAdReceiveSuccess() {
                super.onAdReceiveSuccess()
                println("Taboola | " + basePlacement.placementName + " onAdReceiveSuccess")
            }
            override fun onAdReceiveFail(error: String?) {
                super.onAdReceiveFail(error)
                println("Taboola | " + basePlacement.placementName + " onAdReceiveFail: " + error)
            }
            override fun onItemClick(
                placementName: String,
                clickId: String,
                url: String?,
                organic: Boolean,
                publicOrganicIndication: String?
            ): Boolean {
                // Clicked item URLs are passed to UrlRouter; a null URL is ignored, and the method
                // returns false for every click.
                if(url != null){
                    val router = UrlRouter(mContext!!)
                    router.start(url,null, null)
                }
                return false
            }
        })
    }


    /**
     * 댓글
     */
    private fun bindComments(d: Article2){
        // Comments are set up only when online and the CommonUtils check on this article returns
        // false; otherwise the WebView is left unconfigured and mWebView stays null.
        val checkKimdaejoong = CommonUtils.checkKimdaejoong(d)
        if (CommonUtils.getNetworkConnected(mContext!!) && !checkKimdaejoong) {
            mWebView = mTopLayout?.findViewById(R.id.comments100)

            // Fully transparent background so the layout's own background shows through the page.
            mWebView?.setBackgroundColor(Color.parseColor("#00000000"))

            val settings: WebSettings? = mWebView?.settings
            settings?.javaScriptEnabled = true
            // Allowing script-opened windows with multiple-window support makes WebView call
            // ArticleChromeClient.onCreateWindow instead of replacing the current page.
            settings?.javaScriptCanOpenWindowsAutomatically = true
            settings?.setSupportMultipleWindows(true)
            settings?.builtInZoomControls = false
            settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            settings?.domStorageEnabled = true
            settings?.useWideViewPort = true
            settings?.loadWithOverviewMode = true
            settings?.cacheMode = WebSettings.LOAD_DEFAULT

            mWebView?.setLayerType(View.LAYER_TYPE_NONE, null)
            // Compatibility mode lets the page load some insecure subresources inside a secure
            // page, as the platform decides.
            settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            mWebView?.webChromeClient = ArticleChromeClient(mContext!!)
            mWebView?.webViewClient = ArticleWebViewClient(mContext!!)
            // The comments page is addressed by the article id under the domain constant.
            mWebView?.loadUrl(UrlConstants.CHOSUN_DOMAIN+"comments/" + d.id + "?outputType=native")
        }
    }

    override fun onFinish() {
        // The qualified super call picks ArticleEventListener's implementation; this override adds
        // nothing to it.
        super<ArticleEventListener>.onFinish()
    }

    override fun onFontChange(contentData: ArticleLayoutHolder){
        super<ArticleEventListener>.onFontChange(contentData)
    }

    override fun onFontSizeControl(contentData: ArticleLayoutHolder){
        super<ArticleEventListener>.onFontSizeControl(contentData)
    }

    /**
     * 댓글 웹뷰의 자바스크립트 창/대화상자 처리
     */
    class ArticleChromeClient(context: Context) : WebChromeClient() {
        /**
         * Used both to build pop-up WebViews and, cast to ArticleActivity, as the dialog owner.
         */
        var mContext: Context = context

        /**
         * Gives each script-opened window a new WebView that is not placed in any layout; its
         * ArticleWebViewClient routes its navigation through UrlRouter, and sending resultMsg
         * completes the hand-off to the opener.
         */
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            val transport = resultMsg.obj as WebView.WebViewTransport
            val newWebView = WebView(mContext)
            newWebView.settings.javaScriptEnabled = true
            newWebView.webViewClient = ArticleWebViewClient(mContext)
            transport.webView = newWebView
            resultMsg.sendToTarget()
            // Returning true tells WebView that a new window was supplied.
            return true
        }

        /**
         * Empty, so a page's request to close a window has no effect here.
         */
        override fun onCloseWindow(window: WebView?) {
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
            // The cast throws ClassCastException unless the context is an ArticleActivity.
            val activity = mContext as ArticleActivity
            // The dialog cannot be cancelled, so the page's JsResult is resolved only by the OK
            // button.
            AlertDialog.Builder(activity)
                .setTitle("예시뉴스")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }
                .setCancelable(false)
                .create()
                .show()
            // Returning true tells WebView this handler shows the alert itself instead of the
            // default dialog.
            return true
        }

        override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
            val activity = mContext as ArticleActivity
            // Same non-cancellable dialog as the alert, but Cancel resolves the JsResult with
            // cancel so the page's confirm returns false.
            AlertDialog.Builder(activity)
                .setTitle("예시뉴스")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> result.cancel() }
                .setCancelable(false)
                .create()
                .show()
            return true
        }
    }

    /**
     * 댓글 웹뷰 클라이언트
     */
    class ArticleWebViewClient(context: Context) : WebViewClient() {
        var mContext: Context = context

        /**
         * The router decides: a true result stops WebView from loading the URL itself, false lets
         * it load normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            DebugLog.d(TAG, "0322 url : " + url)
            return UrlRouter(mContext).start(url, null, view)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * Keeps WebViewClient's default, which cancels the request on a certificate error.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * 웹뷰 내 링크 이동 처리
     */
    class LinkWebViewClient(context: Context) : WebViewClient() {
        val mContext: Context = context

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Routes every link through UrlRouter and returns its answer, so the router controls
            // whether the page navigates.
            return url?.let { UrlRouter(mContext).start(it, null, view!!) }!!
        }
    }

    /**
     * 관련기사 목록: 마지막 항목을 제외하고 아래 여백 추가
     */
    inner class RelatedItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Adds default_margin below every related item except the last; with five items, positions
         * 0 to 3 get the gap and position 4 gets none.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildLayoutPosition(view)
            val itemCount = parent.adapter?.itemCount
            // When the adapter is null, itemCount is null and the gap is added to every item.
            if (!(itemCount != null && position == itemCount - 1)) {
                outRect.bottom = view.context.resources.getDimensionPixelSize(R.dimen.default_margin)
            }
        }
    }
}
