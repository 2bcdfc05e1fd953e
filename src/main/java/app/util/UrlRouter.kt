/*
 * Routes URLs tapped in the app's web views and screens to a destination: a native article screen,
 * a home tab page, a list web page, login, or an external app or browser. start classifies each
 * URL through the inherited checkUrl and dispatches on the returned category string. Article links
 * go through goArticle, which either opens an article by id or requests the page's JSON, fills the
 * shared mArticleParamData, and lets routeLink pick the screen. The Retrofit calls are
 * asynchronous, so mArticleParamData changes after start has returned, and the callbacks reset the
 * shared checkPdfClick flag.
 */
package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast
import app.article.model.ArticleItem
import app.article.model.Tab
import app.audio.TabPageFragment
import app.download.RetrofitClient
import app.ui.BaseBindingActivity
import app.ui.ChromeClient
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.ArticleActivity
import com.pelvimex.android.view.ArticleWebActivity
import com.pelvimex.android.view.CommonWebActivity
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.LoginWActivity
import com.pelvimex.android.view.MypageActivity
import com.pelvimex.android.view.PdfActivity
import com.pelvimex.android.view.WebviewActivity
import com.google.gson.JsonObject
import java.io.File
import java.net.URLEncoder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.util.AppUrls as UrlConstants
import app.util.UrlRouter2 as BaseUrlRouter
import app.util.LoginManager as SigninUtils

/**
 * Most navigation starts activities from mContext, and several branches check or cast it to a
 * specific activity type at runtime, so behaviour depends on which screen created the router.
 */
class UrlRouter(var context: Context) : BaseUrlRouter(context) {

    companion object {
        private val TAG = UrlRouter::class.java.simpleName
        /**
         * Lives in the companion object, so it is shared by every router instance; the callbacks
         * in openArticleById and fetchArticleJson set it back to true on their ordinary exits.
         */
        var checkPdfClick = true
    }

    /**
     * Set by start only when the caller passes a non-null callback, and kept for later calls;
     * routeLink reports a story opened through WINDOW_OPEN to it.
     */
    var mArticleTypeCheck: ChromeClient.ArticleTypeCheckResult? = null
    var mWebView: WebView? = null
    /**
     * Fixed at construction, while context is a var; code below uses both, so reassigning context
     * later would make them point at different objects.
     */
    override val mContext: Context = context
    /**
     * Shared article state: the fetchArticleJson callback overwrites fields in place, routeLink
     * and goLiveBloggingArticle read it, and openArticleById replaces it with a fresh item.
     */
    var mArticleParamData = ArticleItem()


    /**
     * Runs after the JSON fetch has filled mArticleParamData. A story whose id is 26 characters
     * long opens an article screen; anything else is treated as a section or list link and goes to
     * a home tab, a menu page or a list web page.
     */
    private fun routeLink(compo: String, path: String) {
        if(mArticleParamData != null && mArticleParamData.mType.equals("story") && mArticleParamData.mArticleId.length == 26) {
            //story
            if (compo == "WINDOW_OPEN") mArticleTypeCheck?.onArticleType(true)
            var intent: Intent

            // Tablets get ArticleWebActivity with the data wrapped in DATAbundle; phones get
            // ArticleActivity.
            if (CommonUtils.isTablet(mContext)) {
                intent = Intent(context, ArticleWebActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("DATA", mArticleParamData)
                intent.putExtra("DATAbundle", bundle)
            } else { //일반폰
                intent = Intent(context, ArticleActivity::class.java)
            }
            // A breaking-news notification may start from a context that is not an Activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK then; the other branch assigns flags,
            // replacing anything set before with CLEAR_TOP alone.
            if (compo.isNotEmpty() && compo == "BREAKING_NEWS_NOTI_PATH") {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            // Both screen types receive DATA directly; the tablet intent carries the same item
            // inside the bundle as well.
            intent.putExtra("DATA", mArticleParamData)
            intent.putExtra("param_referrer", compo)
            context.startActivity(intent)
        } else {
            // For example "economy/abc" splits into ["economy", "abc"], so size 2 with a non-empty
            // first segment, and "economy" is compared with each sub-tab code of the first main
            // tab.
            val subUrls = path.split("/").toTypedArray()

            if (subUrls.size <= 2 && subUrls[0].isNotEmpty()) {
                // The !! throws if the main tab data has not been loaded. A match inside
                // HomeActivity only switches the page when the selected fragment is a
                // TabPageFragment; otherwise the loop goes on and the menu check below runs.
                val mainTab = CApplication.mainTab!!
                (0 until (mainTab.tabs[0] as Tab).subTabs.size).forEach { index ->
                    if (subUrls[0] == (mainTab.tabs[0] as Tab).subTabs[index].subCode) {
                        if (mContext is HomeActivity) {
                            if ((mContext as HomeActivity).selectfragment is TabPageFragment) {
                                ((mContext as HomeActivity).selectfragment as TabPageFragment).setPageIndex(index)
                                return
                            }
                        } else if (mContext is ArticleActivity) {
                            val intent = Intent(mContext, HomeActivity::class.java)
                            intent.putExtra("param_index", index)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            mContext.startActivity(intent)
                            return
                        }
                    }
                }
                //lnb menu일때.
                val lnbMenus = CApplication.getLnbMenu(subUrls[0])
                // Unlike goListPage, this path also sets COMMON_TRACKING to true.
                if (lnbMenus != null) {
                    val intent = Intent(mContext, CommonWebActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("COMMON_NAME", lnbMenus.name)
                    intent.putExtra("COMMON_URL", lnbMenus.url)
                    intent.putExtra("COMMON_TRACKING", true)
                    mContext.startActivity(intent)
                    return
                }
            }

            // Example: an article id of "/economy" splits into ["", "economy"], size 2 with an
            // empty first part, so the code below takes "economy" as the section code.
            val subUrls2 = mArticleParamData.mArticleId.split("/").toTypedArray()

            // Section nodes are handled only inside HomeActivity, and the return below means other
            // contexts open nothing for them.
            if (subUrls2.size <= 2 && mArticleParamData.mNodeType == "section" && mArticleParamData.mType != "author_raw") {
                DebugLog.e(TAG, "section type $mContext / $mArticleParamData")
                if (mContext is HomeActivity) {
                    // Any other id shape gives an empty code, which matches no tab or menu and
                    // falls through to the domain-plus-path list page.
                    val cColor = if(subUrls2.size == 2 && subUrls2[0].length == 0) subUrls2[1] else ""
                    //메인탭 체크.
                    val mainTab = CApplication.mainTab!!
                    (0 until (mainTab.tabs[0] as Tab).subTabs.size).forEach { index ->
                        if (cColor == (mainTab.tabs[0] as Tab).subTabs[index].subCode
                            && (mContext as HomeActivity).selectfragment is TabPageFragment) {
                            ((mContext as HomeActivity).selectfragment as TabPageFragment).setPageIndex(index)
                            return
                        }
                    }
                    //메뉴 체크.
                    val lnbMenus = CApplication.getLnbMenu(cColor)
                    // A menu hit uses the menu's own URL and name; otherwise the original path is
                    // opened with outputType switched from json to native.
                    if (lnbMenus != null) {
                        goListPage(lnbMenus.url, lnbMenus.name)
                    } else goListPage(UrlConstants.CHOSUN_DOMAIN + path.replace("outputType=json", "outputType=native"))
                }
                return
            }

            // Fallback for non-story items: a list page built from the domain constant, the item's
            // mUrl and its name.
            goListPage(UrlConstants.CHOSUN_DOMAIN + mArticleParamData.mUrl, mArticleParamData.mName)
        }
    }

    /** 앱에서 처리되는 링크 */
    private fun fetchArticleJson(nodeType: String, path: String): Boolean {
        // A new client is built for each call. substringBeforeLast("?") drops the last query, so
        // "a/b/?outputType=json" is requested as "a/b/" with "json" passed separately; a path with
        // no "?" is sent whole. The function returns false at once, and the result arrives only
        // through the callback.
        val mRetrofitObjectCall2 = RetrofitClient(UrlConstants.CHOSUN_DOMAIN).retrofitObject

        mRetrofitObjectCall2?.getArticleJson(path.substringBeforeLast("?"), "json")?.enqueue(object :
            Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    val json = response.body()!!
                    // The stored URL is the same path switched to the native output type, which
                    // routeLink and goLiveBloggingArticle later read.
                    mArticleParamData.mUrl = path.replace("outputType=json", "outputType=native")

                    // id, type and website keep their previous values when the key is missing,
                    // while node_type, name and first_publish_date are reset to empty strings.
                    if(json.has("_id")) {
                        mArticleParamData.mArticleId = json.getAsJsonPrimitive("_id")?.asString.toString()
                    }
                    if(json.has("type")) {
                        mArticleParamData.mType = json.getAsJsonPrimitive("type")?.asString.toString()
                    }
                    if(json.has("canonical_website")) {
                        mArticleParamData.mWebsite = json.getAsJsonPrimitive("canonical_website")?.asString.toString()
                    }
                    if(json.has("node_type")) {
                        mArticleParamData.mNodeType = json.getAsJsonPrimitive("node_type")?.asString.toString()
                    } else mArticleParamData.mNodeType = ""

                    if(json.has("name")) {
                        mArticleParamData.mName = json.getAsJsonPrimitive("name")?.asString.toString()
                    } else mArticleParamData.mName = ""

                    if(json.has("first_publish_date")) {
                        mArticleParamData.mPubDate = json.getAsJsonPrimitive("first_publish_date")?.asString.toString()
                    } else mArticleParamData.mPubDate = ""

                    // When source is present it must contain system, and a CMC system must carry
                    // source_id, otherwise the !! operators throw inside the callback.
                    val source = json.getAsJsonObject("source")
                    if(source != null) {
                        val system = source["system"]!!
                        if(system.asString.equals("CMC")) {
                            val sourceId = source["source_id"]!!
                            mArticleParamData.mSourceId = sourceId.asString
                        }
                    }

                    // The distributor's name is stored in mIsPoly as it stands.
                    if(json.has("distributor")) {
                        val distributor = json.getAsJsonObject("distributor")
                        if(distributor.has("name")) {
                            val dname = distributor["name"]!!
                            mArticleParamData.mIsPoly = dname.asString
                        }
                    }

                    if(json.has("headlines")) {
                        val headlines = json.getAsJsonObject("headlines")
                        if(headlines.has("basic")) {
                            val sTitle = headlines["basic"]!!
                            mArticleParamData.mArticleTitle = sTitle.asString
                        }
                    }

                    // Bylines are joined with commas. Example: by = [{byline:"A"}, {},
                    // {additional_properties:{original:{byline:"B"}}}] gives "A,B"; the empty
                    // entry hits continue before i++, so no extra comma appears.
                    val sAutor = StringBuffer()
                    if(json.has("credits")) {
                        val credits = json.getAsJsonObject("credits")
                        val creditsby = credits?.getAsJsonArray("by")
                        if (creditsby != null) {
                            // counts only the credits whose byline was appended
                            var i = 0
                            for (by in creditsby) {
                                val creditsbyArray = by as JsonObject
                                if(creditsbyArray.has("additional_properties")) {
                                    val additional = creditsbyArray["additional_properties"] ?: continue
                                    val original = (additional as JsonObject)["original"] ?: continue
                                    val bylines = (original as JsonObject)["byline"] ?: continue
                                    if(i > 0) sAutor.append(",")
                                    sAutor.append(bylines.asString)
                                } else {
                                    val bylines = creditsbyArray["byline"] ?: continue
                                    if(i > 0) sAutor.append(",")
                                    sAutor.append(bylines.asString)
                                }
                                i++
                            }
                        }
                    }
                    // Without any byline the previously stored author is kept.
                    if(sAutor.isNotEmpty()) mArticleParamData.mAuthor = sAutor.toString()

                    // Example: a primary_section _id of "/politics/assembly" splits into ["",
                    // "politics", "assembly"], so sIdName becomes "/politics", and a section whose
                    // _id equals "/politics" supplies mCanonicalSection; with several matches the
                    // last one wins.
                    if(json.has("taxonomy")) {
                        val taxonomy = json.getAsJsonObject("taxonomy")
                        val primary_section = taxonomy?.getAsJsonObject("primary_section")
                        var sIdName = ""
                        if(primary_section != null && primary_section.has("_id")) {
                            val id = primary_section["_id"].asString
                            val ids = id.split("/")
                            if(ids.size > 1) sIdName = "/" + ids[1]
                        }
                        val taxomy_section = json.getAsJsonObject("taxonomy")
                        if(taxomy_section != null) {
                            val sections = taxomy_section.getAsJsonArray("sections")
                            if(sections != null) {
                                for (sec in sections) {
                                    val secjson = sec as JsonObject
                                    if (secjson.has("_id")) {
                                        DebugLog.e(TAG, "name " + secjson["name"])
                                        if (sIdName.equals(secjson["_id"].asString)) {
                                            mArticleParamData.mCanonicalSection = secjson["name"].asString
                                            DebugLog.e(TAG, "mCanonicalSection " + mArticleParamData.mCanonicalSection)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // nodeType is the referrer passed to goArticle, and routeLink uses it as the
                    // component name for flags and the WINDOW_OPEN report.
                    routeLink(nodeType, path)
                } else {
                    // Reached on an unsuccessful status or an empty body. Only BaseBindingActivity
                    // contexts react: relative paths are tried as a home tab, a menu or a list
                    // page, and otherwise both relative and absolute paths end in a custom tab.
                    var path = path
                    if(path.contains("outputType=json")) path = path.replace("outputType=json", "outputType=native")
                    if(mContext is BaseBindingActivity<*>) {
                        if (!path.contains("http")) {
                            val subUrls = path.split("/").toTypedArray()
                            // Example: "sports/?outputType=native" splits into ["sports",
                            // "?outputType=native"], so size 2 with "sports" as the tab or menu
                            // code; a three-part path such as "a/b/c" goes straight to a list
                            // page.
                            if(subUrls.size == 2 && subUrls[0].isNotEmpty()) {
                                val mainTab = CApplication.mainTab!!
                                (0 until (mainTab.tabs[0] as Tab).subTabs.size).forEach { index ->
                                    if (subUrls[0] == (mainTab.tabs[0] as Tab).subTabs[index].subCode
                                        && mContext is HomeActivity && (mContext as HomeActivity).selectfragment is TabPageFragment) {
                                        ((mContext as HomeActivity).selectfragment as TabPageFragment).setPageIndex(index)
                                        return
                                    }
                                }
                                //메뉴 체크.
                                val lnbMenus = CApplication.getLnbMenu(subUrls[0])
                                if(lnbMenus != null) {
                                    goListPage(lnbMenus.url, lnbMenus.name)
                                    return
                                }
                                path = UrlConstants.CHOSUN_DOMAIN + path
                                goListPage(path)
                                return
                            } else if(subUrls.size == 3) {
                                //메뉴
                                path = UrlConstants.CHOSUN_DOMAIN + path
                                goListPage(path)
                                return
                            }
                            // Relative paths of any other shape are prefixed with the domain
                            // before opening in the custom tab; paths containing "http" are opened
                            // unchanged.
                            path = UrlConstants.CHOSUN_DOMAIN + path

                        } else {
                            val url = path.replace("outputType=native", "")
                        }
                        (mContext as BaseBindingActivity<*>).loadCustomTabForSite(path)
                    }
                }
                checkPdfClick = true
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // A network failure only logs; the user is not navigated anywhere.
                DebugLog.d(TAG, "onFailure: " + t.message)
                checkPdfClick = true
            }
        })
        return false
    }

    /** id링크로만 기사 뷰로 진입시.
     * 오프라인으로 저장된 기사 목록이 있을시 파일로만 불러들이고 없을시 아티클 페칭  */
    private fun openArticleById(articleId: String) {
        // 저장된 기사가 있는지 여부 확인.
        val sPath = CommonUtils.getArticleDirectory(mContext) + "/" + articleId + ".json"
        // A saved copy is looked up as <article directory>/<id>.json; when it exists,
        // ArticleActivity opens with a fresh item that holds only the id.
        val isFileExisted = File(sPath).exists()
        if (isFileExisted) {
            //파일이 있을때 저장된 기사목록보기.
            val intent = Intent(context, ArticleActivity::class.java)
            // Replaces the shared item, so fields left from an earlier link are discarded.
            mArticleParamData = ArticleItem()
            mArticleParamData.mArticleId = articleId
            intent.putExtra("DATA", mArticleParamData)
            mContext.startActivity(intent)
        } else {
            //서버에서 기사 가져오기.
            val mRetrofitObjectCall2 = RetrofitClient(UrlConstants.CHOSUN_DOMAIN).retrofitObject
            // Without a saved copy the article is requested by id, and its canonical_url is then
            // fetched as JSON with referrer "PDF".
            mRetrofitObjectCall2?.getArticle(articleId)?.enqueue(object :
                Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    DebugLog.e(TAG, "responseObject onResponse $response")
                    if (response.isSuccessful) {
                        val responseObject = response.body()
                        val primitive = responseObject?.getAsJsonPrimitive("canonical_url")
                        var url: String? = null
                        if (primitive != null) {
                            url = primitive.asString
                        }

                        var canonical_url = ""
                        if (url != null && url.isNotEmpty()) {
                            // Drops the first character: "/a/b/" becomes "a/b/", so the fetch path
                            // is "a/b/?outputType=json"; a missing URL leaves "?outputType=json".
                            canonical_url = url.substring(1)
                        }

                        fetchArticleJson("PDF", "$canonical_url?outputType=json")
                        checkPdfClick = true
                    } else {
                        // A 404 shows the not-published message; any other error status shows the
                        // no-article message.
                        if (response.code() == 404) {
                            Toast.makeText(mContext, R.string.publish_not_article, Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(mContext, R.string.have_not_article, Toast.LENGTH_SHORT).show()
                        }
                    }
                    checkPdfClick = true
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // Failures give the same no-article message as a non-404 error status.
                    Toast.makeText(mContext, R.string.have_not_article, Toast.LENGTH_SHORT).show()
                    checkPdfClick = true
                }
            })
        }
    }

    private fun openPackageOrStore(path: String?) {
        if (path != null && path.isNotEmpty()) {
            var pageName = ""
            if (path == UrlConstants.FOREIGN_ENGLISH) {
                pageName = "english.chosun.com.android"
            }
            if (pageName.isNotEmpty()) {
                val pm = mContext.packageManager
                val app_intent = pm.getLaunchIntentForPackage(pageName)
                if (app_intent != null) { //앱 설치
                    mContext.startActivity(app_intent)
                } else {
                    try {
                        mContext.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=$pageName")))
                    } catch (a: ActivityNotFoundException) {
                        mContext.startActivity(
                            Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("https://play.google.com/store/apps/details?id=$pageName"))
                        )
                    }
                }
            }
        }
    }

    /**
     * With referrer "PDF" the value is an article id; for any other referrer it is a JSON URL path
     * passed on to fetchArticleJson.
     */
    fun goArticle(referrer: String, value: String) {
        if(referrer == "PDF") {
            openArticleById(value)
        } else fetchArticleJson(referrer, value)
    }

    /**
     * Opens a list page in CommonWebActivity with CLEAR_TOP; the page name defaults to an empty
     * string.
     */
    fun goListPage(url: String, pageName: String= "") {
        val intent = Intent(mContext, CommonWebActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("COMMON_NAME", pageName)
        intent.putExtra("COMMON_URL", url)
        mContext.startActivity(intent)
    }

    /**
     * Opens ArticleWebActivity with the item in DATAbundle and LIVEBLOGGING_CHECK set, without a
     * separate DATA extra.
     */
    fun goLiveBloggingArticle(url: String) {
        val intent = Intent(mContext, ArticleWebActivity::class.java)
        var path = url
        if (!path.contains("outputType=native"))
            // A URL on the domain constant gets the query appended; any other URL loses its first
            // character, so "/live/x" becomes "live/x?outputType=native".
            path = if (path.startsWith(UrlConstants.CHOSUN_DOMAIN)) "$path?outputType=native" else {
                "${path.substring(1)}?outputType=native"
            }
        // The stored URL is relative: the domain constant is removed wherever it occurs.
        mArticleParamData.mUrl = path.replace(UrlConstants.CHOSUN_DOMAIN, "")

        val extras = Bundle()
        extras.putParcelable("DATA", mArticleParamData)
        intent.putExtra("DATAbundle", extras)
        intent.putExtra("LIVEBLOGGING_CHECK", true)
        mContext.startActivity(intent)
    }

    fun goProductPage(productURL: String) {
        var productURL = productURL
        // Everything after target_url= is percent-encoded so it travels as one parameter, e.g.
        // "a?target_url=b/c" becomes "a?target_url=b%2Fc"; when that part is empty the URL is left
        // as is.
        val urls = productURL.split("target_url=").toTypedArray()
        if (urls.size > 1 && urls[1].isNotEmpty()) {
            val param = URLEncoder.encode(urls[1], "UTF-8")
            productURL = "${urls[0]}target_url=$param"
        }
        // When logged in, the stored login JSON is appended encoded; prefs and loginJson must then
        // be non-null or the !! operators throw.
        if (CApplication.isLogin) productURL =
            "$productURL&arc_login_Y=${URLEncoder.encode(CApplication.prefs!!.loginJson!!, "UTF-8")}"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(productURL))
        mContext.startActivity(intent)
    }

    /**
     * Only stores the view; start uses the webView passed to it instead.
     */
    fun setWebView(view: WebView) {
        mWebView = view
    }

    /**
     * Entry point for a tapped URL. Returns false for empty input, a matching tab, PDFs, a
     * detected redirect, some comment and subscription pages, ACTIVITY_TYPE from other screens and
     * unknown categories; other handled categories return true.
     */
    fun start(url: String, articleTypeCheck: ChromeClient.ArticleTypeCheckResult?, webView: WebView?): Boolean {
        if(url.isEmpty()) {
            return false
        }

        // All spaces are removed before matching, so "a b" is treated as "ab".
        val path = url.replace(" ", "")

        //이미 선택된 탭과 목적지 같을시 선택 바꾸기만 할뿐 웹뷰 동작 안함.
        val result = isTabMatchingURL(path)
        // Only HomeActivity switches its bottom tab; in other contexts a matching URL goes through
        // the normal classification.
        if (result.first && mContext is HomeActivity) {
            (mContext as HomeActivity).selectBottomTab(result.second)
            return false
        }

        //PDF 링크 처리.
        if (path.endsWith(".pdf", ignoreCase = true)) {
            // Any URL ending in .pdf, in any letter case, goes to an external viewer.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(path))
            mContext.startActivity(intent)
            return false
        }

        var compo: String
        // The category string comes from the inherited checkUrl, and each branch below handles one
        // or two values.
        val checkUrl = checkUrl(path)
        if (checkUrl == "CHECK_ARTICLE_TYPE" || checkUrl == "AD_TYPE") {
            compo = "CHECK_ARTICLE_TYPE"
            //원본에 outputType=json 쿼리를 붙여서 기사 타입이었는지 알아낸다.
            var link = path
            // Adds the output type unless it is an ad link or the URL already ends with the native
            // or lite type.
            if(checkUrl != "AD_TYPE" && (!link.endsWith("outputType=native") && !link.endsWith("outputType=lite")))
                link = addOutputType(link)

            // A redirect link stops here unless it contains ".html?".
            if (checkRedirect(link) && !link.contains(".html?")) {
                return false
            }

            val changedUrl = changeUrlToJsonUrl(link)

            // With a callback the component becomes WINDOW_OPEN, and the callback is kept for
            // routeLink.
            if (articleTypeCheck != null) {
                mArticleTypeCheck = articleTypeCheck
                compo = "WINDOW_OPEN"
            }
            goArticle(compo, changedUrl)
        } else if (checkUrl == "LOGIN_TYPE") {
            // Login opens for result with request code 800 only from these three activity types;
            // any other context builds the intent and starts nothing.
            val intent = Intent(mContext, LoginWActivity::class.java)
            if (mContext is ArticleWebActivity) (mContext as ArticleWebActivity).startActivityForResult(
                intent,
                800
            ) else if (mContext is LoginWActivity) {
                // A sign-in path clears activities above an existing LoginWActivity.
                if(path.contains("/signin/")) intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                (mContext as LoginWActivity).startActivityForResult(intent, 800)
            } else if (mContext is ArticleActivity) {
                (mContext as ArticleActivity).startActivityForResult(intent, 800)
            }
        } else if (checkUrl == "ACTIVITY_TYPE") {
            // External activity links are followed only from these screens, and any exception from
            // startActivity is swallowed.
            if (mContext !is HomeActivity && mContext !is ArticleWebActivity
                && mContext !is ArticleActivity
            ) {
                return false
            }
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(path))
                mContext.startActivity(intent)
            } catch (e: Exception) {
            }
        } else if (checkUrl == "WEBVIEW_LAYER_TYPE") {
            // Native comment pages open in a custom tab only for help, guideline or user pages;
            // other comment pages return false. These branches cast mContext to
            // BaseBindingActivity and throw if it is another type.
            if (path.endsWith("outputType=native") && path.contains("/comments/")) {
                if (path.contains("/help/") || path.contains("/guideline/") || path.contains("/user/")) (mContext as BaseBindingActivity<*>).loadCustomTabForSite(
                    path
                ) else return false
            } else if (path.contains(UrlConstants.CHOSUN_DOMAIN) || path.contains(UrlConstants.BIZ_DOMAIN)) {
                // English-section pages open unchanged; other pages on the two domains get the
                // output type added.
                if (path.contains("/english/")) {
                    (mContext as BaseBindingActivity<*>).loadCustomTabForSite(path)
                } else (mContext as BaseBindingActivity<*>).loadCustomTabForSite(addOutputType(path))
            } else {
                // The certification URL does nothing and still returns true; subscription URLs
                // return false.
                if (path == UrlConstants.MYPAGE_CERTIFI_URL) {
                } else if (path.contains(UrlConstants.MYPAGE_SUBSCRIPTION_URL)) {
                    return false
                } else (mContext as BaseBindingActivity<*>).loadCustomTabForSite(path)
            }
        } else if (checkUrl == "HOME_MOVE_TYPE") {
            // HomeActivity jumps to a section; MypageActivity closes with RESULT_OK; other
            // contexts do nothing.
            if (mContext is HomeActivity) (mContext as HomeActivity).goSectionWithIndex() else if (mContext is MypageActivity) {
                (mContext as MypageActivity).setResult(Activity.RESULT_OK)
                (mContext as MypageActivity).finish()
            }
        } else if (checkUrl == "MAIL_TO") {
            // Returns true even when no mail app handles the link.
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(path))
            try {
                mContext.startActivity(i)
            } catch (a: ActivityNotFoundException) {
                // No mail app on this device; the page stays as it is.
            }
            return true
        } else if (checkUrl == "MEMBERSHIP_TYPE") {
            // In WebviewActivity a confirm-cidi page reloads with an agent parameter, and
            // ArticleActivity opens the page in a custom tab; otherwise the page reloads in the
            // given web view with sign-in params, adding the output type unless it already ends
            // with native.
            if (mContext is WebviewActivity && path.contains("confirm-cidi/")) {
                webView?.loadUrl("$path&agent=android")
                return true
            } else if (mContext is ArticleActivity) {
                (mContext as BaseBindingActivity<*>).loadCustomTabForSite(path)
                return true
            }
            val params = SigninUtils.getSigninParams()

            if (path.endsWith("outputType=native")) {
                webView?.loadUrl(path + params)
            } else {
                webView?.loadUrl("${addOutputType(path)}$params")
            }

        } else if (checkUrl == "AUDIO_TYPE") {
            // Audio links load in the given web view; a null view means nothing happens.
            webView?.loadUrl(path)
        } else if (checkUrl == "MARKET_TYPE" || checkUrl == "BROWSER_TYPE") {
            // Store and browser links share one handler and return true even when no app can open
            // them.
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(path)
            try {
                mContext.startActivity(i)
            } catch (a: ActivityNotFoundException) {
                // No store or browser on this device; the page stays as it is.
            }
            return true
        } else if (checkUrl == "DEEPLINK_TYPE") {
            // Deep links restart HomeActivity with the path under "branch" and a forced new
            // session.
            val i = Intent(mContext, HomeActivity::class.java)
            i.putExtra("branch", path)
            i.putExtra("branch_force_new_session", true)
            mContext.startActivity(i)
        } else if (checkUrl == "LIVE_ARTICLE_TYPE") {
            goLiveBloggingArticle(path)
        } else if (checkUrl == "PAPER_TYPE") {
            // The paper viewer opens with CLEAR_TOP and no data from the URL.
            val intent = Intent(mContext, PdfActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            mContext.startActivity(intent)
        } else if (checkUrl == "OPEN_OTHER_APP_TYPE") {
            openPackageOrStore(path)
        } else {
            // Unrecognised categories are left to the caller by returning false.
            return false
        }
        return true
    }

}
