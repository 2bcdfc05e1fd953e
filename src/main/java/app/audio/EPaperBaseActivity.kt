/*
 * Keeps a paged newspaper edition cached on the device and builds the strip of page thumbnails
 * that the screen shows. invalidateData reads a feed and compares the newest local date folder and
 * the saved "Pref" values PDF_DATE and PDF_FULL_DOWNLOAD. It then calls either refresh() or
 * download(). download() leads to downloadPdfData, which runs loadEPaperInfo, saveResult and
 * downloadArticles in that order on an IO coroutine. All steps share CApplication.PdfDateState
 * (date, allDate and the PageData list) and mTotalCount. EPaperThumnailDownload first inflates
 * placeholder items on the main thread, then fills their images on IO, then highlights the
 * selected section.
 */
package app.audio

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.article.model.ArticleBase
import app.article.model.Hotspot
import app.article.model.PageData
import app.binding.AppBarPdfBinding
import app.download.DownloadXml
import app.feed2.EPaperFeedParser
import app.ui.ThumbnailClassifier
import app.util.CacheFolder
import app.util.CommonUtils
import app.util.DebugLog
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.facebook.shimmer.ShimmerFrameLayout
import com.pelvimex.android.view.custom.EPaperMapArea
import com.radaee.pdf.Document
import com.radaee.reader.PDFLayoutView
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Subclasses must implement thumnailClick. They also supply setGallery and setPdf, which do
 * nothing here; refresh() relies on setGallery to redraw the gallery.
 */
abstract class EPaperBaseActivity : AppCompatActivity(){
    lateinit var binding: AppBarPdfBinding

    internal var mCurrentMapDataSet: Hotspot? = Hotspot()
    internal var mGestureScanner: GestureDetector? = null
    internal var mLayout: LinearLayout? = null
    /**
     * Index into PdfDateState.list. getDataSetInMap reads the current page's hotspots through it,
     * and getPageNumber returns it.
     */
    internal var mPageNumber = 0
    var mThumnailScroll: HorizontalScrollView? = null
    var mThumnailLinear: LinearLayout? = null
    var mPdfView : PDFLayoutView? = null
    var mDoc : Document? = null
    internal var widthPixels = 0
    internal var heightPixels = 0
    internal var mIsPressed = false
    lateinit var mapArea : EPaperMapArea
    /**
     * Last touch point in page coordinates, written by getDataSetInMap.
     */
    var mPointX = 0
    var mPointY = 0
    /**
     * Set true when loadEPaperInfo starts and cleared if saveEPaperDataInLocal throws. saveResult
     * writes preferences only while it is true.
     */
    var mIsPaperDn = false
    /**
     * Number of pages to fetch: the full list size for a logged-in subscriber, otherwise
     * PDF_FREE_COUNT.
     */
    var mTotalCount = 0

    /**
     * Section grouping of the pages. refresh() replaces it, and its mThumnailClassificationList
     * entries (idx, name) drive the thumbnail strip.
     */
    internal var mThumnailList: ThumbnailClassifier = ThumbnailClassifier()

    var mContext = this

    companion object {
        /**
         * Selectors passed to transAnimation; any other value builds no translation.
         */
        internal val ANIMATION_TOP = 0
        internal val ANIMATION_BOTTOM = 1
        internal val ANIMATION_LEFT = 2
        internal val ANIMATION_RIGHT = 3
        internal val PDF_FREE_COUNT = 1//무료일 경우 페이지 수

        internal val LOGIN_REQUEST = 101
        internal val SWIPE_MIN_DISTANCE = 150
        internal val SWIPE_THRESHOLD_VELOCITY = 200
        internal var DEFAULT_DOC_SCALE = 1.0f//display 기본 scale
        private val TAG: String = EPaperBaseActivity::class.java.simpleName

    }

    /**
     * Decides between reusing the cache and downloading again. Example: local folders are 9 and 12
     * and the in-memory date is 9, so the date becomes 12. If PDF_DATE is also 12 and the user is
     * not subscribed, refresh() runs. A subscriber refreshes only when the last run stored every
     * page.
     */
    open fun invalidateData() {
        DebugLog.d(TAG, "dataInvalidate()")
        try {
            val mFeedDownloadTask = DownloadXml(EPaperFeedParser(),
                object : DownloadXml.ScrapUrlCallback{
                    override fun doPostHandler(items: List<ArticleBase?>?) {
                        // Newest numeric folder name in the cache, or an empty string when there
                        // is none.
                        var tempDate = getLatestDate()
                        var checkDate : String?
                        when {
                            // First run in this process: the local folder date is taken as is and
                            // the page list is reloaded from disk.
                            CApplication.PdfDateState.date.isNullOrEmpty() -> {
                                CApplication.PdfDateState.date = tempDate
                                CApplication.PdfDateState.list = CommonUtils.getEPaperList(mContext)
                                checkDate = CApplication.PdfDateState.date
                            }
                            else -> {
                                // This is a string comparison. It matches numeric order only while
                                // both names have the same length. The date only moves forward, to
                                // a local folder that is equal or newer.
                                if (CApplication.PdfDateState.date!!.compareTo(tempDate) <= 0){
                                    CApplication.PdfDateState.date = tempDate
                                    CApplication.PdfDateState.list = CommonUtils.getEPaperList(mContext)
                                }
                                checkDate = CApplication.PdfDateState.date
                                CApplication.PdfDateState.allDate
                            }
                        }
                        // The same "Pref" file that saveResult writes.
                        val pref = mContext?.getSharedPreferences("Pref", Context.MODE_PRIVATE)

                        //checkDate is not null && checkDate equals saved PDF_DATE
                        if ((checkDate != null && checkDate == pref?.getString("PDF_DATE", ""))
                                && (!CommonUtils.isCheckSubscribe() || pref!!.getBoolean("PDF_FULL_DOWNLOAD", false))) {
                            // Reached only when the date matches the saved one and the stored copy
                            // is complete enough for this user.
                            refresh()
                        } else {
                            // Any mismatch, a missing date or a partial subscriber download
                            // fetches everything again.
                            download()
                        }
                    }
                })
            mFeedDownloadTask.execute("http://reader.newspaper.example/news/newloadcontent.jsp?contid=PDF")

        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the classifier to locate the parent of index, then sets the header to a fixed label
     * whatever the index is.
     */
    internal fun changeTopText(index : Int){
        if(mThumnailList == null){
            mThumnailList = ThumbnailClassifier()
            mThumnailList.startThumnailClassification(baseContext)
        }
        mThumnailList.searchParentIdx(index)
        binding.thumnailTopText.text = "섹션 선택"
    }
    /**
     * No-op hooks. setGallery is called by refresh(), and setPdf is given a page index and an
     * optional date.
     */
    open fun setPdf(index : Int, date : String="") {}
    open fun setGallery() {}

    /**
     * Fetches the feed again and passes the parsed items to downloadPdfData without any date
     * check.
     */
    open fun download(){
        val mFeedDownloadTask = DownloadXml(EPaperFeedParser(),
                object : DownloadXml.ScrapUrlCallback{
                    override fun doPostHandler(items: List<ArticleBase?>?) {
                        downloadPdfData(items)
                    }
                })
        mFeedDownloadTask.execute("http://reader.newspaper.example/news/newloadcontent.jsp?contid=PDF")
    }
    /**
     * Picks the directory with the largest numeric name in the EPAPER cache root. Files and
     * non-numeric names are skipped. Example: folders "12", "9" and "tmp" give "12". The first
     * numeric name seeds ret, so Integer.parseInt(ret) only ever sees digits.
     */
    fun getLatestDate() : String{
        var ret = ""
        val mSaveFoldPath = CommonUtils.getDirectory(mContext, CacheFolder.EPAPER, null) + "/"
        var file = File(mSaveFoldPath)
        if(file.exists()) {
            val dateList = file.listFiles()
            if(dateList!=null && dateList.isNotEmpty()){
                for(index in 0..(dateList.size-1)){
                    if(dateList[index].isDirectory){
                        val num = dateList[index].name.toIntOrNull() ?: continue
                        if(ret.isEmpty()){
                            ret = dateList[index].name
                        }
                        if(num >= Integer.parseInt(ret)){
                            ret = dateList[index].name
                        }
                    }
                }
            }
        }
        return ret
    }
    /**
     * Returns the distinct arcIds of type "1" hotspots in first-seen order, since mutableMapOf
     * keeps insertion order. Blank ids are dropped. Example: (A,"2"), (A,"1"), (B,"1"), (" ","1")
     * gives [A, B]. A is still added on its second entry because the type "2" entry was never
     * stored.
     */
    fun getUniqueArcIds(list: ArrayList<Hotspot>): List<String> {
        val uniqueSet = mutableMapOf<String, Hotspot>()
        list.forEach {
            if (uniqueSet.containsKey(it.arcId)) {
                return@forEach
            } else {
                val idx = it.arcId
                if(idx.isNullOrBlank()){
                    return@forEach
                }else{
                    if(it.type == "1"){
                        uniqueSet[idx] = it
                    }
                }
            }
        }
        return uniqueSet.keys.toList()
    }
    /**
     * Runs on the IO coroutine started by downloadPdfData, and every download inside it blocks
     * that coroutine. It stores pdfInfo.xml in the current date folder, rebuilds the page list
     * from local files, sets mTotalCount, and then saves the page files.
     */
    fun loadEPaperInfo(pmItems: List<ArticleBase?>?){
        mIsPaperDn = true
        var mSettingInfoURl = "http://reader.newspaper.example/news/newloadcontent.jsp?contid=PDF&mtype=1&apptype=androidnews"
        var mSavePath = CommonUtils.getDirectory(mContext, CacheFolder.EPAPER, CApplication.PdfDateState.date)
        var mFileName = "/pdfInfo.xml"

        CommonUtils.saveFileFromURL(mSettingInfoURl, mSavePath + mFileName, true)
        // The list is rebuilt after pdfInfo.xml is written so that it reflects the file just
        // fetched.
        CApplication.PdfDateState.list = CommonUtils.getEPaperList(mContext)

        // 목록이 비어 있으면 받아온 항목으로 대체
        CApplication.PdfDateState.list?.let{
            if(it.isEmpty()){
                CApplication.PdfDateState.list = pmItems as ArrayList<PageData>
            }
        }
        // The list must be non-null here, or the !! throws before any page is saved.
        if(CommonUtils.isCheckLogin() && CommonUtils.isCheckSubscribe()){
            mTotalCount = CApplication.PdfDateState.list!!.size
        }else{
            mTotalCount = PDF_FREE_COUNT
        }
        saveEPaperDataInLocal()
    }
    /**
     * Converts a raw screen touch into page coordinates: it subtracts the view's screen origin,
     * adds the scroll offset and divides by the zoom. Example: rawX 300, view at x 100, PDFGetX 50
     * and zoom 2 give (300-100+50)/2 = 125. The first map key whose rectangle contains the point
     * is matched to the hotspot with that arcId on the current page.
     */
    internal fun getDataSetInMap(ev: MotionEvent) : Hotspot {
        var data : Hotspot? = Hotspot()
        try {
            val epaperMapData = CApplication.PdfDateState.list?.get(mPageNumber)?.epaperMapList
            var isDataExist = false
            val pdfView = IntArray(2)
            mPdfView?.getLocationOnScreen(pdfView)
            mPointX = ((ev.rawX - pdfView[0] - mPdfView?.PDFGetX()!! * -1) / mPdfView?.PDFGetZoom()!!).toInt()
            mPointY = ((ev.rawY - pdfView[1] - -1 * mPdfView?.PDFGetY()!!) / mPdfView?.PDFGetZoom()!!).toInt()
            if(mapArea != null){
                val keys = mapArea?.indexRectMap?.keys()
                // The check after the rectangle loop ends this key scan once a hotspot has been
                // found.
                while(keys?.hasMoreElements()!!){
                    val key = keys?.nextElement()
                    for(rectList in mapArea?.indexRectMap?.get(key)!!){
                        if(rectList.contains(mPointX, mPointY)){
                            for (dataSet in epaperMapData!!){
                                if(dataSet.arcId.equals(key)){
                                    isDataExist = true
                                    data = dataSet
                                    break
                                }
                            }
                        }
                    }
                    if(isDataExist)
                        break
                }
            }
            // A point outside every rectangle, or any exception, yields a new empty Hotspot. The
            // method therefore never returns null.
            if(!isDataExist)
                data = null
        } catch (e: Exception){
            println("getDataSetInMap e : ${e.message}")
        }

        return data ?: Hotspot()
    }
    //기사 데이터 저장
    fun downloadArticles(){
        // Fetches one JSON file per unique type-1 arcId on every page into the article directory.
        // It skips files that already exist, so a repeated run only fetches the missing ones.
        CApplication.PdfDateState.list?.forEach { pageData ->
            val idSet = getUniqueArcIds(pageData.epaperMapList)
            idSet.forEach { s ->
                if (s != null) {
                    val articleDir = "${CommonUtils.getArticleDirectory(mContext)}"
                    val articleFilePath = "$articleDir/$s.json"
                    val articleFile = File(articleFilePath)
                    // An id that resolves outside articleDir, such as one containing "..", is
                    // never downloaded.
                    if (isPathInside(articleDir, articleFilePath) && !articleFile.exists()) {
                        val artUrl = "https://www.newspaper.example/api/content/$s/?outputType=json"
                        CommonUtils.download(artUrl, articleFilePath)
                    }
                }
            }
        }
    }
    /**
     * For each of the first mTotalCount pages, it saves the page image, a "thumb_" copy,
     * "<id>.PDF" and "<id>.xml" into the date folder. The remote path is built from allDate split
     * as yyyy/MM/dd, while the local folder comes from date. An allDate shorter than eight
     * characters makes substring throw, and the catch then clears mIsPaperDn, so saveResult
     * records nothing.
     */
    fun saveEPaperDataInLocal(){
        try{
            println("1990 allDate : ${CApplication.PdfDateState.allDate}")
            var saveInfoPath = CommonUtils.getDirectory(mContext, CacheFolder.EPAPER, CApplication.PdfDateState.date)+"/"
            var year = CApplication.PdfDateState.allDate.substring(0, 4)
            var month = CApplication.PdfDateState.allDate.substring(4, 6)
            var date = CApplication.PdfDateState.allDate.substring(6, 8)
            var remoteImgUrl = "http://img.newspaper.example/data/site/data/pdf_dir/"+year+"/"+month+"/"+ date +"/"
            var baseUrl = StringBuilder(remoteImgUrl)
            for(cnt in 0 until mTotalCount){
                //get raw image
                val rawImgPath = saveInfoPath + CApplication.PdfDateState.list?.get(cnt)?.img
                // Each target is checked with isPathInside, so image names and ids from the list
                // cannot place files outside the date folder.
                if(isPathInside(saveInfoPath, rawImgPath)){
                    CommonUtils.saveFileFromURL(baseUrl.toString()+ CApplication.PdfDateState.list?.get(cnt)?.img
                            , rawImgPath, true)
                }
                //save thumbnail image
                var saveUrl = StringBuilder(saveInfoPath)
                saveUrl.append("thumb_")
                saveUrl.append(CApplication.PdfDateState.list?.get(cnt)?.img)
                if(isPathInside(saveInfoPath, saveUrl.toString())){
                    CommonUtils.saveFileFromURL(baseUrl.toString()+"/thumbnail/"+ CApplication.PdfDateState.list?.get(cnt)?.img, saveUrl.toString(), true)
                }
                //save pdf
                saveUrl = StringBuilder(saveInfoPath)
                saveUrl.append(CApplication.PdfDateState.list?.get(cnt)?.id)
                saveUrl.append(".PDF")
                if(isPathInside(saveInfoPath, saveUrl.toString())){
                    CommonUtils.saveFileFromURL(baseUrl.toString()+"/pdf/"+ CApplication.PdfDateState.list?.get(cnt)?.id
                            + ".PDF", saveUrl.toString(), true)
                }
                //save xml
                val localUrl = CApplication.PdfDateState.list?.get(cnt)?.id + ".xml"
                if(isPathInside(saveInfoPath, saveInfoPath + localUrl)){
                    CommonUtils.saveFileFromURL(baseUrl.toString()+localUrl, saveInfoPath+ "$localUrl", true)
                }

                var mapTotalCount = (CApplication.PdfDateState.list?.get(cnt) as PageData).epaperMapList.size
                println("1200 mapTotalCount : ${mapTotalCount}")
                // A page with no hotspots yet has its list filled by CommonUtils.setEPaperMapList,
                // and its size is read again. That size is only logged.
                if(mapTotalCount == 0){
                    println("1200 cnt : $cnt")
                    CommonUtils.setEPaperMapList(mContext, cnt)
                    mapTotalCount = (CApplication.PdfDateState.list?.get(cnt) as PageData).epaperMapList.size
                }

                // Refreshes the gallery on the main thread as soon as the first page is stored,
                // and again when the page being viewed arrives. These launches are not awaited, so
                // the loop goes on downloading.
                if(cnt == 0){
                    CoroutineScope(Dispatchers.Main).launch {
                        refresh()
                    }
                }
                else if(cnt == getPageNumber()){
                    CoroutineScope(Dispatchers.Main).launch {
                        refresh()
                    }
                }
            }

        }catch (e: Exception){
            println("e : ${e.message}")
            mIsPaperDn = false
        }
    }

    /**
     * The order matters. loadEPaperInfo sets mIsPaperDn and mTotalCount, which saveResult reads.
     * Articles come last because they need the hotspot lists filled while pages were saved.
     */
    fun downloadPdfData(list: List<ArticleBase?>?){
        CoroutineScope(Dispatchers.IO).launch {
            loadEPaperInfo(list)
            saveResult()
            downloadArticles()
        }
    }

    /**
     * Rebuilds the section grouping from the current files before the subclass redraws its
     * gallery.
     */
    open fun refresh(){
        mThumnailList = ThumbnailClassifier()
        mThumnailList.startThumnailClassification(baseContext)
        setGallery()
    }

    /**
     * PDF_FULL_DOWNLOAD is true only when every listed page was fetched: always for a subscriber,
     * otherwise only for a one-page list. commit() writes synchronously, so invalidateData sees
     * the values on its next run.
     */
    fun saveResult(){
        if(mIsPaperDn){
            val pref = mContext.getSharedPreferences("Pref", Context.MODE_PRIVATE)
            val edit = pref.edit()
            edit.putString("PDF_DATE", CApplication.PdfDateState.date)
            if(mTotalCount == CApplication.PdfDateState.list!!.size){//전체 데이터 저장 성공
                edit.putBoolean("PDF_FULL_DOWNLOAD", true)
            }else{
                edit.putBoolean("PDF_FULL_DOWNLOAD", false)
            }
            edit.commit()
        }
    }

    /**
     * Subclasses may report another page. saveEPaperDataInLocal uses it to decide when to refresh
     * a second time.
     */
    open fun getPageNumber(): Int {
        return mPageNumber
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The added separator
     * stops "/a/bc" from matching base "/a/b". The base directory itself returns false, and any
     * IOException while resolving also returns false.
     */
    private fun isPathInside(baseDir: String, path: String): Boolean {
        return try {
            val base = File(baseDir).canonicalPath
            val target = File(path).canonicalPath
            val prefix = if (base.endsWith(File.separator)) base else base + File.separator
            target.startsWith(prefix)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Builds the thumbnail strip into the outer mThumnailLinear and tracks how many placeholders
     * have been filled. startDownload drives the steps in order.
     */
    inner class EPaperThumnailDownload{
        private var thumnailCount = 0
        private var context : Context? =null
        private var inflater : LayoutInflater? = null

        /**
         * Sets the outer strip fields, so the given scroll view must contain a child with id
         * thumbLinear.
         */
        constructor(context: Context, parentScroll : HorizontalScrollView){
            this.context = context
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            mThumnailScroll = parentScroll
            mThumnailLinear = mThumnailScroll?.findViewById(R.id.thumbLinear)
        }

        /**
         * Receives an ImageView tagged with a page idx. It acts only while unfilled placeholders
         * remain and the tag belongs to a classification entry; other pages are dropped. On the UI
         * thread it copies the drawable into the placeholder with that tag, hides its shimmer and
         * makes the card clickable.
         */
        fun addThumnail(view: View){
            DebugLog.d(TAG, "addThumnail")
            if(mThumnailLinear != null){
                var thumnailView: View? = view
                if(mThumnailLinear!!.childCount > thumnailCount){
                    var checkExist = false
                    val iterator = mThumnailList.mThumnailClassificationList!!.listIterator()
                    while(iterator.hasNext()){
                        val data = iterator.next()
                        if(thumnailView!!.tag.equals(data.idx)){
                            checkExist = true
                            break
                        }
                    }
                    if(!checkExist){
                        return
                    }
                    // View changes must happen on the UI thread, because this is called from the
                    // IO coroutine.
                    runOnUiThread {
                        val relLayout: RelativeLayout = mThumnailLinear!!.findViewWithTag(thumnailView?.tag)

                        var imageView = relLayout.findViewById<ImageView>(R.id.thum_img)
                        imageView?.visibility = View.VISIBLE
                        imageView?.setImageDrawable((thumnailView as ImageView).drawable)
                        imageView?.tag = thumnailView?.tag

                        val shim: ShimmerFrameLayout = mThumnailLinear!!.findViewWithTag(thumnailView?.tag.toString()+"shimmer")
                        shim.visibility = View.GONE
                        shim.stopShimmer()

                        val imageLinear: CardView = relLayout.findViewById(R.id.thum_img_area)
                        imageLinear.tag = thumnailView?.tag
                        imageLinear.useCompatPadding = true
                        imageLinear.setOnClickListener {
                            thumnailClick(it)
                        }
                        imageLinear.setElevation(0.0f)
                        thumnailCount++
                    }
                }
            }
        }

        /**
         * Inflates one placeholder per classification entry, or PDF_FREE_COUNT of them for
         * non-subscribers. The parent is tagged with idx and the shimmer with idx+"shimmer";
         * addThumnail and setThumnailUi look items up by these tags. An empty list adds nothing.
         */
        fun initThumnailUi(){
            var pageCount = 0
            if(CommonUtils.isCheckLogin() && CommonUtils.isCheckSubscribe()){
                pageCount = mThumnailList.mThumnailClassificationList!!.size
            }else{
                pageCount = PDF_FREE_COUNT
            }
            val tempList = mThumnailList.mThumnailClassificationList!!
            if(tempList.size != 0){
                for(cnt in 0 until pageCount){
                    val parent = inflater!!.inflate(R.layout.pdf_thumnail_item, null)
                    parent.tag = tempList[cnt].idx
                    val shim = parent.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout)
                    shim.tag = tempList[cnt].idx+"shimmer"
                    shim.startShimmer()

                    val tvName = parent.findViewById<View>(R.id.thum_name) as TextView
                    tvName.text = tempList[cnt].name
                    mThumnailLinear!!.addView(parent)
                }
            }
        }

        /**
         * Runs on IO. For each page it downloads the "thumb_" file only if it is missing, then
         * decodes it. Every page produces an ImageView tagged with its idx, even when no bitmap
         * could be loaded. Pages beyond the strip are filtered out later by addThumnail.
         */
        fun saveThumnailFileAndSetImg(){
            val dateCode = CApplication.PdfDateState.date
            val options = BitmapFactory.Options()
            // RGB_565 takes two bytes per pixel instead of four, and inSampleSize 1 keeps full
            // resolution.
            options.inPreferredConfig = Bitmap.Config.RGB_565
            options.inSampleSize = 1
            var remoteImgUrl : StringBuilder? =null
            // The remote folder is built from date here, not from allDate as in
            // saveEPaperDataInLocal.
            if(dateCode != null && dateCode!!.isNotEmpty()){
                val year = dateCode!!.substring(0, 4)
                val month = dateCode!!.substring(4, 6)
                val date = dateCode!!.substring(6, 8)
                remoteImgUrl = StringBuilder("http://img.newspaper.example/data/site/data/pdf_dir/"+year+"/"+month+"/"+ date +"/")
            }

            var pageCount = 0
            if(CommonUtils.isCheckLogin() && CommonUtils.isCheckSubscribe()){
                pageCount = CApplication.PdfDateState.list!!.size
            }else{
                pageCount = PDF_FREE_COUNT
            }
            for(cnt in 0 until pageCount){
                var bm : Bitmap? = null
                try{
                    var imageView = ImageView(context)
                    imageView.tag = CApplication.PdfDateState.list?.get(cnt)?.idx

                    val SAVECACHE_ROOT = CommonUtils.getDirectory(context!!, CacheFolder.EPAPER, dateCode)+"/"
                    var builder = StringBuilder(SAVECACHE_ROOT)
                    builder.append("thumb_")
                    builder.append(CApplication.PdfDateState.list?.get(cnt)?.img)
                    DebugLog.d(TAG, "remotePath : "+remoteImgUrl)
                    val inCacheRoot = isPathInside(SAVECACHE_ROOT, builder.toString())
                    if(inCacheRoot && !File(builder.toString()).exists()){
                        CommonUtils.saveFileFromURL(remoteImgUrl.toString()+"/thumbnail/" + CApplication.PdfDateState.list?.get(cnt)?.img, builder.toString(), true)
                    }

                    if(inCacheRoot && File(builder.toString()).exists()){
                        bm = BitmapFactory.decodeFile(builder.toString(), options)
                        imageView.setImageBitmap(bm)
                    }

                    addThumnail(imageView)
                }catch (ee : OutOfMemoryError){

                } catch (e: Exception) {
                    DebugLog.d(TAG, "Exception e : "+e)
                } finally {
                    if(bm != null){
                        bm = null
                    }
                }
            }
        }

        /**
         * Three coroutines are chained with join. The main thread clears the strip and inflates
         * placeholders. IO waits for that, then downloads and decodes the images. The main thread
         * waits again, then highlights the section of page 0.
         */
        fun startDownload(){
            DebugLog.d(TAG, "startDownload")
            var initJob = CoroutineScope(Dispatchers.Main).launch {
                if(mThumnailList == null){//썸네일 처리된 ArrayList 생성
                    mThumnailList = ThumbnailClassifier()
                    mThumnailList.startThumnailClassification(baseContext)
                }
                mThumnailLinear!!.removeAllViews()
                initThumnailUi()

            }
            var makeJob = CoroutineScope(Dispatchers.IO).launch {
                initJob.join()
                saveThumnailFileAndSetImg()
            }
            CoroutineScope(Dispatchers.Main).launch {
                makeJob.join()
                setThumnailUi(0)
            }
        }

    }

     /**
      * Maps the page index to its section item and shows it as selected: bold name and visible
      * selection area. It updates the header, then resets every other item whose tag is a number
      * below pageCount to regular black text, a hidden selection area and elevation 5. The page
      * count here depends on subscription alone, without the login check used elsewhere.
      */
     open fun setThumnailUi(index: Int){
         DebugLog.d(TAG, "setThumnailUi")
         var pageCount = 0
         if(CommonUtils.isCheckSubscribe()){
             pageCount = CApplication.PdfDateState.list!!.size
         }else{
             pageCount = PDF_FREE_COUNT
         }
         mThumnailLinear?.let {
             val upperIdx = mThumnailList.searchSectionOfChildThumnailIdx(index)
             var relayLayout = mThumnailLinear!!.findViewWithTag<RelativeLayout>(upperIdx.toString())
             if(relayLayout != null){
                 var tvName = relayLayout?.findViewById<TextView>(R.id.thum_name)
                 tvName?.typeface = ResourcesCompat.getFont(this, R.font.notosans_kr_bold)
                 var relLayout = relayLayout?.findViewById<CardView>(R.id.thum_img_area)
                 relLayout?.useCompatPadding = true

                 var relLayoutVisible = relayLayout?.findViewById<RelativeLayout>(R.id.thumnail_select_area)
                 relLayoutVisible?.visibility = View.VISIBLE
             }
             changeTopText(upperIdx)

             for(selIdx in 0 until pageCount){
                 var relayLayout = mThumnailLinear?.findViewWithTag<RelativeLayout>(selIdx.toString())
                 if(relayLayout != null && selIdx != upperIdx){
                     (mThumnailLinear?.findViewWithTag<RelativeLayout>(selIdx.toString())?.findViewById<View>(R.id.thum_name) as TextView).setTextColor(ContextCompat.getColor(this, R.color.black))
                     (mThumnailLinear?.findViewWithTag<RelativeLayout>(selIdx.toString())?.findViewById<View>(R.id.thum_name) as TextView).setTypeface(ResourcesCompat.getFont(this, R.font.notosans_kr_regular))
                     (mThumnailLinear?.findViewWithTag<RelativeLayout>(selIdx.toString())?.findViewById<View>(R.id.thum_img_area) as CardView).useCompatPadding = true
                     (mThumnailLinear?.findViewWithTag<RelativeLayout>(selIdx.toString())?.findViewById<View>(R.id.thumnail_select_area) as RelativeLayout).visibility = View.GONE
                     (mThumnailLinear?.findViewWithTag<RelativeLayout>(selIdx.toString())?.findViewById<View>(R.id.thum_img_area) as CardView).setElevation(5.0f)
                 }
             }
         }

     }

    /**
     * Receives the card set up in addThumnail, whose tag is the page idx.
     */
    abstract fun thumnailClick(view : View)
    /**
     * TOP attaches the first set, which rises 500 px into place, and shows the bottom area. BOTTOM
     * attaches the second set, which drops 500 px, and hides the area. LEFT slides in from 600 px.
     * RIGHT slides the strip out by 1300 px over 1000 ms. The translations are added after the
     * sets are attached, and this still takes effect because they are the same objects.
     */
    internal fun transAnimation(index : Int){
        var firstAnimation: AnimationSet = AnimationSet(true)
        var secondAnimation: AnimationSet = AnimationSet(true)
        firstAnimation.interpolator = AccelerateInterpolator()
        var upAnim : Animation?
        var downAnim : Animation?
        var animationDuration : Long = 300
        if(index == ANIMATION_TOP){
            upAnim = TranslateAnimation(0f, 0f, 500f, 0f)
            downAnim = TranslateAnimation(0f, 0f, 0f, 500f)
            binding.bottomThumnailArea.animation = firstAnimation
            binding.bottomThumnailArea.visibility = View.VISIBLE
        }else if(index == ANIMATION_BOTTOM){
            upAnim = TranslateAnimation(0f, 0f, 500f, 0f)
            downAnim = TranslateAnimation(0f, 0f, 0f, 500f)
            binding.bottomThumnailArea.animation = secondAnimation
            binding.bottomThumnailArea.visibility = View.GONE
        }else if(index == ANIMATION_LEFT){
            upAnim = TranslateAnimation(600f, 0f, 0f, 0f)
            downAnim = TranslateAnimation(0f, 600f, 0f, 0f)
            binding.bottomThumnailArea?.animation = firstAnimation
        }else if(index == ANIMATION_RIGHT){
            upAnim = TranslateAnimation(1000f, 0f, 0f, 0f)
            downAnim = TranslateAnimation(0f, 1300f, 0f, 0f)
            mThumnailLinear?.animation = secondAnimation
            animationDuration = 1000
        }else{
            upAnim = null
            downAnim = null
        }

        upAnim?.duration = animationDuration
        downAnim?.duration = animationDuration

        firstAnimation.addAnimation(upAnim)
        secondAnimation.addAnimation(downAnim)
    }

    /**
     * Phones are locked to portrait and tablets keep free rotation. binding must be inflated
     * before anything reads it, and classification starts here so the thumbnail steps have data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(!CommonUtils.isTablet(this))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding = AppBarPdfBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if(mThumnailList == null){
            mThumnailList = ThumbnailClassifier()
        }
        mThumnailList.startThumnailClassification(baseContext)
    }

    override fun onResume() {
        super.onResume()
    }
}
