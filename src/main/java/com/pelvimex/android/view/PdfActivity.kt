/*
 * Shows one newspaper page at a time from a per-date cache folder. It downloads page metadata,
 * PDFs, thumbnails, page images, per-page hotspot XML and article JSON, then opens the page PDF in
 * a PDFLayoutView with a hotspot map drawn over it. Startup runs onCreate, then setUi, then init,
 * which prunes old date folders, checks free space, initialises the PDF library and, once layout
 * is done, loads either the date passed in the intent or the default data. DateStore (date,
 * allDate, page list), mPageNumber, selectedPastDate and the inherited mPdfView/mDoc are shared by
 * setPdf, displayPdf, setPastDateShow and movePdf, which all read and change them. Touches pass
 * through dispatchTouchEvent, which filters out the controls and picks the hotspot under the
 * finger, and then through the gesture callbacks that page, zoom or open articles.
 */
package com.pelvimex.android.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.storage.StorageManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import app.audio.EPaperBaseActivity
import billing.BillingManager
import app.download.DataDownload
import app.article.model.Hotspot
import app.article.model.PageData
import app.ui.PdfInfoDialog
import app.ui.ThumbnailClassifier
import app.util.DebugLog as AppLogger
import app.util.CacheFolder
import app.util.CommonUtils
import app.util.DateUtils
import app.util.LoginManager
import app.util.UrlRouter

import com.chartbeat.androidsdk.Tracker
import com.pelvimex.android.CApplication
import com.pelvimex.android.CApplication.PdfDateState as DateStore
import com.pelvimex.android.R
import com.facebook.shimmer.ShimmerFrameLayout
import com.radaee.pdf.Document
import com.radaee.pdf.Global
import com.radaee.reader.PDFLayoutView
import com.zhouyou.view.seekbar.SignSeekBar

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

class PdfActivity : EPaperBaseActivity(), GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Inflated content_pdf layout. init inserts it at index 0 of pdfParentLayout, and mapArea and
     * markerBtn are looked up inside it.
     */
    var mContentPdfLayout: RelativeLayout? = null
    /**
     * Holds the orientation from the latest configuration change.
     */
    var mOrientation = 0
    /**
     * Return code of the last Document.Open in displayPdf. setPdf hides the shimmer only when it
     * is 0, and onFling also allows paging while it is -3.
     */
    var mValidate = 0
    /**
     * Cleared on every ACTION_UP in onTouchEvent. While it is true, a release does not open an
     * article.
     */
    var mPdfScaleBegin = false
    /**
     * yyyyMMdd date picked for past viewing. init sets it to empty before anything reads it. Each
     * download helper returns early while it is empty, and the URL builders need at least six
     * characters.
     */
    private lateinit var selectedPastDate: String
    /**
     * Parent job of the running downloadPastData chain. Each new chain replaces it, onPause
     * cancels it, and it is set back to null when a chain completes. mainRefresh attaches its work
     * to it.
     */
    private var job: Job? = null
    lateinit var markerBtn: Button
    lateinit var toolbarTitle: TextView
    /**
     * Gates the seek bar preview. It is set false after a user release so that the next
     * onProgressChanged call is skipped once, and that call then sets it back to true.
     */
    var mIsTouch = true
    /**
     * Real display size including system bars, filled by setScreenSize.
     */
    val mSize = Point()
    /**
     * Hotspot highlighting and article opening in onTouchEvent and onShowPress run only while this
     * is true. setPdf sets it when a non-empty page PDF is found.
     */
    var mIsImageFileExist = true
    /**
     * Set by changeWidthHeightOfOrientation. Article opening on release is allowed only in
     * portrait.
     */
    private var mIsPortrait = true
    /**
     * Number of pages fetched by the thumbnail, image, XML and mainRefresh loops, capped by the
     * page list size. downloadPastDateInfo raises it to the page count for logged-in subscribers;
     * otherwise it keeps its previous value.
     */
    @JvmField
    var mThumbnailCount = 1


    /**
     * Reads an optional past date from the launching intent, schedules the first data load and
     * records the screen metrics.
     */
    fun setScreenSize() {
        var selectedPastDateIntent = ""

        if (intent != null && intent.hasExtra("PDF_SELECTED_PAST_DATE")) {
            selectedPastDateIntent = intent.getStringExtra("PDF_SELECTED_PAST_DATE") as String
        }
        // mLayout.post waits until the coordinator has been laid out. The 200 ms delay and the
        // inner post then run the load on the main thread after that, so views and sizes exist
        // when the load starts.
        mLayout = binding.coordinator

        mLayout?.post {
            val mHandler = Handler(Looper.getMainLooper())
            mHandler.postDelayed({
                mHandler.post {
                    // Writing DateStore.date before setSelectedDatePdf makes the cache paths and
                    // the later stages use the chosen day. With no date, invalidateData loads the
                    // default data instead.
                    if (selectedPastDateIntent.isNotEmpty()) {
                        selectedPastDate = selectedPastDateIntent
                        DateStore.date = selectedPastDate
                        setSelectedDatePdf()
                    } else {
                        invalidateData()
                    }
                }
            }, 200)
        }

        // getMetrics gives the app area, not the real screen. Those values go into
        // widthPixels/heightPixels, which changeWidthHeightOfOrientation later swaps per
        // orientation.
        windowManager.defaultDisplay.getRealSize(mSize)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        widthPixels = metrics.widthPixels
        heightPixels = metrics.heightPixels
    }

    /**
     * Replaces whatever is shown with the PDF at the given path. The old view is closed and
     * detached and the old document closed first, so each call starts from a fresh PDFLayoutView
     * and Document. setPdf adds the new view back to the layout.
     */
    fun displayPdf(assetFileName: String, mPageNumber: Int) {
        if (mPdfView != null && mPdfView!!.PDFIsOpen()) {
            mPdfView!!.PDFClose()
            binding.pdfParentLayout.removeView(mPdfView)
            mPdfView = null
        }
        if (mDoc != null && mDoc!!.IsOpened()) {
            // Page 0 is closed before its document is closed, and onDestroy uses the same order.
            mDoc!!.GetPage0().Close()
            mDoc!!.Close()
            mDoc = null
        }

        if (mPdfView == null) {
            mPdfView = PDFLayoutView(this)
        }

        if (mDoc == null) {
            mDoc = Document()
        }

        //check file empty
        val pdfFile = File(assetFileName)
        // A missing or zero-length file leaves the fresh view unopened and keeps mValidate from
        // the previous call.
        if (pdfFile.exists() && pdfFile.length() != 0.toLong()) {
            // The file is opened with an empty password, and the result code decides what happens
            // next.
            mValidate = mDoc?.Open(assetFileName, "")!!
            // On -3 the view is hidden behind the shimmer and downloadResendPdf deletes and
            // re-fetches the file. The method returns without opening the view.
            if (mValidate == -3) {
                mPdfView?.visibility = View.GONE
                binding.pdfParentLayout!!.findViewById<View>(R.id.shimmer_layout).apply {
                    this as ShimmerFrameLayout
                    this.visibility = View.VISIBLE
                    this.startShimmer()
                }
                downloadResendPdf()
                return
            } else if (mValidate == 0) {
                // On success, the JPEG placeholder shown by setPastDateShow is hidden so it does
                // not cover the PDF.
                val mJpgThumb = findViewById<ImageView>(R.id.iv_img_jpg)
                if (mJpgThumb.visibility == View.VISIBLE) {
                    mJpgThumb.visibility = View.GONE
                }
            }

            mPdfView?.PDFOpen(mDoc, null)
            // The tag stores the page number this view was opened for.
            mPdfView?.tag = mPageNumber
        }
    }

    /**
     * Order matters here. selectedPastDate must be empty before setScreenSize schedules its
     * delayed load, and Global.Init must run before any Document or PDFLayoutView is used.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun init() {
        println("init()")
        selectedPastDate = ""
        deleteOldDirectories()
        if (hasEnoughStorage()) {
            // Initialises the PDF library for this context.
            Global.Init(this)

            setScreenSize()

            val layoutInflater = this@PdfActivity.layoutInflater
            mContentPdfLayout = layoutInflater.inflate(R.layout.content_pdf, null) as RelativeLayout
            // Index 0 puts the content layout beneath the other children of pdfParentLayout.
            binding.pdfParentLayout.addView(mContentPdfLayout, 0)

            mapArea = mContentPdfLayout!!.findViewById(R.id.mapArea)
            markerBtn = mContentPdfLayout!!.findViewById(R.id.markerBtn)
            mGestureScanner = GestureDetector(baseContext, this)

            mPdfView = PDFLayoutView(baseContext, null)

            // Fetches the list of available dates in the background. The call does not wait for
            // the file.
            downloadPastPdfDateData()
        } else {
            // Shown when free space is under the threshold. The dialog cannot be cancelled, and
            // both buttons finish the activity; the positive one first opens this app's settings
            // page.
            val builder = AlertDialog.Builder(this)
            builder.setMessage(resources.getString(R.string.pdf_not_enough_storage_move_setting_msg))
                    .setTitle("알림")
                    .setCancelable(false)
                    .setNegativeButton("취소") { dialog, id -> finish() }
                    .setPositiveButton("확인") { dialog, which ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:$packageName")
                        startActivity(intent)
                        finish()
                    }
            builder.show()
        }
    }

    /**
     * Re-runs setPdf for the current page so the view size and hotspot scale follow the new
     * orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mOrientation = newConfig.orientation
        setPdf(mPageNumber)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setUi binds the toolbar, title and seek bar before init builds the PDF area and starts
        // the downloads.
        setUi()
        init()
    }

    /**
     * Returns true when a touch falls on a visible control, so it is not treated as a page touch.
     * The checks are, in order: below the top of the thumbnail strip; below and to the right of
     * the close button's top-left corner; inside the action bar plus status bar band; below the
     * top of the bottom bar. Example: with a 56 px action bar and a 24 px status bar, a touch at
     * rawY 70 counts as the toolbar.
     */
    private fun isTouchOnOverlay(ev: MotionEvent?): Boolean {
        if(binding.bottomThumnailArea?.visibility == View.VISIBLE){
            val location = IntArray(2)
            binding.bottomThumnailArea?.getLocationInWindow(location)
            if(location[1] < ev!!.rawY){
                return true
            }
        }

        if(binding.pageSeeClose.visibility == View.VISIBLE) {
            val location = IntArray(2)
            binding.pageSeeClose.getLocationInWindow(location)
            if(location[0] < ev!!.rawX && location[1] < ev.rawY){
                return true
            }
        }

        if(supportActionBar != null){
            if(supportActionBar!!.height + statusBarHeight > ev!!.rawY){
                return true
            }
        }

        if(binding.bottomArea?.visibility == View.VISIBLE) {
            val location = IntArray(2)
            binding.bottomArea?.getLocationInWindow(location)
            if(location[1] < ev!!.rawY){
                return true
            }
        }
        return false
    }

    /**
     * Looks the system status bar dimension up by name and returns 0 when the platform has none.
     */
    val statusBarHeight: Int
        get() {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        }

    /**
     * super runs first so child views always get the event. Its result is not used to decide the
     * return value.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)

        if(ev.action == MotionEvent.ACTION_UP) {
            // Every release dismisses the hotspot popup, even when the release lands on a control.
            mapArea.dismiss()
        }

        if(isTouchOnOverlay(ev)){
            return true
        }

        // Stores the hotspot under the finger for the gesture callbacks and onTouchEvent that run
        // after this line.
        mCurrentMapDataSet = getDataSetInMap(ev)!!
        return onTouchEvent(ev)
    }

    /**
     * The gesture detector sees each event first, so onShowPress or onFling may set mIsPressed
     * before the checks below read it. The method returns the detector's result.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            val gestureDetector: Boolean? = if(mGestureScanner != null) mGestureScanner!!.onTouchEvent(it) else null
            try {
                if(mIsImageFileExist) {
                    if (mIsPressed) {
                        if (it.action == MotionEvent.ACTION_UP) {
                            mIsPressed = false

                            // An article opens on release only when all of these hold: the page is
                            // pressed, zoom is exactly 1, the device is in portrait, the hotspot
                            // has an id and an arcId, and no scale gesture is running.
                            if (mPdfView != null && mPdfView!!.PDFGetZoom() == 1f && mIsPortrait) {
                                if (mCurrentMapDataSet?.id.isNullOrEmpty().not()) {
                                    if (mCurrentMapDataSet?.arcId.isNullOrEmpty().not() && mPdfScaleBegin == false) {
                                        if (UrlRouter.checkPdfClick) {
                                            if (mPdfView?.PDFGetZoom() == 1.0f) {
                                                // checkPdfClick is cleared before opening, so one
                                                // release opens at most one article until something
                                                // else sets it again.
                                                UrlRouter.checkPdfClick = false
                                                openArticle(mCurrentMapDataSet?.arcId!!)
                                            }
                                        }
                                    }

                                    mapArea.dismiss()
                                }
                            }
                        } else if (it.action == MotionEvent.ACTION_MOVE ) {
                            // While dragging, the highlight follows the hotspot under the finger,
                            // offset by the PDF's vertical scroll. Off any hotspot, or when
                            // zoomed, the highlight is dismissed.
                            if (mCurrentMapDataSet != null && isTitleBoxView()) {
                                mapArea.visibility = View.VISIBLE
                                val pdfY = mPdfView?.PDFGetY()!!.toInt()
                                mapArea.showMap(mCurrentMapDataSet?.arcId!!,
                                        mCurrentMapDataSet?.title!!, mPointX, mPointY, pdfY)

                            } else {
                                mapArea.dismiss()
                            }
                        }
                    }
                }else{
                    // With no local PDF, a release only clears the press state and the highlight.
                    if (it.action == MotionEvent.ACTION_UP) {
                        mIsPressed = false
                        mapArea.dismiss()
                    }
                }

                // Any release ends the scale state, so the next tap can open articles again.
                if (it.action == MotionEvent.ACTION_UP) {
                    mPdfScaleBegin = false
                }
            } catch (e: Exception) {
                // Failures in the hotspot handling are logged and swallowed, and the detector
                // result is still returned.
                AppLogger.d(TAG, "onTouchEvent exception e: $e")
            }
            return gestureDetector!!
        }
        return true
    }

    /**
     * getDateBefore() with no argument gives today minus 12 days as yyyyMMdd. A folder named
     * exactly that day is deleted too, because the test is <=. Plain files in the EPAPER folder
     * are left alone.
     */
    fun deleteOldDirectories() {
        val targetDirectory = CommonUtils.getDirectory(mContext, CacheFolder.EPAPER, null) + "/"
        val file = File(targetDirectory)
        if (file.exists()) {
            val files = file.listFiles()
            if (files != null && files.size > 0) {
                val targetDateString = getDateBefore()
                for (item in files) {
                    if (item.isDirectory) {
                        // Directory names are read as yyyyMMdd integers. That digit order sorts
                        // the same way as the calendar, so <= keeps only folders newer than 12
                        // days ago. A name that is not a number is skipped.
                        if ((item.name.toIntOrNull() ?: continue) <= Integer.parseInt(targetDateString)) {
                            CommonUtils.deleteDirectory(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on an unbound IO scope and returns at once. The date-list JSON under the base directory
     * is written in the background, and nothing here waits for it.
     */
    fun downloadPastPdfDateData() {
        CoroutineScope(Dispatchers.IO).launch {
            val fileUrl = "https://reader.newspaper.example/data/report/newspaper-date.json"
            val file = File(CommonUtils.getBaseDirectory(this@PdfActivity) + "/pdfPastDateInfo.json")
            val downloader = DataDownload(this@PdfActivity)
            downloader.fileDownloadResult(fileUrl, file.toString())
        }
    }


    /**
     * Fetches the chosen day's info XML only when it is not cached, then rebuilds DateStore.list
     * from the cache. Both steps run on the caller's thread.
     */
    fun downloadPastDateInfo() {
        if (selectedPastDate.isEmpty()) {
            return
        }
        var fileUrl: String
        var filePath: String

        //pdfInfo.xml
        fileUrl = "http://reader.newspaper.example/news/newloadcontent.jsp?contid=PDF&contDate=" + selectedPastDate + "&mtype=1&apptype=androidnews"
        filePath = CommonUtils.getDirectory(mContext, CacheFolder.EPAPER, selectedPastDate) + "/pdfInfo.xml"

        val file = File(filePath)
        if (!file.exists()) {
            CommonUtils.saveFileFromURL(fileUrl, filePath,true)
        }
        DateStore.list = CommonUtils.getEPaperList(mContext)

        // Only logged-in subscribers get every page queued. Other users keep the previous
        // mThumbnailCount, normally 1, so only the first page is fetched.
        if(CommonUtils.isCheckLogin() && CommonUtils.isCheckSubscribe()){
            mThumbnailCount = DateStore.list!!.size
        }
    }


    /**
     * Cancels and waits for any earlier chain, then runs three stages in strict order, each
     * awaited: the info XML, the past-day files, then the refresh on the main thread. All three
     * share the new job, so cancelling it in onPause stops the stages that have not started.
     */
    suspend fun downloadPastData()  {
        job?.cancelAndJoin()
        job = Job()
        CoroutineScope(Dispatchers.IO + job!!).async {
            DownloadInfoXmlCoroutine(this@PdfActivity).downloadInfoXml()
        }.await()

        CoroutineScope(Dispatchers.IO + job!!).async {
            DownloadPastDataCoroutine(this@PdfActivity).downloadPastData(this)
        }.await()

        CoroutineScope(Dispatchers.Main + job!!).async {
            RefreshCoroutine(this@PdfActivity).refresh()
        }.await()

        // Cleared only when all three stages have finished.
        job = null
    }

    /**
     * Swaps the page for the shimmer and locks the seek bar, then starts the download chain on IO.
     * setGallery or checkPdfDownload re-enable the seek bar later.
     */
    fun setSelectedDatePdf() {
        mPdfView?.visibility = View.GONE
        binding.pdfParentLayout!!.findViewById<View>(R.id.shimmer_layout).apply {
            val shimmer = this as ShimmerFrameLayout
            shimmer.visibility = View.VISIBLE
            shimmer.startShimmer()
        }
        binding.bottomSeekBar.isEnabled = false

        CoroutineScope(Dispatchers.IO).launch {
            downloadPastData()
        }
    }

    /**
     * Fetches only the first page's PDF (index 0) for the chosen day. mainRefresh fetches the
     * remaining pages. The remote path is the base plus yyyy/MM/dd/ cut from selectedPastDate.
     */
    fun downloadSelectedPdfs() {
        if(selectedPastDate.isEmpty()){
            return
        }
        var pdfUrl: String
        var pdfFilePath: String

        var fileUrl = StringBuilder()
        fileUrl.append("http://img.newspaper.example/data/site/data/pdf_dir/")
        fileUrl.append(selectedPastDate.substring(0, 4)).append('/')
        fileUrl.append(selectedPastDate.substring(4, 6)).append('/')
        fileUrl.append(selectedPastDate.substring(6)).append('/')

        val fileUrlStr = fileUrl.toString()
        val filePath = StringBuilder()
        filePath.append(CommonUtils.getDirectory(mContext, CacheFolder.EPAPER, selectedPastDate)).append('/')

        val filePathStr = filePath.toString()
        if (DateStore.list != null) {
            val pastList = DateStore.list
            if(pastList?.size!! >= 1){
                pdfUrl = fileUrlStr + "/pdf/" + pastList[0]?.id + ".PDF"
                pdfFilePath = filePathStr + pastList[0]?.id + ".PDF"
                val pdfFile = File(pdfFilePath)
                // A download happens only when the file is not cached. isInsideDirectory rejects
                // page ids that would resolve outside the day folder.
                if (!pdfFile.exists() && isInsideDirectory(filePathStr, pdfFilePath)) {
                    CommonUtils.saveFileFromURL(pdfUrl, pdfFilePath, true)
                }
            }
        }
    }

    /**
     * Thumbnails are saved with a "thumb_" prefix. The seek bar preview reads that name, and
     * setPdf reads the unprefixed name that downloadPageImages writes.
     */
    fun downloadThumbnails() {
        if (selectedPastDate.isEmpty()) {
            return
        }
        var fileUrl = StringBuilder()
        fileUrl.append("http://img.newspaper.example/data/site/data/pdf_dir/")
        fileUrl.append(selectedPastDate.substring(0, 4)).append('/')
        fileUrl.append(selectedPastDate.substring(4, 6)).append('/')
        fileUrl.append(selectedPastDate.substring(6)).append('/')

        val fileUrlStr = fileUrl.toString()
        val filePath = StringBuilder()
        filePath.append(CommonUtils.getDirectory(mContext, CacheFolder.EPAPER, selectedPastDate)).append('/')

        val filePathStr = filePath.toString()
        // Loops over mThumbnailCount pages. The size check skips indexes past the page list when
        // the count is larger.
        for (idx in 0 until mThumbnailCount) {
            if (DateStore.list != null && idx < DateStore.list?.size!!) {
                val pastList = DateStore.list
                val thumb = pastList?.get(idx)?.img
                val pdfUrl = "$fileUrlStr/thumbnail/$thumb"
                val pdfFilePath = filePathStr + "thumb_" + pastList?.get(idx)?.img
                val pdfFile = File(pdfFilePath)
                if (!pdfFile.exists() && isInsideDirectory(filePathStr, pdfFilePath)) {
                    CommonUtils.saveFileFromURL(pdfUrl, pdfFilePath, true)
                }
            }
        }
    }

    /**
     * Each page's hotspot XML sits directly in the day folder under the page id. setPdf checks for
     * the same local name to decide whether downloadEPaperMap runs.
     */
    fun downloadPageXmls() {
        if (selectedPastDate.isEmpty()) {
            return
        }
        var fileUrl = StringBuilder()
        fileUrl.append("http://img.newspaper.example/data/site/data/pdf_dir/")
        fileUrl.append(selectedPastDate.substring(0, 4)).append('/')
        fileUrl.append(selectedPastDate.substring(4, 6)).append('/')
        fileUrl.append(selectedPastDate.substring(6)).append('/')

        val fileUrlStr = fileUrl.toString()
        val filePath = StringBuilder()
        filePath.append(CommonUtils.getDirectory(mContext, CacheFolder.EPAPER, selectedPastDate)).append('/')

        val filePathStr = filePath.toString()
        for (idx in 0 until mThumbnailCount) {
            if (DateStore.list != null && idx < DateStore.list?.size!!) {
                val pastList = DateStore.list
                val thumb = pastList?.get(idx)?.id + ".xml"
                val pdfUrl = fileUrlStr + thumb
                val pdfFilePath = filePathStr + thumb
                val pdfFile = File(pdfFilePath)
                if (!pdfFile.exists() && isInsideDirectory(filePathStr, pdfFilePath)) {
                    CommonUtils.saveFileFromURL(pdfUrl, filePathStr + thumb, true)
                }
            }
        }
    }

    /**
     * Page images keep their remote file name locally. setPdf decodes them to get the page's pixel
     * size for hotspot scaling.
     */
    fun downloadPageImages() {
        if (selectedPastDate.isEmpty()) {
            return
        }
        var fileUrl = StringBuilder()
        fileUrl.append("http://img.newspaper.example/data/site/data/pdf_dir/")
        fileUrl.append(selectedPastDate.substring(0, 4)).append('/')
        fileUrl.append(selectedPastDate.substring(4, 6)).append('/')
        fileUrl.append(selectedPastDate.substring(6)).append('/')

        val fileUrlStr = fileUrl.toString()
        val filePath = StringBuilder()
        filePath.append(CommonUtils.getDirectory(mContext, CacheFolder.EPAPER, selectedPastDate)).append('/')

        val filePathStr = filePath.toString()
        for (idx in 0 until mThumbnailCount) {
            if (DateStore.list != null && idx < DateStore.list?.size!!) {
                val pastList = DateStore.list
                val thumb = pastList?.get(idx)?.img
                val pdfUrl = fileUrlStr + thumb
                val pdfFilePath = filePathStr + pastList?.get(idx)?.img
                val pdfFile = File(pdfFilePath)
                if (!pdfFile.exists() && isInsideDirectory(filePathStr, pdfFilePath)) {
                    CommonUtils.saveFileFromURL(pdfUrl, pdfFilePath, true)
                }
            }
        }
    }

    /**
     * Sends a page view for the current page to the analytics helpers. The URL is built from
     * allDate split into yyyy/MM/dd plus the page id. The label is the fixed prefix, then the page
     * name with digits removed, then the page code without its first two characters. Example: name
     * "Sports1" and code "AB07" give the prefix followed by "Sports07".
     */
    fun trackPageView() {
        if (DateStore.list?.size!! > 0) {
            if (!DateStore.allDate.isNullOrBlank()) {
                val allDate = DateStore.allDate.substring(0, 4) + "/" + DateStore.allDate.substring(4, 6) + "/" + DateStore.allDate.substring(6, 8)
                val item = String.format("http://img.newspaper.example/data/site/data/pdf_dir/%s%s", allDate, "/pdf/")
                val url = StringBuilder(item).append(DateStore.list?.get(mPageNumber)?.id).append(".PDF").toString()
                val digitPattern = Regex("[0-9]")
                val chartBeatArea = "지면보기 - " + DateStore.list?.get(mPageNumber)?.name?.let { digitPattern.replace(it, "") } + DateStore.list?.get(mPageNumber)?.code?.substring(2)
                CApplication.setChartbeatView(this, url, chartBeatArea, "", "")
                CApplication.setMightHivePageView(chartBeatArea, url)
                //Firebase Analytics
                val screenName = chartBeatArea
                CApplication.setFAScreenView(screenName, url, "tab")
            }
        }
    }

    /**
     * Always re-downloads the current page's hotspot XML, with no cache check. The URL comes from
     * allDate and the folder from DateStore.date. setEPaperMapList then parses it into the page's
     * map for mPageNumber.
     */
    fun downloadEPaperMap() {
        val allDate = DateStore.allDate
        val yyyy = allDate.substring(0, 4)
        val mm = allDate.substring(4, 6)
        val dd = allDate.substring(6, 8)
        val albumUrl = String.format("http://img.newspaper.example/data/site/data/pdf_dir/%s/%s/%s/", yyyy, mm, dd)

        var fileUrl = StringBuilder(albumUrl)
        val filePath = CommonUtils.getDirectory(mContext, CacheFolder.EPAPER, DateStore.date) + "/"

        var xmlFileName = DateStore.list?.get(mPageNumber)?.id + ".xml"
        fileUrl.append(xmlFileName)

        var xmlFilePath = filePath + xmlFileName

        if (isInsideDirectory(filePath, xmlFilePath)) {
            CommonUtils.saveFileFromURL(fileUrl.toString(), xmlFilePath, true)
        }
        CommonUtils.setEPaperMapList(mContext,mPageNumber)
    }

    /**
     * Fetches the JSON for each distinct article on the current page into the shared article
     * folder, skipping files already cached. Each download is blocking and runs in turn.
     */
    private fun downloadArticleJsons() {
        val articleList = DateStore.list?.get(mPageNumber)?.epaperMapList
        if (articleList != null) {
            val arcIdList = collectArcIds(articleList)
            for(id in arcIdList) {
                if (id != null) {
                    val path = CommonUtils.getArticleDirectory(mContext) + "/" + id + ".json"
                    if(File(path).exists() == false && isInsideDirectory(CommonUtils.getArticleDirectory(mContext) + "/", path)) {
                        val url = "https://www.newspaper.example/api/content/" + id + "/?outputType=json"
                        CommonUtils.download(url, path)
                    }
                }
            }
        }
    }

    /**
     * LinkedHashMap keeps the first occurrence of each arcId in page order and drops repeats. Only
     * hotspots of type "1" with a non-blank arcId count. Example: a(1), b(2), a(1), c(1) gives [a,
     * c].
     */
    private fun collectArcIds(articleList: ArrayList<Hotspot>): List<String?> {
        val map = LinkedHashMap<String?, Hotspot>()
        for(item in articleList) {
            if(map.containsKey(item.arcId) == false && item.arcId.isNullOrBlank() == false) {
                if(item.type == "1") {
                    map[item.arcId] = item
                }
            }
        }
        return map.keys.toList()
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The appended
     * separator stops "/cache/ab" from matching "/cache/abc/f", and the base folder itself does
     * not count as inside. An IOException counts as outside.
     */
    private fun isInsideDirectory(baseDir: String, filePath: String): Boolean {
        return try {
            val base = File(baseDir).canonicalFile
            val target = File(filePath).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Deletes the cached PDF of the current page and requests it again in the background, passing
     * the page id, the current date and the login id, or a guest id when no one is logged in. The
     * path check runs before the delete, so a rejected id leaves the file alone.
     */
    fun downloadResendPdf()
    {
        val pageData = DateStore.list?.get(mPageNumber) as PageData
        val localDirPath = CommonUtils.getDirectory(baseContext, CacheFolder.EPAPER, DateStore.date) + "/"
        val localFilePath = localDirPath + pageData.id + ".PDF"
        if (!isInsideDirectory(localDirPath, localFilePath)) {
            return
        }
        var userId = CApplication.prefs!!.loginId
        if(userId.isNullOrEmpty()){
            userId = "mobileguest"
        }
        val contentid = pageData.id
        val contDate = DateStore.date

        val localFile = File(localFilePath)
        localFile.delete()

        val query = "https://archive.newspaper.example/pdf/i_get/mresendcon.jsp?p=" + contentid + "&d=" + contDate + "&u=" + userId
        // downloadFile returns at once, and the download finishes later on GlobalScope.
        downloadFile(query, localFilePath)
    }

    /**
     * The bar's max is the page count: 1 from setUi before data arrives, then the list size from
     * setGallery. The page label is zero-padded to two digits by setCharZero.
     */
    fun setBottomSeekBar(MaxPageNumber: Float) {
        binding.bottomSeekBar.configBuilder
                .max(MaxPageNumber)
                .trackColor(ContextCompat.getColor(baseContext, R.color.gray_80))
                .sectionTextSize(0)
                .secondTrackColor(ContextCompat.getColor(baseContext, R.color.chosun_blue))
                .thumbColor(ContextCompat.getColor(baseContext, R.color.white))
                .thumbRadius(12)
                .thumbRadiusOnDragging(12)
                .thumbTextColor(ContextCompat.getColor(baseContext, R.color.chosun_red))
                .thumbTextSize(18)
                .signColor(ContextCompat.getColor(baseContext, R.color.browser_actions_bg_grey))
                .signTextSize(18)
                .build()

        val totalPageNumber = DateStore.list?.size!!.toString()
        binding.lastPostionTextview.text = "/$totalPageNumber"
        binding.currentPostionTextview.text = setCharZero(mPageNumber + 1) + (mPageNumber + 1)

        // The touch listener only toggles the preview popup. It returns false so the seek bar
        // still handles the drag itself.
        binding.bottomSeekBar.setOnTouchListener { v, event ->
            event?.run{
                if (event.action == MotionEvent.ACTION_UP) {
                    if (binding.previewArea.visibility == View.VISIBLE) {
                        binding.previewArea.visibility = View.GONE
                        binding.dimArea.visibility = View.GONE
                    }
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    if (mIsTouch) {
                        // The preview follows the finger only between x = 25 and the bar's width,
                        // centred on the touch point, and is hidden outside that range.
                        if (event.rawX.toInt() < binding.bottomSeekBar.width && event.rawX.toInt() > 25) {
                            runOnUiThread {
                                binding.previewArea.visibility = View.VISIBLE
                                binding.dimArea.visibility = View.VISIBLE
                                binding.previewArea.x = event.rawX - binding.previewArea.width / 2
                            }
                        } else {
                            runOnUiThread {
                                binding.previewArea.visibility = View.GONE
                                binding.dimArea.visibility = View.GONE
                            }
                        }
                    } else {
                        runOnUiThread {
                            binding.previewArea.visibility = View.GONE
                            binding.dimArea.visibility = View.GONE
                        }
                    }
                }
            }
            false
        }

        binding.bottomSeekBar.setOnProgressChangedListener(object: SignSeekBar.OnProgressChangedListener {
            override fun getProgressOnActionUp(signSeekBar: SignSeekBar, progress: Int, progressFloat: Float) {

                // A guest on the first page cannot jump with the bar.
                if((CommonUtils.isCheckLogin() || mPageNumber != 0)){
                    var page: Int
                    // Progress runs up to max, which equals the page count, while page indexes end
                    // at count - 1, so the top value is clamped. Example: with 24 pages, progress
                    // 24 opens page 23.
                    if(progress == DateStore.list!!.size){
                        page = progress - 1
                    }else{
                        page = progress
                    }
                    mPageNumber = page

                    setPastDateShow(mPageNumber)
                    if (mThumnailList == null) {
                        mThumnailList = ThumbnailClassifier()
                        mThumnailList!!.startThumnailClassification(baseContext)
                    }
                    val idx = mThumnailList!!.searchSectionOfChildThumnailIdx(mPageNumber)
                    setThumnailUi(idx)

                    // Clearing mIsTouch makes the following programmatic progress change skip the
                    // preview once.
                    mIsTouch = false
                    binding.previewArea.visibility = View.GONE
                    binding.dimArea.visibility = View.GONE
                }
            }

            // Records whether the last progress change came from the user, which onProgressChanged
            // checks next.
            override fun getProgressOnFinally(signSeekBar: SignSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                mIsTouch = fromUser
            }

            // While the user drags, the preview shows the page name and number and that page's
            // "thumb_" image. The same clamp as above maps progress to a page. A missing file
            // decodes to null and clears the image.
            override fun onProgressChanged(signSeekBar: SignSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                if(mIsTouch){
                    if(DateStore.list?.size != 0 && (CommonUtils.isCheckLogin() || mPageNumber != 0)) {
                        runOnUiThread {
                            val page: Int
                            if(progress == DateStore.list!!.size){
                                page = progress - 1
                            }else{
                                page = progress
                            }

                            binding.preImageViewText.text = DateStore.list!![page].name + " " + DateStore.list!![page].page
                            val imagePath = CommonUtils.getDirectory(baseContext, CacheFolder.EPAPER, DateStore.date) + "/" + "thumb_" + DateStore.list!![page].img
                            binding.currentPostionTextview.text = setCharZero(page + 1) + (page + 1)
                            if (binding.previewArea.visibility == View.GONE) {
                                binding.previewArea.visibility = View.VISIBLE
                                binding.dimArea.visibility = View.VISIBLE
                            }
                            if (!fromUser) {
                                binding.previewArea.visibility = View.GONE
                                binding.dimArea.visibility = View.GONE
                            }
                            val bmImage = BitmapFactory.decodeFile(imagePath)
                            binding.preImageView.setImageBitmap(bmImage)
                        }
                    }
                }else{
                    mIsTouch = true
                }
            }
        })
    }

    /**
     * Hides the thumbnail strip and its close button, then plays the bottom animation. Nothing
     * happens if the strip is already hidden.
     */
    fun closeThumnailArea() {
        if (binding.bottomThumnailArea.visibility == View.VISIBLE) {
            binding.pageSeeClose.visibility = View.GONE
            binding.bottomThumnailArea.visibility = View.GONE
            transAnimation(ANIMATION_BOTTOM)
        }
    }

    /**
     * Binds the toolbar and its buttons and prepares the seek bar before init runs. The back icon
     * opens the same dialog as the back key.
     */
    fun setUi() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle("")
        val mainAction = findViewById<ImageView>(R.id.iv_back)
        mainAction.setOnClickListener { PdfInfoDialog(this@PdfActivity).show() }
        val params = Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // On tablets the title is centred; on phones it is aligned to the start.
        params.gravity = if (CommonUtils.isTablet(this)) Gravity.CENTER else Gravity.START
        toolbarTitle.layoutParams = params
        val showPastDate = findViewById<ImageView>(R.id.iv_show_past_date)
        showPastDate.setOnClickListener {
            // The date picker opens only with a network connection; offline, a message dialog is
            // shown instead. Its result comes back in onActivityResult under request code 1000.
            if (CommonUtils.getNetworkConnected(mContext)) {
                val intent = Intent(this@PdfActivity, PdfSelectPastDateActivity::class.java)
                closeThumnailArea()
                startActivityForResult(intent, 1000)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else {
                val builder = AlertDialog.Builder(this@PdfActivity)
                builder.setMessage(resources.getString(R.string.offline_msg))
                        .setPositiveButton("확인", null)
                builder.show()
            }
        }

        // Only logged-in subscribers can drag the seek bar from the start.
        if (CommonUtils.isCheckLogin()) {
            binding.bottomSeekBar.isEnabled = CommonUtils.isCheckSubscribe()
        } else {
            binding.bottomSeekBar.isEnabled = false
        }
        setBottomSeekBar(1F)

        binding.pageSeeClose.setOnClickListener { v: View? -> closeThumnailArea() }
        // Opening the strip shows the close button and the thumbnail scroll, then plays the top
        // animation.
        binding.thumnailAreaBtn.setOnClickListener { v: View ->
            binding.pageSeeClose.visibility = View.VISIBLE
            binding.bottomThumnailArea.visibility = View.VISIBLE
            mThumnailScroll?.visibility = View.VISIBLE
            transAnimation(ANIMATION_TOP)
        }
    }

    /**
     * Pages with a PDF render directly. Otherwise a cached JPEG sized to the PDF view stands in,
     * or the shimmer when no JPEG exists, while setImageCoroutine fetches the page.
     */
    private fun setPastDateShow(page: Int, date: String = DateStore.date) {
        // With no page list there is nothing to show.
        val pdfList = DateStore.list
        if (pdfList == null || pdfList.isEmpty()) {
            return
        }

        val filePath = CommonUtils.getDirectory(mContext,CacheFolder.EPAPER,date) + "/"
        val pdfPath = pdfList[page]?.id+".PDF"
        if(File(filePath + pdfPath).exists()){
            setPdf(page,date)
        }else{
            var jpgPath = CommonUtils.getDirectory(baseContext, CacheFolder.EPAPER, date)+"/"+pdfList[page]?.id+".jpg"
            val jpgView = findViewById<ImageView>(R.id.iv_img_jpg)
            // The placeholder takes the PDF view's current size so it covers the same area.
            val width = mPdfView?.width!!
            val height = mPdfView?.height!!
            jpgView.layoutParams = RelativeLayout.LayoutParams(width,height)
            if(File(jpgPath).exists()) {
                val jpg = Uri.parse(jpgPath)
                mPdfView?.visibility = View.GONE
                jpgView.visibility = View.VISIBLE
                jpgView.setImageURI(jpg)

                binding.pdfParentLayout!!.findViewById<View>(R.id.shimmer_layout).apply {
                    val shimmer = this as ShimmerFrameLayout
                    shimmer.visibility = View.GONE
                    shimmer.stopShimmer()
                }
            }else{
                mPdfView?.visibility = View.GONE
                binding.pdfParentLayout!!.findViewById<View>(R.id.shimmer_layout).apply {
                    val shimmer = this as ShimmerFrameLayout
                    shimmer.visibility = View.VISIBLE
                    shimmer.startShimmer()
                }
            }
            // The page fetch runs on IO whether or not a placeholder JPEG was found.
            CoroutineScope(Dispatchers.IO).launch {
                setImageCoroutine(date,this@PdfActivity , page)
            }
        }
    }

    /**
     * Returns the given yyyyMMdd date, or today when empty, minus 12 days in the same format.
     * Adding to DAY_OF_YEAR rolls across month and year ends.
     */
    private fun getDateBefore(date: String = ""): String {
        val nowCalendar = Calendar.getInstance()
        val format: DateFormat = SimpleDateFormat("yyyyMMdd")
        if(date.isNotEmpty()){
            val nowCalendarTime = format.parse(date) as Date
            nowCalendar.time = nowCalendarTime
        }
        nowCalendar.add(Calendar.DAY_OF_YEAR, -12)
        val previousDay: String = format.format(Date(nowCalendar.timeInMillis))
        return previousDay
    }

    /**
     * Makes widthPixels the short side in portrait and the long side in landscape. Example:
     * 2340x1080 stored in portrait becomes 1080x2340. Other orientation values change nothing.
     */
    fun changeWidthHeightOfOrientation(orientation: Int) {
        val exchangeWidth = widthPixels
        val exchangeHeight = heightPixels
        if (1 == orientation) { //portrait
            mIsPortrait = true
            if (widthPixels > heightPixels) {
                heightPixels = widthPixels
                widthPixels = exchangeHeight
            }
        } else if (2 == orientation) { //landscape
            mIsPortrait = false
            if (widthPixels < heightPixels) {
                widthPixels = heightPixels
                heightPixels = exchangeWidth
            }
        }
    }

    /**
     * Runs once page data is ready. It shows the current page, starts the thumbnail strip
     * download, and sets the seek bar's max and position from the page list.
     */
    override fun setGallery() {
        setPastDateShow(mPageNumber)
        EPaperThumnailDownload(baseContext, binding.thumbScroll).startDownload()

        binding.lastPostionTextview.text = "/" + DateStore.list?.size
        setBottomSeekBar(DateStore.list?.size!!.toFloat())
        binding.bottomSeekBar.setProgress(mPageNumber.toFloat())


        // This only enables the bar for subscribers. It never disables it here.
        if(CommonUtils.isCheckLogin() && CommonUtils.isCheckSubscribe()){
            binding.bottomSeekBar.isEnabled = true
        }
        if (!DateStore.date.isNullOrEmpty()) {
            toolbarTitle.text = DateUtils.dateToYearMonthDay(DateStore.date)
        }
    }

    override fun setThumnailUi(thumnailIdx: Int) {
        super.setThumnailUi(thumnailIdx)
    }

    /**
     * Updates the screen and title, then fetches the PDFs of the remaining pages in the background
     * under the current job. job must be set when this is called.
     */
    fun mainRefresh() {
        refresh()
        if (!DateStore.date.isNullOrEmpty()) {
            toolbarTitle.text = DateUtils.dateToYearMonthDay(DateStore.date)
        }

        CoroutineScope(Dispatchers.IO + job!!).launch{
            if (selectedPastDate.isNotEmpty()) {
                var fileUrl = StringBuilder()
                fileUrl.append("http://img.newspaper.example/data/site/data/pdf_dir/")
                fileUrl.append(selectedPastDate.substring(0, 4)).append('/')
                fileUrl.append(selectedPastDate.substring(4, 6)).append('/')
                fileUrl.append(selectedPastDate.substring(6)).append('/')

                val fileUrlStr = fileUrl.toString()
                val filePath = StringBuilder()
                filePath.append(CommonUtils.getDirectory(mContext, CacheFolder.EPAPER, selectedPastDate)).append('/')

                val filePathStr = filePath.toString()
                // loop starts at the second page
                for (idx in 1 until mThumbnailCount) {
                    if (DateStore.list != null && idx < DateStore.list?.size!!) {
                        val pdfUrl = fileUrlStr + "/pdf/" + DateStore.list?.get(idx)?.id + ".PDF"
                        val pdfFilePath = filePathStr + DateStore.list?.get(idx)?.id + ".PDF"
                        if (!File(pdfFilePath).exists() && isInsideDirectory(filePathStr, pdfFilePath)) {
                            CommonUtils.saveFileFromURL(pdfUrl, pdfFilePath, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each thumbnail's tag holds its page index as text. Views without a tag are ignored.
     */
    override fun thumnailClick(v: View) {
        if(v.tag != null) {
            val idx = v.tag.toString().toInt()
            setPastDateShow(idx)
            binding.bottomSeekBar.setProgress(v.tag.toString().toFloat())

            binding.currentPostionTextview.text = setCharZero(v.tag.toString().toInt() + 1) + (v.tag.toString().toInt() + 1)
            setThumnailUi(v.tag.toString().toInt())
            closeThumnailArea()
        }
    }

    /**
     * Starts the full download when no date is set or the saved full-download flag is false. The
     * seek bar is unlocked either way.
     */
    fun checkPdfDownload(sosBox: SharedPreferences?) {
        if(DateStore.date.equals("") || (sosBox != null && !sosBox.getBoolean("PDF_FULL_DOWNLOAD", false))) {
            download()
        }
        binding.bottomSeekBar.isEnabled = true
    }

    /**
     * Makes the given page current. It starts background fetches of its hotspot map and articles,
     * then shows the PDF scaled to the screen, or triggers a re-download and shows the shimmer. A
     * non-empty date reads the PDF from that day's folder instead of DateStore.date.
     */
    override fun setPdf(position: Int, date: String) {

        try {
            mPageNumber = position
            mIsPressed = false
            if (mapArea != null) {
                mapArea.dismiss()
            }
            val key = DateStore.list?.get(mPageNumber) as PageData
            var localFilePath = CommonUtils.getDirectory(baseContext, CacheFolder.EPAPER, DateStore.date) + "/" + DateStore.list?.get(mPageNumber)?.id
            if(date.isNotEmpty()){
                localFilePath = CommonUtils.getDirectory(baseContext, CacheFolder.EPAPER, date) + "/" + DateStore.list?.get(mPageNumber)?.id
            }
            val localFilePathPDF = "$localFilePath.PDF"
            val localXmlFilePath = "$localFilePath.xml"
            val xmlFile = File(localXmlFilePath)

            // The async blocks are not awaited, so setPdf goes on at once while the map and
            // article files download.
            if(!xmlFile.exists() || key.epaperMapList.isEmpty()) {
                CoroutineScope(Dispatchers.IO).async {
                    downloadEPaperMap()
                }
            }

            if(key.epaperMapList.isEmpty() || key.mapInfoDic.isEmpty()){
                CommonUtils.setEPaperMapList(mContext,mPageNumber)
                CoroutineScope(Dispatchers.IO).async {
                downloadArticleJsons()}
            }

            val localfile = File(localFilePathPDF)
            if(localfile.exists() && localfile.length() != 0.toLong()) {
                mIsImageFileExist = true
                displayPdf(localFilePathPDF, position)

                val thumbnailFilePath = CommonUtils.getDirectory(baseContext, CacheFolder.EPAPER, DateStore.date) + "/" + DateStore.list?.get(mPageNumber)?.img
                var bitmap: Bitmap?
                bitmap = null
                val thumbnailFile = File(thumbnailFilePath)
                if (thumbnailFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(thumbnailFilePath)
                }
                // Without a page image, a fixed fallback size of 550x758 is used for scaling.
                var width = if (bitmap == null) 550f else bitmap.width.toFloat()
                var height = if (bitmap == null) 758f else bitmap.height.toFloat()

                var params: RelativeLayout.LayoutParams? = null
                var scale = 0f
                var scaleHeight = 0f
                // Portrait: scale maps page-image width to screen width. Example: widthPixels 1080
                // with the fallback width 550 gives about 1.96, doubled to about 3.93 for type "1"
                // pages. The view fills its parent.
                if (1 == Resources.getSystem().configuration.orientation) {
                    changeWidthHeightOfOrientation(1)

                    scale = widthPixels / width
                    scaleHeight = (if (DateStore.list?.get(mPageNumber)?.type == "1") 2 * scale else scale)
                    AppLogger.e("devlog", "세로 지면 이미지 비율 w($scale):h($scaleHeight) pic w($widthPixels):h($heightPixels)")
                    AppLogger.e("devlog", "세로 실제 이미지 비율 w($width):h($height) ")
                    params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                } else if (2 == Resources.getSystem().configuration.orientation) {
                    changeWidthHeightOfOrientation(2)

                    var heightScale = widthPixels / height
                    val maxScale = (heightPixels - (binding.bottomArea.height + CommonUtils.getStatusBarHeight(baseContext) + CommonUtils.getNavigationBarHeight(baseContext) + binding.toolbar.height)) / width
                    if (heightScale > maxScale) heightScale = maxScale
                    val widthScale = widthPixels / width
                    params = RelativeLayout.LayoutParams((height * widthScale).toInt(), (width * heightScale).toInt())
                    scale = widthScale * heightScale / heightScale
                    scaleHeight = scale
                }
                mPdfView?.layoutParams = params
                // The view is removed before being re-added at index 0. If it already has a
                // parent, addView would throw.
                if (binding.pdfParentLayout?.childCount != 0) {
                    binding.pdfParentLayout.removeView(mPdfView)
                }
                binding.pdfParentLayout.addView(mPdfView, 0)

                // Map UI
                mPdfView?.id = R.id.id_pdf_viewer
                // After the swap, both branches pass the screen's short side as the map's initial
                // width.
                val mInitialWidth: Int = if (1 == Resources.getSystem().configuration.orientation) widthPixels else if (2 == Resources.getSystem().configuration.orientation) heightPixels else 0
                if (mapArea != null) {
                    val mapInfo = DateStore.list?.get(mPageNumber)?.mapInfoDic!!
                    mapArea.initialAreaMap(mapInfo, scale, scaleHeight, mInitialWidth, markerBtn, 0)
                }
                mapArea?.invalidate()

                // The shimmer is only hidden after Open returned 0. Any other result keeps the
                // loading state. It is hidden whether or not its animation runs (animations may be off).
                if (mValidate == 0) {
                    if (mPdfView!!.visibility != View.VISIBLE) {
                        mPdfView?.visibility = View.VISIBLE
                    }

                    binding.pdfParentLayout!!.findViewById<View>(R.id.shimmer_layout).apply {
                        val shimmer = this as ShimmerFrameLayout
                        if (shimmer.visibility == View.VISIBLE) {
                            shimmer.visibility = View.GONE
                            shimmer.stopShimmer()
                        }
                    }
                }
            } else {
                // A missing or empty PDF is requested again and the shimmer stays up until a later
                // setPdf succeeds.
                downloadResendPdf()
                mPdfView?.visibility = View.GONE

                binding.pdfParentLayout.findViewById<View>(R.id.shimmer_layout).apply {
                    val shimmer = this as ShimmerFrameLayout
                    shimmer.visibility = View.VISIBLE
                    shimmer.startShimmer()
                }
            }
            // A page view is sent each time a page is set, whatever branch ran above.
            trackPageView()
        } catch (e: ExceptionInInitializerError) {
            // ExceptionInInitializerError is an Error, not an Exception, so it needs its own catch
            // clause.
            AppLogger.d(TAG, "ExceptionInInitializerError e : " + e.message)
        } catch (e: Exception) {
            AppLogger.d(TAG, "Exception e : " + e.message)
        }
    }

    /**
     * Returns only the padding prefix, and the caller appends the number. Example: 7 becomes "07"
     * and 12 stays "12".
     */
    fun setCharZero(pageNumber: Int): String {
        return when {
            pageNumber < 10 -> "0"
            else -> ""
        }
    }

    /**
     * Releases the view and document in the same order displayPdf uses.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (mPdfView != null && mPdfView!!.PDFIsOpen()) {
            mPdfView!!.PDFClose()
        }
        if (mDoc != null && mDoc!!.IsOpened()) {
            mDoc!!.GetPage0().Close()
            mDoc!!.Close()
        }
    }

    /**
     * Runs on GlobalScope, so the download is not tied to this activity's lifecycle.
     */
    private fun downloadFile(path: String, filePath: String) {
        val mIsOriginPdfDownloadSuccess = Ref.BooleanRef()
        GlobalScope.launch{
            DownloadOriginPdfCoroutine(mIsOriginPdfDownloadSuccess,path,filePath,this@PdfActivity).downloadOriginPdf()
        }
    }

    private fun openArticle(arcId: String) {
        UrlRouter(mContext).goArticle("PDF", arcId)
    }

    /**
     * Hotspot titles are shown only when no document is open or zoom is exactly 1.
     */
    fun isTitleBoxView(): Boolean {
        return mDoc == null || mPdfView?.PDFGetZoom() == 1f
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        mIsPressed = false
        return false
    }

    /**
     * Vertical movement beyond SWIPE_MIN_DISTANCE is ignored. A short movement on both axes is
     * treated as a press. Paging needs both distance and speed above the thresholds, and the view
     * must report flingStatus or the last open must have returned -3.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return try {
            //상하 플링은 사용하지 않음.
            val diffY = Math.abs(e1.y - e2.y)
            if (diffY > SWIPE_MIN_DISTANCE) {
                return false
            }

            // a short movement is handled as a press
            if (Math.abs(e1.x - e2.x) < SWIPE_MIN_DISTANCE && Math.abs(e1.y - e2.y) < SWIPE_MIN_DISTANCE) {
                mIsPressed = true
                return false
            }

            // right to left swipe .. go to next page
            if (e1.x - e2.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (mPdfView!!.flingStatus || mValidate == -3) {
                    // Leaving the first page needs a login; a guest is sent to the login screen
                    // instead.
                    if (!CommonUtils.isCheckLogin()) {
                        if(mPageNumber == 0) {
                            val query = Intent(application, LoginWActivity::class.java)
                            query.putExtra("param_referrer", "지면보기")
                            startActivityForResult(query, LOGIN_REQUEST)
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            return true
                        }
                    }
                    // A logged-in user without a subscription is sent to the subscription screen,
                    // which gets the chosen past date. Both screens report back under
                    // LOGIN_REQUEST.
                    if(CommonUtils.isCheckLogin() && mPageNumber == 0){
                        if(!CommonUtils.isCheckSubscribe()) {
                            val intent = Intent(application, PdfSubsSelectActivity::class.java)
                            intent.putExtra("param_type", "PDF")
                            if(selectedPastDate.isNotEmpty()){
                                intent.putExtra("PDF_SELECTED_PAST_DATE",selectedPastDate)
                            }
                            startActivityForResult(intent, LOGIN_REQUEST)
                            return true
                        }
                        movePdf(true)
                    }else {
                        movePdf(true)
                    }
                }
                return true
            } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (mPdfView!!.flingStatus || mValidate == -3) {
                    movePdf(false)
                    return true
                }
            }
            true
        } catch (e: Exception) {
            AppLogger.d(TAG, "Exception onFling e: " + e.message)
            true
        }
    }

    /**
     * Scrolls are consumed here and do nothing else.
     */
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return true
    }


    /**
     * Moves one page forward or back within the page list and stops at both ends. The page label
     * is refreshed even when the page did not change.
     */
    fun movePdf(isMoveNextPage: Boolean) {
        if (mPageNumber >= 0 && mPageNumber < DateStore.list!!.size) {
            if(isMoveNextPage) {
                if (mPageNumber == DateStore.list!!.size - 1) return
                mPageNumber++
            } else {
                if (mPageNumber == 0) return
                mPageNumber--
            }

            // When the new page is the bar's max - 1, progress is set to the page + 1, which
            // equals max, so the thumb reaches the end. Example: max 24 and page 23 give progress
            // 24.
            val pos = if ((binding.bottomSeekBar.max - 1) == mPageNumber.toFloat()) (mPageNumber + 1).toFloat() else mPageNumber.toFloat()
            binding.bottomSeekBar.setProgress(pos)
            setPastDateShow(mPageNumber)
            setThumnailUi(mPageNumber)
        }
        runOnUiThread {
            binding.currentPostionTextview.text = setCharZero(mPageNumber + 1) + (mPageNumber + 1)
        }
    }

    /**
     * Ends the analytics view when a track id exists and cancels a running download chain.
     */
    override fun onPause() {
        super.onPause()
        val trackId = CApplication.trackId
        if(trackId!=null && trackId.isNotEmpty()){
            Tracker.userLeftView(CApplication.trackId)
        }
        if(job != null && job!!.isActive) {
            job!!.cancel()
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        Tracker.userInteracted()
    }

    /**
     * Refreshes purchase info for users not marked subscribed, and sends a page view on each
     * resume.
     */
    override fun onResume() {
        super.onResume()

        if(CApplication.isCheckSubscribe == false) {
            BillingManager.getInstance().getPurchasesInfo()
        }
        trackPageView()
    }


    /**
     * A double tap resets any zoom back to 1, keeping the current PDF position. At zoom 1 it does
     * nothing.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (mPdfView == null) return true
        if (mPdfView!!.PDFGetZoom() != 1f) {
            mPdfView?.PDFSetZoom(mPdfView!!.PDFGetX().toInt(), mPdfView!!.PDFGetY().toInt(), mPdfView!!.PDFGetPos(mPdfView!!.x.toInt(), mPdfView!!.y.toInt()),1f)
        }
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return true
    }

    /**
     * A confirmed single tap outside the controls opens the article of a type "1" hotspot, taken
     * from the last dispatchTouchEvent.
     */
    override fun onSingleTapConfirmed(ev: MotionEvent): Boolean {
        if (!isTouchOnOverlay(ev)) {
            if (mCurrentMapDataSet?.type == "1") {
                openArticle(mCurrentMapDataSet?.arcId!!)
            }
        }
        return true
    }

    /**
     * On a press, the hotspot title is shown when one is under the finger and zoom allows it.
     * mIsPressed is set so the release in onTouchEvent can open it.
     */
    override fun onShowPress(e: MotionEvent) {
        if (mIsImageFileExist) {
            if (mCurrentMapDataSet != null) {
                var isTitleBoxView = isTitleBoxView()
                if (isTitleBoxView == true) {
                    val pdfY = mPdfView?.PDFGetY()!!.toInt()
                    mapArea.showMap(mCurrentMapDataSet?.arcId!!, mCurrentMapDataSet?.title!!, mPointX, mPointY, pdfY)
                }
            } else {
                mapArea.dismiss()
            }
            mIsPressed = true
        }
    }

    /**
     * Returning false here does not stop the detector from tracking the gesture, and the touch
     * result comes from onTouchEvent.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {

    }

    /**
     * The back key shows the info dialog instead of closing the activity.
     */
    override fun onBackPressed() {
        PdfInfoDialog(this).show()
    }

    /**
     * From API 26, getAllocatableBytes counts space the system could free from caches as well.
     * Older versions use the usable space of the base directory. The threshold is 100 MiB, which
     * is 104,857,600 bytes.
     */
    fun hasEnoughStorage(): Boolean {
        val availableBytes: Long
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageManager = ContextCompat.getSystemService(applicationContext, StorageManager::class.java)!!
            val uuid = storageManager.getUuidForPath(filesDir)
            availableBytes = storageManager.getAllocatableBytes(uuid)
        } else {
            availableBytes = File(CommonUtils.getBaseDirectory(mContext)).usableSpace
        }
        // at least 100 MB
        return availableBytes >= 100L * 1024 * 1024
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful login, subscribers go straight to loading. Others first ask for the
        // member code and go on only when it returns 9. Either way, a chosen past date reloads
        // that day and no date runs checkPdfDownload.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            if(CommonUtils.isCheckLogin()){
                var mSosBox: SharedPreferences? = mContext?.getSharedPreferences("Pref", Context.MODE_PRIVATE)

                if (CommonUtils.isCheckSubscribe()) {
                   if(selectedPastDate.isEmpty()) {
                        checkPdfDownload(mSosBox)
                    }else{
                        setSelectedDatePdf()}
                } else {
                    LoginManager.getMemberCode(object : LoginManager.MembersResultListener {
                        override fun onMembersResult(resultCode: Int) {
                            if (resultCode == 9) {
                                if(selectedPastDate.isEmpty()) {
                                    checkPdfDownload(mSosBox)
                                }else{
                                    setSelectedDatePdf()}
                            }
                        }
                    })
                }
            }
        } else if (requestCode == 1000 ) {
            // Returning from the date picker with enough space loads the chosen day from page 0.
            // When space is short, the same non-cancellable dialog as in init is shown.
            if(hasEnoughStorage()){
                if (resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra(RESULT_SELECTED_PAST_DATE)) {
                        selectedPastDate = data.getStringExtra(RESULT_SELECTED_PAST_DATE).toString()
                    }
                    if(selectedPastDate.isNotEmpty()){
                        DateStore.date = selectedPastDate
                        toolbarTitle.text = DateUtils.dateToYearMonthDay(selectedPastDate)

                        mPageNumber = 0
                        setSelectedDatePdf()
                    }
                }
            }else{
                val mContext = this
                val builder = AlertDialog.Builder(mContext)
                        .setMessage(resources.getString(R.string.pdf_not_enough_storage_move_setting_msg))
                        .setTitle("알림")
                        .setCancelable(false)
                        .setNegativeButton("취소") { dialog, id -> finish() }
                        .setPositiveButton("확인") { dialog, which ->
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.parse("package:$packageName")
                            startActivity(intent)
                            finish()
                        }
                builder.show()
            }
        }
    }

    companion object {
        private val TAG = PdfActivity::class.java.simpleName
        /**
         * Extra key under which the date picker returns the chosen yyyyMMdd date.
         */
        const val RESULT_SELECTED_PAST_DATE = "RESULT_SELECTED_PAST_DATE"
    }
}
