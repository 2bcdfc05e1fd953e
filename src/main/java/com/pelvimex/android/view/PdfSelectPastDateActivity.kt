/*
 * Lets the user pick an edition date from a list and returns the chosen date to the caller. On
 * start it reads a date list from a JSON file in the base directory, downloading that file when
 * absent and deleting and re-fetching it when it fails to parse. It then fills the adapter,
 * selects the entry matching CApplication.PdfDateState.date and centers it. On an IO coroutine it
 * prefetches page images, then shows the selected one. Tapping a serviced date moves the selection
 * and preview; tapping the preview returns the date with RESULT_OK if storage allows. A first-run
 * coach mark overlay disables the screen until dismissed.
 */
package com.pelvimex.android.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.storage.StorageManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.facebook.shimmer.ShimmerFrameLayout
import app.article.model.PdfPastDates
import app.article.model.PdfPastDateListItem
import app.download.DataDownload
import app.util.CacheFolder
import app.util.CommonUtils
import app.util.StreamUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PdfSelectPastDateActivity : AppCompatActivity() {
    /**
     * Current selection, matched by date string in the adapter and returned on confirmation. It is
     * first set in setupRecyclerView, so code that can run before the list loads must check
     * isInitialized, as onConfigurationChanged does.
     */
    private lateinit var selectedPastDateItem: PdfPastDateListItem
    /**
     * Parsed date list whose dateList may hold null entries; most readers skip them, while
     * setupRecyclerView asserts the selected one is non-null.
     */
    private lateinit var pastDateData: PdfPastDates
    private lateinit var toolbarTitle: TextView
    private lateinit var rvDateView: RecyclerView
    private lateinit var pastDateAdapter: PastDateAdapter

    companion object {
        const val PDF_TODAY_DATE = "TODAY_DATE"
    }

    /**
     * The layout must be set before startLoading, because when the JSON is already on disk
     * setupRecyclerView runs synchronously inside it and looks up views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // tablet 아닌 경우 portrait mode 고정
        if (!CommonUtils.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_pdf_select_past_date)

        startLoading()
        setupToolbar()
        setupGuide()
    }

    /**
     * Sets the slide animations for the transition in progress when the activity pauses, which
     * covers leaving through back, the close icon or a confirmed selection.
     */
    override fun onPause() {
        super.onPause()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    // PDF 일자 목록/조회 관련
    private fun downloadPastWeekData() {
        // 파일저장 위치(Base Directory) 적용
        val jsonPath = "${CommonUtils.getBaseDirectory(this)}/pdfPastDateInfo.json"
        // The whole flow re-enters this method after a download or after deleting a bad file, so
        // the existence check picks the branch: present means parse and show, absent means fetch.
        val jsonFile = File(jsonPath)
        if (jsonFile.exists()) {
            try {
                // JSON file -> PdfPastDates 클래스 변환
                pastDateData = Gson().fromJson(
                    StreamUtils.inputStreamToString(FileInputStream(jsonFile)),
                    PdfPastDates::class.java
                )

                // setupRecyclerView sets selectedPastDateItem, which the main-thread callback
                // below reads.
                setupRecyclerView()

                // preLoadImages
                CoroutineScope(Dispatchers.IO).launch {
                    prefetchPageImages()
                    launch(Dispatchers.Main) {
                        // The index is looked up at this point because the user may have tapped
                        // another date while prefetching ran; indexOf uses the item's equality.
                        showPdfImage(pastDateData.dateList.indexOf(selectedPastDateItem))
                    }
                }
            } catch (e: JsonSyntaxException) {
                // JSON 파일 파싱 에러 발생시(형식이 잘못된 파일이 다운로드된 경우), 파일 삭제 후 재다운로드
                jsonFile.delete()
                // After deletion the file is absent, so this call takes the download branch
                // instead of parsing the same bad content again.
                downloadPastWeekData()
            }
        } else {
            // The download runs on IO; both outcomes switch to Main because they touch views or
            // re-enter this method, which builds the list.
            CoroutineScope(Dispatchers.IO).launch {
                val dataDownload = DataDownload(this@PdfSelectPastDateActivity)

                // JSON 파일 다운로드 후 recall
                val result = dataDownload.fileDownloadResult(
                    "https://reader.epaper.example/data/report/newspaper-date.json",
                    jsonFile.toString()
                )

                // On success the re-entry finds the file and parses it; on failure the activity
                // shows a toast and finishes as cancelled.
                if (result)
                    launch(Dispatchers.Main) {
                        downloadPastWeekData()
                    }
                else {
                    launch(Dispatchers.Main) {
                        Toast.makeText(
                            this@PdfSelectPastDateActivity,
                            "지면 데이터 다운로드 중 실패하였습니다.",
                            Toast.LENGTH_SHORT
                        ).show()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        rvDateView = findViewById(R.id.rv_select_date_view)
        // The adapter is an inner class, so binding reads selectedPastDateItem and resources from
        // this activity.
        pastDateAdapter = PastDateAdapter(this)
        rvDateView.adapter = pastDateAdapter
        pastDateAdapter.pastData = pastDateData.dateList

        // Selection is fixed before notifyDataSetChanged, since bind compares each item's date
        // with selectedPastDateItem and would throw if it were still uninitialized.
        val todayIndex = findTodayIndex()
        selectedPastDateItem = pastDateData.dateList[todayIndex]!!
        pastDateAdapter.notifyDataSetChanged()
        // The header shows the selected date: the stored yyyyMMdd text is parsed and re-formatted
        // with year, month, day and weekday name in the default locale; a null date leaves the
        // text null.
        val calendarFormat: SimpleDateFormat = SimpleDateFormat("yyyy년 MM월 dd일 (E)")
        findViewById<TextView>(R.id.tv_title_date).text = selectedPastDateItem.date
            ?.let { SimpleDateFormat("yyyyMMdd").parse(it) }
            ?.let { calendarFormat.format(it) }

        // scrollToDate waits for layout itself, so it can be requested right after the data
        // change.
        scrollToDate(todayIndex)
    }

    private fun setupToolbar() {
        // toolbar clear
        setSupportActionBar(findViewById(R.id.tb_toolbar))
        toolbarTitle = findViewById(R.id.tv_toolbar_title)
        toolbarTitle.text = getString(R.string.pdf_past_select_date_title)
        // The action bar title is blanked so only the custom toolbar TextView shows a title.
        supportActionBar?.title = ""

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            closeWithoutSelection(it)
        }
    }

    /**
     * Shows the cached page image for the item at index id, only for items whose service is Y.
     * When the file is missing, the shimmer keeps running and the image stays hidden, but the tap
     * handler is still attached.
     */
    private fun showPdfImage(id: Int) {
        val pdfImageView = findViewById<ImageView>(R.id.iv_pdf_img)
        val pdfPastDateItem = pastDateData.dateList[id]
        if (pdfPastDateItem != null && !pdfPastDateItem.service.isNullOrEmpty() && pdfPastDateItem.service == "Y") {
            // The path is the CacheFolder.EPAPER directory for the item's date plus name.jpg, the
            // same location prefetchPageImages writes to.
            val pdfImagePath = "${CommonUtils.getDirectory(
                this,
                CacheFolder.EPAPER,
                pdfPastDateItem.date
            )
            }/${pdfPastDateItem.name}.jpg"
            if (File(pdfImagePath).exists()) { // 파일 유무 체크
                // The shimmer is hidden only once the image is set, so the placeholder covers the
                // gap until the file is displayed.
                pdfImageView.setImageURI(Uri.parse(pdfImagePath))
                findViewById<ShimmerFrameLayout>(R.id.sl_shimmer_view).apply {
                    visibility = View.GONE
                    stopShimmer()
                }
                pdfImageView.visibility = View.VISIBLE
            }
            // Tapping the preview is the confirm action and goes through the storage check in
            // confirmSelection.
            pdfImageView.setOnClickListener {
                confirmSelection(it)
            }
        }
    }

    /**
     * Runs on the IO dispatcher and downloads, one after another, the page image of every
     * serviced, dated item not cached yet; existing files are skipped, so later visits fetch only
     * new dates.
     */
    private fun prefetchPageImages() {
        for (pastDateItem in pastDateData.dateList) {
            if (pastDateItem != null && !pastDateItem.service.isNullOrEmpty() && pastDateItem.service == "Y" && !pastDateItem.date.isNullOrEmpty()) {
                // The date is taken as eight digits yyyyMMdd: substring(0, 4) is the year, (4, 6)
                // the month and 6 onward the day, which become path segments of the remote URL;
                // text shorter than six characters makes substring throw.
                val year = pastDateItem.date.substring(0, 4)
                val month = pastDateItem.date.substring(4, 6)
                val day = pastDateItem.date.substring(6)

                val localDir = "${CommonUtils.getDirectory(
                    this,
                    CacheFolder.EPAPER,
                    pastDateItem.date
                )
                }/"

                val url: String =
                    "http://img.epaper.example/data/site/data/pdf_dir/" + year + "/" + month + "/" + day + "/" + pastDateItem.name + ".jpg"
                val localPath: String =
                    localDir + pastDateItem.name + ".jpg"

                // The local path mirrors the one showPdfImage reads, so a file saved here is what
                // the preview later displays.
                if (!File(localPath).exists()) {
                    CommonUtils.saveFileFromURL(url, localPath, true)
                }
            }
        }
    }

    /**
     * Falls back to the last entry when no item matches CApplication.PdfDateState.date. When
     * several match, the last match wins. An empty list gives -1.
     */
    private fun findTodayIndex(): Int {
        var todayIndex: Int = pastDateData.dateList.size - 1
        for (i: Int in pastDateData.dateList.indices) {
            // Matching is by date string against the app-wide PdfDateState, so items with a null
            // date never match.
            if (pastDateData.dateList[i]?.date == CApplication.PdfDateState.date) todayIndex = i
        }
        return todayIndex
    }

    /**
     * pastData must be assigned before notifyDataSetChanged for rows to appear; the list is
     * replaced, not copied.
     */
    inner class PastDateAdapter(private val context: Context) :
        RecyclerView.Adapter<PastDateAdapter.PastDateViewHolder>() {
        var pastData: List<PdfPastDateListItem?> = emptyList()

        /**
         * Position comes from an equality lookup rather than the holder's adapter position, so
         * among equal items only the first occurrence gets edge padding.
         */
        fun getItemPosition(item: PdfPastDateListItem): Int {
            return pastData.indexOf(item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PastDateViewHolder {
            val pastDataViewHolder = PastDateViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_past_date_view, parent, false)
            )
            return pastDataViewHolder
        }

        override fun onBindViewHolder(holder: PastDateViewHolder, position: Int) {
            // Null entries bind nothing.
            val pastDateItem: PdfPastDateListItem = pastData[position] ?: return

            holder.bind(pastDateItem)
        }

        override fun getItemCount(): Int {
            return pastData.size
        }

        inner class PastDateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val dayText: TextView = itemView.findViewById(R.id.tv_day)
            private val dateText: TextView = itemView.findViewById(R.id.tv_date)

            /**
             * For dated items every branch sets both colors, both typefaces and the background,
             * because a recycled holder otherwise keeps the previous row's styling.
             */
            fun bind(item: PdfPastDateListItem) {
                if (!item.date.isNullOrEmpty()) {
                    // 서비스 날짜 데이터 처리
                    val dateFormat = SimpleDateFormat("yyyyMMdd")
                    // Pattern E gives the localized weekday name and d the day of month without
                    // zero padding.
                    val monthFormat = SimpleDateFormat("E")
                    val dayFormat = SimpleDateFormat("d")

                    // SimpleDateFormat.parse throws ParseException when the text does not begin
                    // with a parsable date.
                    val itemDate: Date? = dateFormat.parse(item.date)

                    // 요일 데이터가 없으면 날짜로부터 요일 표시
                    dayText.text =
                        if (!item.week.isNullOrEmpty()) item.week else itemDate?.let { monthFormat.format(it) }
                    dateText.text = itemDate?.let { dayFormat.format(it) }

                    if (!item.service.isNullOrEmpty() && item.service == "Y") {
                        // 서비스 Y 대한 UI처리
                        dayText.setTextColor(ContextCompat.getColor(context, R.color.pdf_past_select_view_text_default_title))
                        dayText.typeface =
                            ResourcesCompat.getFont(context, R.font.notosans_kr_medium)

                        dateText.setTextColor(ContextCompat.getColor(context, R.color.pdf_past_select_view_text_default))
                        dateText.typeface =
                            ResourcesCompat.getFont(context, R.font.notosans_kr_medium)
                        dateText.background = null


                        // The selected row overrides the default styling just applied; selection
                        // is matched by date string, not by identity.
                        if (item.date == selectedPastDateItem.date) {
                            dayText.setTextColor(ContextCompat.getColor(context, R.color.pdf_past_select_view_text_on_bg))
                            dayText.typeface = ResourcesCompat.getFont(context, R.font.notosans_kr_bold)

                            dateText.setTextColor(ContextCompat.getColor(context, R.color.pdf_past_select_view_text_on))
                            dateText.typeface = ResourcesCompat.getFont(context, R.font.notosans_kr_bold)
                            dateText.background =
                                getDrawable(R.drawable.view_pdf_selected_date_bg)
                        }
                    } else {
                        // 서비스 N 대한 UI처리
                        dayText.setTextColor(ContextCompat.getColor(context, R.color.pdf_past_select_view_text_off))
                        dayText.typeface = ResourcesCompat.getFont(context, R.font.notosans_kr_medium)

                        dateText.setTextColor(ContextCompat.getColor(context, R.color.pdf_past_select_view_text_off))
                        dateText.typeface = ResourcesCompat.getFont(context, R.font.notosans_kr_medium)
                        dateText.background = null
                    }

                    // Padding in dp is converted to pixels with the display density and truncated:
                    // at density 2.0, 16dp is 32px, 28dp is 56px and 10dp is 20px.
                    val metrics = this@PdfSelectPastDateActivity.resources.displayMetrics
                    // The first row gets a 16dp left inset; the last row gets the usual left gap
                    // plus 16dp on the right; other rows get only the left gap, 28dp on tablets
                    // and 10dp otherwise. A one-item list takes the first branch, so it gets no
                    // right padding.
                    if (getItemPosition(item) == 0) {
                        itemView.setPadding(
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 16f, metrics
                            ).toInt(), 0, 0, 0
                        )
                    } else if (getItemPosition(item) == itemCount - 1) {
                        if (CommonUtils.isTablet(context)) {
                            itemView.setPadding(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 28f, metrics
                                ).toInt(), 0, TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 16f, metrics
                                ).toInt(), 0
                            )
                        } else {
                            itemView.setPadding(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 10f, metrics
                                ).toInt(), 0, TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 16f, metrics
                                ).toInt(), 0
                            )
                        }
                    } else {
                        if (CommonUtils.isTablet(context)) {
                            itemView.setPadding(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 28f, metrics
                                ).toInt(), 0, 0, 0
                            )
                        } else {
                            itemView.setPadding(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 10f, metrics
                                ).toInt(), 0, 0, 0
                            )
                        }
                    }

                    // The listener is attached again on every bind so it captures the item now
                    // shown in this holder.
                    itemView.setOnClickListener {
                        onDateItemClicked(item, it)
                    }
                }
            }

            /**
             * Only serviced dates can be selected; other taps are ignored. A tap updates the
             * header and preview, then rebinds every row so the highlight moves.
             */
            private fun onDateItemClicked(item: PdfPastDateListItem, view: View) {
                if (!item.service.isNullOrEmpty() && item.service == "Y") {
                    selectedPastDateItem = item
                    val calendarFormat = SimpleDateFormat("yyyy년 MM월 dd일 (E)")
                    findViewById<TextView>(R.id.tv_title_date).text =
                        SimpleDateFormat("yyyyMMdd").parse(selectedPastDateItem.date)
                            ?.let { calendarFormat.format(it) }
                    showPdfImage(pastDateData.dateList.indexOf(selectedPastDateItem))
                    // A full refresh is used because both the previously selected row and the new
                    // one must restyle.
                    notifyDataSetChanged()
                }
            }
        }
    }

    private fun closeWithoutSelection(view: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Returns the selected date string under RESULT_SELECTED_PAST_DATE with RESULT_OK only when
     * enough storage is free; otherwise the activity stays open and offers the app settings page.
     */
    private fun confirmSelection(view: View) {
        if (hasEnoughStorage()) {
            val intent = Intent().apply {
                putExtra("RESULT_SELECTED_PAST_DATE", selectedPastDateItem.date)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            showStorageSettingsDialog()
        }
    }

    /**
     * On API 26 and later it measures allocatable bytes on the volume holding filesDir, which can
     * count cached data the system is able to free; older versions use the usable space of the
     * base directory.
     */
    private fun hasEnoughStorage(): Boolean {
        val bytesAvailable: Long
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageManager =
                ContextCompat.getSystemService(applicationContext, StorageManager::class.java)!!
            val appSpecificInternalDirUuid: UUID = storageManager.getUuidForPath(filesDir)
            bytesAvailable = storageManager.getAllocatableBytes(appSpecificInternalDirUuid)
        } else {
            val path = CommonUtils.getBaseDirectory(this)
            // 사용가능한 저장공간
            bytesAvailable = File(path).usableSpace
        }

        // 100MB 이상 여유 공간 필요
        return bytesAvailable >= 1024 * 1024 * 100
    }

    /**
     * The positive button opens this app's system details page through a package: URI; the
     * negative button has no listener and only dismisses.
     */
    private fun showStorageSettingsDialog() {
        val builder = AlertDialog.Builder(this).apply {
            setMessage(this@PdfSelectPastDateActivity.resources.getString(R.string.pdf_not_enough_storage_move_setting_msg))
                .setTitle("알림")
                .setNegativeButton("취소", null)
                .setPositiveButton("확인") { _, _ ->
                    // 앱 설정 페이지로 이동
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.parse("package:$packageName")
                    }
                    startActivity(intent)
                }
        }
        builder.show()
    }

    /**
     * A back press leaves with RESULT_CANCELED, which is also the result code when none is set.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
    }
    // End

    // RecyclerView 관련
    private fun scrollToDate(date: Int) {
        val layoutManager: LinearLayoutManager? = rvDateView.layoutManager as? LinearLayoutManager

        rvDateView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rvDateView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val width = rvDateView.width
                val centerOffset = Ref.IntRef()
                // centerOffset is a mutable box so the nested listener can subtract from the value
                // computed here.
                centerOffset.element = width / 2

                val selectedDateView: View = findViewById(R.id.cl_date_item_view)
                selectedDateView.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        selectedDateView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // 중앙배치를 위한 offset 계산
                        centerOffset.element -= selectedDateView.width / 2
                        centerOffset.element -= selectedDateView.paddingLeft / 2

                        // If the layout manager is not a LinearLayoutManager, the cast gives null
                        // and no scroll happens.
                        layoutManager?.scrollToPositionWithOffset(date, centerOffset.element)
                    }
                })
            }
        })
    }
    // End

    // startLoading, onConfigurationChanged
    private fun startLoading() {
        // json 가져오기
        downloadPastWeekData()

        // The preview is revealed only from a main-thread callback posted after prefetching, so
        // hiding the image and starting the shimmer here still comes first, even though
        // downloadPastWeekData was called above.
        val imageViewPDF = findViewById<ImageView>(R.id.iv_pdf_img)
        val shimmer = findViewById<ShimmerFrameLayout>(R.id.sl_shimmer_view)
        imageViewPDF.visibility = View.GONE
        shimmer.visibility = View.VISIBLE
        shimmer.startShimmer()
    }

    @Suppress("DEPRECATION")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (CommonUtils.isTablet(this)) {
            val guideStepOneImage = findViewById<ImageView>(R.id.iv_img_step1)
            when (newConfig.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    guideStepOneImage.setImageResource(R.drawable.view_step_01_tab_port)
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    guideStepOneImage.setImageResource(R.drawable.view_step_01_tab_land)
                }
            }

            if (::selectedPastDateItem.isInitialized) {
                scrollToDate(pastDateData.dateList.indexOf(selectedPastDateItem))
            }
        }
    }

    // coachMark
    private fun setupGuide() {
        // 가이드뷰 관련
        if (!CApplication.prefs!!.pdfGuideViewShow) {
            val pdfImageView = findViewById<View>(R.id.iv_pdf_img)
            val selectDateView = findViewById<View>(R.id.cl_select_date_view)
            val toolbar = findViewById<View>(R.id.tb_toolbar)

            val guideTopView = findViewById<View>(R.id.cl_coach_top)
            val guideBottomView = findViewById<View>(R.id.cl_coach_bottom)
            val viewGuideCancelBtn = findViewById<ImageView>(R.id.iv_guide_close)

            val guideStepThreeImage = findViewById<ImageView>(R.id.iv_step3)
            val guideDescriptionAboutStepTwoView =
                findViewById<ImageView>(R.id.iv_description_step2)
            val guideDescriptionAboutStepThreeView =
                findViewById<View>(R.id.ll_description_step3)

            // 이용가이드(coachmark 이미지) visible
            guideTopView.visibility = View.VISIBLE
            guideBottomView.visibility = View.VISIBLE
            guideStepThreeImage.visibility = View.VISIBLE
            guideDescriptionAboutStepTwoView.visibility = View.VISIBLE
            guideDescriptionAboutStepThreeView.visibility = View.VISIBLE

            // setEnabled on a ViewGroup does not change the enabled state of its children.
            setViewEnabled(pdfImageView, false)
            setViewEnabled(selectDateView, false)
            setViewEnabled(toolbar, false)
            setViewEnabled(guideTopView, true)
            setViewEnabled(guideBottomView, true)

            // The tablet step image is picked for the orientation at start; onConfigurationChanged
            // repeats this when the orientation changes later.
            if (CommonUtils.isTablet(this)) {
                val guideStepOneImage = findViewById<ImageView>(R.id.iv_img_step1)
                when (resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        guideStepOneImage.setImageResource(R.drawable.view_step_01_tab_port)
                    }

                    Configuration.ORIENTATION_LANDSCAPE -> {
                        guideStepOneImage.setImageResource(R.drawable.view_step_01_tab_land)
                    }
                }
            }

            // The flag is saved only when this close button is tapped, so leaving the screen any
            // other way shows the guide again on the next visit.
            viewGuideCancelBtn.setOnClickListener {
                hideCoachMarks(
                    guideTopView,
                    guideBottomView,
                    guideStepThreeImage,
                    guideDescriptionAboutStepTwoView,
                    guideDescriptionAboutStepThreeView,
                    this,
                    pdfImageView,
                    selectDateView,
                    toolbar,
                    it
                )
            }
        }
    }

    /**
     * Sets clickable and enabled together so both touch handling and enabled-state drawing follow
     * the flag.
     */
    private fun setViewEnabled(view: View, enabled: Boolean) {
        view.isClickable = enabled
        view.isEnabled = enabled
    }

    /**
     * Reverses setupGuide: it hides the overlay, re-enables the underlying views, disables the
     * overlay containers and records the dismissal. activity is the same instance that registered
     * the listener, so its calls behave as direct ones.
     */
    private fun hideCoachMarks(
        guideTopView: View,
        guideBottomView: View,
        guideStepThreeImage: ImageView,
        guideDescriptionAboutStepTwoView: ImageView,
        guideDescriptionAboutStepThreeView: View,
        activity: PdfSelectPastDateActivity,
        pdfImageView: View,
        selectDateView: View,
        toolbar: View,
        view: View
    ) {
        // 이용가이드 삭제
        guideTopView.visibility = View.GONE
        guideBottomView.visibility = View.GONE
        guideStepThreeImage.visibility = View.GONE
        guideDescriptionAboutStepTwoView.visibility = View.GONE
        guideDescriptionAboutStepThreeView.visibility = View.GONE
        activity.setViewEnabled(pdfImageView, true)
        activity.setViewEnabled(selectDateView, true)
        activity.setViewEnabled(toolbar, true)
        activity.setViewEnabled(guideTopView, false)
        activity.setViewEnabled(guideBottomView, false)

        // 가이드뷰 명시적으로 닫기버튼을 터치한 경우를 영속화
        CApplication.prefs!!.pdfGuideViewShow = true
    }
}
