/*
 * Loads the app's startup data and then opens the home screen. start runs initTab to fetch or fall
 * back to the tab layout, then fetches the logo URL, then on phones runs sectionDownload, while
 * the banner loads in parallel. Each fetch goes through fileDownloadResult, which writes to a file
 * under the base directory; the code then parses that file with Gson and uses the file already on
 * disk when the download fails. Results are stored in shared CApplication state (mainTab,
 * bannerData, each subTab's sectionJson, mWidgetChildrenRefresh) rather than returned. mContext,
 * isTablet and artlogoUrl sit in the companion object, so every instance shares them, and mContext
 * must be set through the Context constructor before any method that reads it.
 */
package app.download

import android.content.Context
import android.content.Intent
import app.article.BannerJsonData
import app.article.model.LiveBlogEntry
import app.article.model.MainTab
import app.article.model.SubTab
import app.article.model.TopLogoDataSet
import app.audio.NewsMenuFragment
import app.content.SectionJsonData
import app.content.Children as SectionNode
import app.util.AppUrls as ChosunUrls
import app.util.CommonUtils
import app.util.DebugLog
import app.util.StreamUtils
import app.util.ArticleDownloader
import app.util.WidgetConstants
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date

class DataDownload {

    /**
     * Leaves the shared lateinit mContext untouched, so methods that read it only work if some
     * instance was earlier built with a Context.
     */
    constructor() {

    }

    constructor(context: Context) {
        mContext = context
        // isTablet is only ever set to true, never reset, so once any instance sees a tablet the
        // shared flag stays true for all instances.
        if (CommonUtils.isTablet(mContext))
            isTablet = true
    }

    /**
     * Set by refresh. When it is non-null, both section loaders call its onRefresh(true) from
     * their finally blocks.
     */
    var mSectionRefresh: NewsMenuFragment.RefreshCallback? = null

    suspend fun bannerImgDownload() {
        val strFileLocal = CommonUtils.getBaseDirectory(mContext) + "/banner.json"
        val topObj = File(strFileLocal)
        val imgResult = fileDownloadResult(
            "https://www.chosun.com/app_article_banner/?outputType=appNative",
            strFileLocal
        )
        // Parses when this download succeeded or an older copy is on disk. With neither,
        // bannerData keeps whatever value it had.
        if (imgResult || topObj.exists()) {
            try {
                val strLocalJson = StreamUtils.inputStreamToString(FileInputStream(topObj))
                CApplication.bannerData =
                    Gson().fromJson(strLocalJson, BannerJsonData::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                DebugLog.d("sol", "JsonSyntaxException :: $e")
            }
        }
    }

    suspend fun getLogoImgUrl() : String {
        // Returns the empty string when offline, when no Retrofit object can be built, when there
        // is no body, when no logo entry matches today, or when anything throws.
        if (!CommonUtils.getNetworkConnected(mContext)) {
            return ""
        }
        try {
            val retrofitObject = RetrofitClient("https://image.chosun.com/app/conf/").retrofitObject ?: return ""
            val retrofitService = retrofitObject.getTopLogo()
            val item: TopLogoDataSet? = retrofitService.body()
            item?.run {
                // Stores the server's logo version in prefs whenever it differs from the saved
                // one, before any date match is tried.
                if (this.version != CApplication.prefs!!.topLogoVersion)
                    CApplication.prefs!!.topLogoVersion = this.version
                val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
                val strCurrentDate: String = simpleDateFormat.format(Date(System.currentTimeMillis()))

                // The first entry whose date string equals today's date in yyyyMMdd form wins, and
                // its url is returned at once.
                this.logo?.forEach {
                    if (it.date == strCurrentDate)
                        return it.url
                }
            }
        }catch (e: Exception){

        }
        return ""
    }

    fun launchHome(url: String) {
        // Until permission is confirmed, only a MainActivity context shows the permission screen.
        // Any other context leaves this call doing nothing.
        if (!CApplication.prefs!!.confirmPermission) {
            if (mContext is MainActivity)
                (mContext as MainActivity).showPermission(url)
        } else {
            val intent = Intent(mContext, HomeActivity::class.java)
            intent.putExtra("TOP_LOGO_URL", url)
            // Widget extras are attached only after setWidgetData has supplied a non-empty URL, so
            // a normal launch carries just the logo URL.
            if (!mWidgetUrl.isNullOrEmpty()) {
                intent.putExtra(WidgetConstants.URL, mWidgetUrl)
                intent.putExtra(WidgetConstants.LIVEBLOGGING, mWidgetLiveBlogging)
            }
            mContext.startActivity(intent)
        }
    }

    suspend fun initTab() {
        val jsonUrl: String
        val strFileLocal: String
        // Tablets and phones read different layout documents, but both are cached to the same
        // layout.json.
        if (isTablet)
            jsonUrl = "https://msvr.chosun.com/layout_webview.json"
        else
            jsonUrl = "https://msvr.chosun.com/layout_native.json"
        DebugLog.e("dongs", "사용 주소 : $jsonUrl")
        strFileLocal = CommonUtils.getBaseDirectory(mContext) + "/layout.json"
        val topObj = File(strFileLocal)
        val strLayoutResult = fileDownloadResult(jsonUrl, strFileLocal)
        if (strLayoutResult || topObj.exists()) {
            try {
                val strLocalJson = StreamUtils.inputStreamToString(FileInputStream(topObj))
                CApplication.mainTab = Gson().fromJson(strLocalJson, MainTab::class.java)
                // isdefault false marks a layout read from the network or cache;
                // loadDefaultMainTab sets it true for the bundled fallback.
                CApplication.mainTab.isdefault = false
            } catch (e: JsonSyntaxException) {
                loadDefaultMainTab()
            }
        } else {
            loadDefaultMainTab()
        }
        // A domain given in the layout replaces the shared base domain used by later section URLs,
        // such as the widget's default home URL.
        if(!CApplication.mainTab.domain.isNullOrEmpty())
            ChosunUrls.CHOSUN_DOMAIN = CApplication.mainTab.domain!!
    }

    /**
     * Builds widget items for the first sub-tab, or for "home" on the shared base domain when
     * context is null or that subCode is empty.
     */
    suspend fun downloadSectionForWidget(context: Context?): ArrayList<LiveBlogEntry> {
        var subCode = "home"
        var subUrl = ChosunUrls.CHOSUN_DOMAIN + "?outputType=appNative"
        if (context != null) {
            // context가 null이 아닌 경우, `MainTab`의 `subCode` 값이 존재하면 해당 값을 할당
            if (!CApplication.mainTab.tabs[0].subTabs[0].subCode.isNullOrEmpty()) {
                subCode = CApplication.mainTab.tabs[0].subTabs[0].subCode
                subUrl = CApplication.mainTab.tabs[0].subTabs[0].subUrl
            }
        }

        var elements = ArrayList<LiveBlogEntry>()
        try {
            val strFileLocal: String
            // The cache file is named after subCode, so "home" becomes home.json, the same file
            // sectionSingle uses for a sub-tab with that code.
            strFileLocal = CommonUtils.getBaseDirectory(context) + "/" + subCode + ".json"
            val result = fileDownloadResult(subUrl, strFileLocal)
            var sectionNodeList: List<SectionNode>
            if (result) {
                val strFileJson = StreamUtils.inputStreamToString(FileInputStream(File(strFileLocal)))
                sectionNodeList = Gson().fromJson(strFileJson, SectionJsonData::class.java).children
                elements = sectionNodeList.toWidgetItems()
            } else {
                val topObj = File(strFileLocal)
                if (topObj.exists()) {
                    val strLocalJson = StreamUtils.inputStreamToString(FileInputStream(topObj))
                    sectionNodeList =
                        Gson().fromJson(strLocalJson, SectionJsonData::class.java).children
                    elements = sectionNodeList.toWidgetItems()
                }
            }

            // An empty result leaves the previous widget list in place instead of clearing it.
            if (!elements.isNullOrEmpty()) {
                CApplication.mWidgetChildrenRefresh.clear()
                CApplication.mWidgetChildrenRefresh.addAll(elements)
            }
        } catch (e: Exception) {
            // Any failure is only logged, and whatever list was built so far, possibly empty, is
            // returned.
            DebugLog.w("dongs", e.localizedMessage.toString())
        }
        return elements
    }


    suspend fun sectionDownload(context: Context) {
        if(CApplication.mainTab.tabs[0].subTabs.isEmpty())
            return

        // categorySize becomes the last valid index. With 5 sub-tabs it is 4, so the loop below
        // loads indices 3 and 4; with 2 sub-tabs it is 1 and the loop runs zero times.
        var categorySize = CApplication.mainTab.tabs[0].subTabs.size
        categorySize-=1
        DebugLog.e("dongs", "DataDownload.pcategory 총 카테고리 개수 : $categorySize")
        // The first three sections load concurrently. The size checks let layouts with one or two
        // sub-tabs skip the missing slots.
        val mainJob = CoroutineScope(Dispatchers.IO).async {
            launch { if (CApplication.mainTab.tabs[0].subTabs[0] != null) sectionSingle(context, 0, CApplication.mainTab.tabs[0].subTabs[0]) }
            launch { if (CApplication.mainTab.tabs[0].subTabs.size > 1 && CApplication.mainTab.tabs[0].subTabs[1] != null) sectionSingle(context, 1, CApplication.mainTab.tabs[0].subTabs[1]) }
            launch { if (CApplication.mainTab.tabs[0].subTabs.size > 2 && CApplication.mainTab.tabs[0].subTabs[2] != null) sectionSingle(context, 2, CApplication.mainTab.tabs[0].subTabs[2]) }
        }
        mainJob.await()
        // The home screen opens only after the first three sections finish, while the remaining
        // sections are still to be loaded.
        CoroutineScope(Dispatchers.Main).launch {
            launchHome(artlogoUrl)
        }
        ArticleDownloader().start()
        // The rest are fire-and-forget on IO; nothing waits for them, so they may land after the
        // home screen is already showing.
        for (index in 3..categorySize) {
            CoroutineScope(Dispatchers.IO).launch {
                sectionSingle(context, index, CApplication.mainTab.tabs[0].subTabs[index])
            }
        }
    }

    /**
     * Falls back to the layout bundled as the raw resource main, so mainTab is never left unset
     * after initTab.
     */
    fun loadDefaultMainTab() {
        val default = StreamUtils.inputStreamToString(
            mContext.resources.openRawResource(R.raw.main)
        )
        CApplication.mainTab = Gson().fromJson(default, MainTab::class.java)
        CApplication.mainTab.isdefault = true
    }

    /**
     * Turns section nodes into at most MAX_SIZE widget items, walking each node's children in
     * order and taking fields only from a story card's first content entry.
     */
    fun List<SectionNode>.toWidgetItems(): ArrayList<LiveBlogEntry> {
        val items = ArrayList<LiveBlogEntry>()

        for(item in this) {
            if (!item.children.isNullOrEmpty()) {
                for (storyCard in item.children) {
                    // Only story cards with at least one content entry count. Other card types are
                    // skipped but still pass the size check below.
                    if(storyCard.type == WidgetConstants.STORY_CARD && !storyCard.content.isNullOrEmpty()){
                        val widgetData = LiveBlogEntry()

                        // The mobile headline override wins over the content headline. With
                        // neither, mTitle keeps LiveBlogEntry's default.
                        if (!storyCard.customFields.headlineTextOverrideMobile.isNullOrEmpty()) {
                            widgetData.mTitle = storyCard.customFields.headlineTextOverrideMobile!!
                        }else if (!storyCard.content.get(0).headlines.isNullOrEmpty()) {
                            widgetData.mTitle = storyCard.content.get(0).headlines
                        }

                        // Image preference is 4x3, then 16x9, then 1x1, taking the first that is
                        // not empty.
                        if (!storyCard.content.get(0).promo_items.ratio4x3sm.isNullOrEmpty()) {
                            widgetData.mPhoto = storyCard.content.get(0).promo_items.ratio4x3sm.toString()
                        } else if (!storyCard.content.get(0).promo_items.ratio16x9sm.isNullOrEmpty()) {
                            widgetData.mPhoto = storyCard.content.get(0).promo_items.ratio16x9sm.toString()
                        } else if (!storyCard.content.get(0).promo_items.ratio1x1sm.isNullOrEmpty()) {
                            widgetData.mPhoto = storyCard.content.get(0).promo_items.ratio1x1sm.toString()
                        }

                        if (!storyCard.content.get(0).canonical_url.isNullOrEmpty()) {
                            widgetData.mUrl = storyCard.content.get(0).canonical_url
                        }

                        // A URL containing "/newsq/" marks the item for live-blog display.
                        if(!widgetData.mUrl.isNullOrEmpty() && widgetData.mUrl.contains("/newsq/")){
                            widgetData.mLiveBloggingDisplay = true
                        }
                        items.add(widgetData)
                    }
                    // The break here ends the inner loop, and the matching check after it ends the
                    // outer loop, so the list stops exactly at MAX_SIZE.
                    if(items.size == WidgetConstants.MAX_SIZE)
                        break
                }
                if(items.size == WidgetConstants.MAX_SIZE)
                    break
            }
        }

        return items
    }

    suspend fun refresh(callback: NewsMenuFragment.RefreshCallback?) {
        mSectionRefresh = callback
        // A null callback also clears mSectionRefresh, so later section loads report to no one.
        if(callback == null)
            return

        // Reloads only the sub-tab at the callback's subTabIndex, which must be a valid index into
        // the first tab's sub-tabs.
        sectionSingle(mContext, mSectionRefresh?.subTabIndex!!, CApplication.mainTab.tabs[0].subTabs[mSectionRefresh?.subTabIndex!!])
        ArticleDownloader().start(mSectionRefresh?.subTabIndex!!, true)
    }

    /**
     * Rebuilds each sub-tab's sectionJson from cached files only, without any network access for
     * files that parse.
     */
    fun restoreSection() {
        if(!CApplication.mainTab.tabs[0].subTabs.isEmpty()){
            val size = CApplication.mainTab.tabs[0].subTabs.size-1
            for(i in 0..size) {
                val subTab = CApplication.mainTab.tabs[0].subTabs[i]
                val filePath = CommonUtils.getBaseDirectory(mContext) + "/" + subTab.subCode + ".json"
                val topObj = File(filePath)
                try{
                    if (topObj.exists()) {
                        val strLocalJson = StreamUtils.inputStreamToString(FileInputStream(topObj))
                        CApplication.mainTab.tabs[0].subTabs[i].sectionJson =
                                Gson().fromJson(strLocalJson, SectionJsonData::class.java)
                    }
                }catch (e: Exception){

                    // A corrupt or truncated cache file triggers a fresh download with no further
                    // retry. Any other exception leaves that sub-tab as it was.
                    when(e){
                        is IllegalStateException, is JsonSyntaxException, is EOFException -> {
                            GlobalScope.launch {
                                sectionSingle(mContext, i, subTab, false)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads one section and parses the new file, or parses the cached file if the download
     * fails. The result goes into the first tab's sub-tab at index, not into section itself.
     */
    suspend fun sectionSingle(context: Context, index: Int, section: SubTab, reDownload: Boolean = true){
        try {
            val strFileLocal = CommonUtils.getBaseDirectory(context) + "/" + section.subCode + ".json"
            DebugLog.i("dongs", "섹션 다운로드 시 : " + section.subUrl)
            val result = fileDownloadResult(section.subUrl, strFileLocal)
            if (result) {
                DebugLog.e("dongs", "섹션 다운로드 완료 : " + section.subUrl)
                val strLocalJson = StreamUtils.inputStreamToString(FileInputStream(File(strFileLocal)))
                CApplication.mainTab.tabs[0].subTabs[index].sectionJson = Gson().fromJson(strLocalJson, SectionJsonData::class.java)
                DebugLog.w("dongs", "섹션 파싱 완료 : " + section.subUrl)
            } else {
                val topObj = File(strFileLocal)
                if (topObj.exists()) {
                    val strLocalJson = StreamUtils.inputStreamToString(FileInputStream(topObj))
                    CApplication.mainTab.tabs[0].subTabs[index].sectionJson = Gson().fromJson(strLocalJson, SectionJsonData::class.java)
                }
            }
        }catch (e: Exception){
            DebugLog.w("dongs", "section single exception : " + e.localizedMessage)
            // Parse-type failures retry once, with reDownload false so the retry cannot recurse
            // again. Other exceptions are only logged.
            when (e) {
                is IllegalStateException, is JsonSyntaxException, is EOFException -> {
                    if(reDownload) {
                        DebugLog.w("dongs", "sectionSingle re call : " + e.localizedMessage)
                        sectionSingle(context, index, section, false)
                    }
                }
            }
        } finally {
            // Runs after every attempt, whether it succeeded or failed, including the nested
            // retry.
            mSectionRefresh?.onRefresh(true)
        }
    }

    /**
     * Same download-then-cache pattern as sectionSingle, but its retry on a parse-type failure
     * goes through sectionSingle.
     */
    suspend fun sectionSingleRefresh(context: Context, index: Int, section: SubTab, reDownload: Boolean = true){
        try {
            val strFileLocal = CommonUtils.getBaseDirectory(context) + "/" + section.subCode + ".json"
            DebugLog.i("dongs", "섹션 다운로드 시 : " + section.subUrl)
            val result = fileDownloadResult(section.subUrl, strFileLocal)
            if (!result) {
                val topObj = File(strFileLocal)
                if (topObj.exists()) {
                    val strLocalJson = StreamUtils.inputStreamToString(FileInputStream(topObj))
                    CApplication.mainTab.tabs[0].subTabs[index].sectionJson = Gson().fromJson(strLocalJson, SectionJsonData::class.java)
                }
            } else {
                DebugLog.e("dongs", "섹션 다운로드 완료 : " + section.subUrl)
                // 다운로드 성공 시 에셋의 sliderData4.json 으로 섹션 데이터를 설정
                val strLocalJson = context.resources.assets.open("sliderData4.json").bufferedReader().use {
                    it.readText()
                }
                CApplication.mainTab.tabs[0].subTabs[index].sectionJson = Gson().fromJson(strLocalJson, SectionJsonData::class.java)
                DebugLog.w("dongs", "섹션 파싱 완료 : " + section.subUrl)
            }
        }catch (e: Exception){
            DebugLog.w("dongs", "section single exception : " + e.localizedMessage)
            when (e) {
                is IllegalStateException, is JsonSyntaxException, is EOFException -> {
                    if(reDownload) {
                        DebugLog.w("dongs", "sectionSingle re call : " + e.localizedMessage)
                        sectionSingle(context, index, section, false)
                    }
                }
            }
        } finally {
            mSectionRefresh?.onRefresh(true)
        }
    }

    /**
     * Widget launch data handed to HomeActivity by launchHome. It is per instance, unlike the
     * companion fields.
     */
    var mWidgetUrl = ""
    var mWidgetLiveBlogging = false

    companion object {
        var isTablet = false
        lateinit var mContext: Context
        /**
         * Filled by start once the logo lookup finishes, then read by both launch paths.
         */
        var artlogoUrl = ""
    }

    fun setWidgetData(url: String, liveBlogging: Boolean) {
        this.mWidgetUrl = url
        this.mWidgetLiveBlogging = liveBlogging
    }

    /**
     * The lock covers only launching the coroutines. The work inside them runs concurrently across
     * calls.
     */
    @Synchronized
    fun start() {
        GlobalScope.launch {
            initTab()
            // The logo lookup runs only after initTab returns, so the layout and its domain are in
            // place first.
            val logoUrlDeferred = CoroutineScope(Dispatchers.IO).async {
                getLogoImgUrl()
            }
            artlogoUrl = logoUrlDeferred.await()
            // Phones open the home screen from sectionDownload after the first sections load.
            // Tablets open it right away on the main thread.
            if (!isTablet)
                sectionDownload(mContext)
            else
                withContext(Dispatchers.Main) { launchHome(artlogoUrl) }
        }
        // The banner load is independent of the layout chain and can finish before or after it.
        GlobalScope.launch {
            bannerImgDownload()
        }
    }

    // 파일 다운로드
    suspend fun fileDownloadResult(strUrl: String, strFilePath: String): Boolean {
        // The download runs on the IO dispatcher, and the returned flag is the only signal callers
        // use to decide between fresh and cached files.
        val result = withContext(Dispatchers.IO) { CommonUtils.saveFileFromURL(strUrl, strFilePath, true) }
        return result
    }
}
