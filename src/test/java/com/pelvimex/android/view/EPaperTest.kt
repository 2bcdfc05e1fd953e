/*
 * Exercises the e-paper viewer end to end on served sample content. fresh() resets the
 * process-wide login, subscription, chosen-edition and storage state, and drops the BillingManager
 * singleton so each test gets a new one. clearStore() empties the fake store afterwards. Tests
 * open PdfActivity directly or from the home screen, and turn pages by dispatching raw touch
 * sequences. They then check the shown page, where the view's tag is the zero-based page index,
 * and the files under newsApp/pdf/<yyyyMMdd>. Purchases are put into BillingClient.Testing before
 * the viewer starts, so BillingManager finds them when it queries the store.
 */
package com.pelvimex.android.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.article.model.ArticleItem
import billing.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.pelvimex.android.DeviceStorage
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/** The e-paper on the sample content: editions of 2026-12-14 (today's feed) and 2026-12-12, two pages each. */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp")
class EPaperTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * getDir creates the folder if needed; edition files are downloaded below it.
     */
    private val base get() = app.getDir("newsApp", Context.MODE_PRIVATE)
    /**
     * One folder per edition date, for example pdf/20261214.
     */
    private fun edition(date: String) = File(base, "pdf/$date")
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    @Before
    fun fresh() {
        // A fresh process: nobody logged in or subscribed, no edition chosen, a new store connection.
        AppHost.serve()
        // Cleared here, so in this file a free-space figure is present only in
        // lowStorageSendsToSettings.
        DeviceStorage.free = null
        CApplication.isLogin = false
        CApplication.isCheckSubscribe = false
        CApplication.memberCode = 0
        // The chosen edition lives in static state and would leak between tests. For example,
        // pastDateOpensThatEdition leaves 20261212 behind.
        CApplication.PdfDateState.date = ""
        CApplication.PdfDateState.list = ArrayList()
        // Reflection sets the static instance field to null, so the next getInstance() builds a
        // new manager that reads the purchases held for the current test.
        BillingManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Purchases, products and confirm in the fake store are static, and would otherwise carry over
     * into the next test.
     */
    @After
    fun clearStore() = BillingClient.Testing.clear()

    /** The viewer as the app opens it (HomeActivity's fifth bottom item, UrlRouter's PAPER_TYPE). */
    private fun viewer() = AppHost.launch(AppHost.intentFor(".view.PdfActivity")) as PdfActivity

    private fun touch(a: Activity, vararg points: Pair<Float, Float>) = touch(a.window.decorView, *points)

    /**
     * Sends the points as one gesture sharing a single downTime, spaced 20 ms apart: DOWN, then
     * MOVEs, then UP. With two equal points this is a tap. With a single point only DOWN is sent,
     * because the index 0 branch is checked before lastIndex.
     */
    private fun touch(a: View, vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, x, y, 0))
        }
    }

    /** A finger swipe right to left across the page: the next page. */
    private fun nextPage(pdf: PdfActivity): Activity {
        // Moves 280 px leftward at a constant height over 40 ms.
        touch(pdf, 320f to 300f, 200f to 300f, 40f to 300f)
        // Returns whatever is on top afterwards. That is the viewer itself when the page turned,
        // or a login or subscription screen when the paywall stepped in.
        return AppHost.settle()
    }

    /**
     * Adds one purchase to the fake store's list for that product type, creating the list on first
     * use. Tests age a purchase by passing a time relative to now, for example now minus DAY.
     */
    private fun hold(type: String, product: String, time: Long) =
        BillingClient.Testing.purchases.getOrPut(type) { mutableListOf() }.add(Purchase(listOf(product), "t$time", time))

    @Test
    fun homeFifthItemOpensTheFirstPage() {
        val home = AppHost.launch(AppHost.intentFor(".view.HomeActivity"))
        home.view<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu_bottom4).performClick()
        // Waits up to 15000 so the edition has been downloaded and page one opened before the
        // checks.
        val pdf = AppHost.settle(15000) as PdfActivity
        assertTrue(pdf.mPdfView!!.isShown && pdf.mPdfView!!.PDFIsOpen())
        assertEquals(View.GONE, pdf.view<View>(R.id.shimmer_layout).visibility)
        // A tag of 0 means the first page.
        assertEquals(0, pdf.mPdfView!!.tag)
        // The header texts: the edition date with weekday, the current page in two digits, and the
        // page count.
        assertEquals(listOf("2026년 12월 14일 월요일", "01", "/2"), AppHost.texts(pdf))
        // Free readers get page one only: its files, one thumbnail, no seek bar.
        assertEquals(listOf("1214_01.PDF", "1214_01.jpg", "1214_01.xml", "pdfInfo.xml", "thumb_1214_01.jpg"), edition("20261214").list()!!.sorted())
        // A single thumbnail, matching the single downloaded page.
        assertEquals(1, pdf.view<ViewGroup>(R.id.thumbLinear).childCount)
        assertFalse(pdf.view<View>(R.id.bottomSeekBar).isEnabled)
    }

    @Test
    fun damagedPageIsSentAgain() {
        // Copies the sample content into a temporary folder so it can be altered. Page one is
        // replaced by an HTML body, and the resend endpoint is made to answer with page two's real
        // PDF.
        val content = tmp.newFolder().also { AppHost.SAMPLE.copyRecursively(it) }
        val day = File(content, "any-host/data/site/data/pdf_dir/2026/12/14/pdf")
        File(content, "archive.newspaper.example/pdf/i_get").mkdirs()
        File(day, "1214_02.PDF").copyTo(File(content, "archive.newspaper.example/pdf/i_get/mresendcon.jsp"))
        File(day, "1214_01.PDF").writeText("<html>busy</html>")
        AppHost.serve(content)
        val pdf = viewer()
        // The stored page one now begins with the PDF signature, so the viewer replaced the HTML
        // reply with the resent file.
        assertEquals("%PDF", File(edition("20261214"), "1214_01.PDF").readText().take(4))
        assertTrue(pdf.mPdfView!!.PDFIsOpen())
    }

    @Test
    fun hotspotTapOpensItsArticle() {
        val pdf = viewer()
        val at = IntArray(2).also { pdf.mPdfView!!.getLocationOnScreen(it) }
        // A tap 150 px inside the page view's top-left corner, in screen coordinates, where the
        // sample page one has a hotspot.
        touch(pdf, at[0] + 150f to at[1] + 150f, at[0] + 150f to at[1] + 150f)
        // A single tap is confirmed once the double-tap time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val article = shadowOf(app).peekNextStartedActivity()
        assertEquals(ArticleActivity::class.java.name, article.component!!.className)
        // This article id comes from that hotspot in the sample page data.
        assertEquals("K7QX2M4VHJ5N3TDZ8RWBPLC6EA", article.getParcelableExtra<ArticleItem>("DATA")!!.mArticleId)
    }

    @Test
    fun backAsksBeforeLeaving() {
        val pdf = viewer()
        // The system back and, below, the on-screen back button both show the same confirm dialog.
        // Cancel keeps the viewer open; confirm finishes it.
        pdf.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_cancel_btn).performClick()
        assertFalse(pdf.isFinishing)
        pdf.view<View>(R.id.iv_back).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm_btn).performClick()
        assertTrue(pdf.isFinishing)
    }

    @Test
    fun paywallHoldsPageTwo() {
        val pdf = viewer()
        touch(pdf, 320f to 300f, 200f to 300f, 40f to 300f)
        // For a signed-out reader, the swipe to page two does not turn the page. It starts an
        // activity for a result with request code 101.
        assertEquals(101, shadowOf(pdf).peekNextStartedActivityForResult().requestCode)
        val login = AppHost.settle() as LoginWActivity
        // The reader signs in, without a subscription, and comes back to page one.
        CApplication.isLogin = true
        login.finish()
        // Finishing the login returns to the same viewer instance, still on page one.
        assertTrue(AppHost.settle() === pdf)
        assertEquals(0, pdf.mPdfView!!.tag)
        // Now signed in but not subscribed, the same swipe opens the subscription choice for the
        // PDF product.
        val subs = nextPage(pdf) as PdfSubsSelectActivity
        assertEquals("PDF", subs.intent.getStringExtra("param_type"))
        // Page two was never downloaded.
        assertFalse(File(edition("20261214"), "1214_02.PDF").exists())
    }

    @Test
    fun monthlySubscriptionOpensEveryPage() {
        CApplication.isLogin = true
        // A monthly subscription bought 20 days ago still counts.
        hold("subs", "com.chosun.news.android.month1", System.currentTimeMillis() - 20 * DAY)
        val pdf = viewer()
        // Reading the store at launch sets the global subscription flag.
        assertTrue(CApplication.isCheckSubscribe)
        assertTrue(pdf.view<View>(R.id.bottomSeekBar).isEnabled)
        assertTrue(File(edition("20261214"), "1214_02.PDF").isFile)
        assertTrue(nextPage(pdf) === pdf)
        assertEquals(1, pdf.mPdfView!!.tag)
        // The thumbnail strip holds both sections; the first one's thumbnail goes back to page one.
        val strip = pdf.view<ViewGroup>(R.id.thumbLinear)
        assertEquals(2, strip.childCount)
        strip.getChildAt(0).findViewById<View>(R.id.thum_img_area).performClick()
        AppHost.settle()
        assertEquals(0, pdf.mPdfView!!.tag)
        // Dragging the seek bar to its end previews and opens the last page.
        val seek = pdf.view<View>(R.id.bottomSeekBar)
        // Drags from the left edge to the last pixel. The repeated end point sends a MOVE there
        // before the UP.
        touch(seek, 10f to 10f, seek.width - 1f to 10f, seek.width - 1f to 10f)
        AppHost.settle()
        assertEquals(1, pdf.mPdfView!!.tag)
        // The page label is one-based with two digits, so index 1 shows 02.
        assertEquals("02", pdf.view<TextView>(R.id.currentPostionTextview).text)
    }

    @Test
    fun oneDayPassCountsOnItsDayOnly() {
        // A one-day pass bought exactly DAY ago no longer counts, and it is taken off the store's
        // list. A pass bought now does count.
        hold("inapp", "com.chosun.news.android.1day", System.currentTimeMillis() - DAY)
        BillingManager.getInstance().getPurchasesInfo()
        // settle(500) gives the store's reply time to be handled before the flag is read.
        AppHost.settle(500)
        assertFalse(CApplication.isCheckSubscribe)
        assertTrue(BillingClient.Testing.purchases["inapp"]!!.isEmpty())
        hold("inapp", "com.chosun.news.android.1day", System.currentTimeMillis())
        BillingManager.getInstance().getPurchasesInfo()
        AppHost.settle(500)
        assertTrue(CApplication.isCheckSubscribe)
    }

    @Test
    fun subscriptionScreensShowPricesAndBuy() {
        // Products must be in the fake store before the subscription screens query it, so their
        // prices can show. The monthly price comes from its subscription offer's pricing phase.
        BillingClient.Testing.products += ProductDetails("com.chosun.news.android.1day", "inapp",
            ProductDetails.OneTimePurchaseOfferDetails("₩1,300"))
        BillingClient.Testing.products += ProductDetails("com.chosun.news.android.month1", "subs", null, listOf(
            ProductDetails.SubscriptionOfferDetails("offer", ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase("₩13,000"))))))
        CApplication.isLogin = true
        // Signed in but unsubscribed, a swipe on a fresh viewer lands on the subscription choice.
        val subs = nextPage(viewer()) as PdfSubsSelectActivity
        assertTrue(AppHost.texts(subs).containsAll(listOf("₩1,300", "₩13,000")))
        // The paper tab's link and the phone number.
        subs.view<View>(R.id.paper_subscribe_text).performClick()
        subs.view<View>(R.id.paper_buy_btn).performClick()
        // The paper tab's buy button opens a web screen with its subscription page in param_url.
        assertEquals("https://members.news.example/servlet/service/supp/8000?payment=Y&contract=Y",
            shadowOf(app).nextStartedActivity.getStringExtra("param_url"))
        subs.view<View>(R.id.paper_include).findViewById<View>(R.id.paper_subscribe_question_number).performClick()
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).nextStartedActivity.action)
        subs.view<View>(R.id.pdf_see_text).performClick()
        subs.view<View>(R.id.pdf_buy_btn).performClick()
        val pay = AppHost.settle() as PdfSubsPaymentActivity
        assertTrue(AppHost.texts(pay).containsAll(listOf("1개월 이용권", "₩13,000")))
        // The store's sheet: the user confirms.
        BillingClient.Testing.confirm = true
        // With confirm set, the fake store completes the purchase when buy is tapped, and the flow
        // returns to the viewer.
        pay.view<View>(R.id.buy_btn).performClick()
        val pdf = AppHost.settle(15000) as PdfActivity
        assertTrue(CApplication.isCheckSubscribe)
        // Page two now opens in place.
        assertTrue(nextPage(pdf) === pdf)
        assertEquals(1, pdf.mPdfView!!.tag)
    }

    @Test
    fun pastDateOpensThatEdition() {
        val pdf = viewer()
        pdf.view<View>(R.id.iv_show_past_date).performClick()
        val pick = AppHost.settle() as PdfSelectPastDateActivity
        // The guide shows on the first visit and is closed by its button.
        assertEquals(View.VISIBLE, pick.view<View>(R.id.cl_coach_top).visibility)
        pick.view<View>(R.id.iv_guide_close).performClick()
        // Closing the guide stores that it has been seen, which keeps it hidden on later visits.
        assertTrue(CApplication.prefs!!.pdfGuideViewShow)
        // Position 0 of the date list is the older sample edition, 2026-12-12.
        pick.view<RecyclerView>(R.id.rv_select_date_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHost.settle()
        // The chosen date is shown with its weekday in parentheses.
        assertTrue(AppHost.texts(pick).any { it.startsWith("2026년 12월 12일 (") })
        // Tapping the preview brings back the same viewer instance, with the new date in static
        // state.
        pick.view<View>(R.id.iv_pdf_img).performClick()
        assertTrue(AppHost.settle(15000) === pdf)
        assertEquals("20261212", CApplication.PdfDateState.date)
        assertTrue(pdf.mPdfView!!.PDFIsOpen())
        assertTrue(File(edition("20261212"), "1212_01.PDF").isFile)
        assertEquals("2026년 12월 12일 토요일", AppHost.texts(pdf)[0])
        // The thumbnail strip is rebuilt from the past edition's own sections.
        assertEquals("사회", pdf.view<ViewGroup>(R.id.thumbLinear).getChildAt(0).findViewById<TextView>(R.id.thum_name).text)
        // The guide shows once; leaving the screen without a choice keeps the edition.
        pdf.view<View>(R.id.iv_show_past_date).performClick()
        val again = AppHost.settle() as PdfSelectPastDateActivity
        assertEquals(View.GONE, again.view<View>(R.id.cl_coach_top).visibility)
        again.view<View>(R.id.iv_back).performClick()
        assertTrue(AppHost.settle() === pdf)
        assertEquals("20261212", CApplication.PdfDateState.date)
    }

    @Test
    fun oldEditionsAreDeleted() {
        val format = SimpleDateFormat("yyyyMMdd")
        // Formats the local date n days back as yyyyMMdd, the same form as the edition folder
        // names.
        fun daysAgo(n: Int) = format.format(Calendar.getInstance().apply { add(Calendar.DATE, -n) }.time)
        // 12 days old is removed and 11 days is kept. A folder whose name is not a date is left
        // alone.
        val old = edition(daysAgo(12)).apply { mkdirs() }
        val recent = edition(daysAgo(11)).apply { mkdirs() }
        val other = edition("article").apply { mkdirs() }
        viewer()
        assertFalse(old.exists())
        assertTrue(recent.exists() && other.exists())
    }

    @Test
    fun lowStorageSendsToSettings() {
        // 99 MB free makes the viewer warn about storage instead of downloading.
        DeviceStorage.free = 99L * 1024 * 1024
        val pdf = viewer()
        // The positive button opens the app's system settings page and finishes the viewer; no
        // edition folder is created.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertTrue(pdf.isFinishing)
        assertFalse(edition("20261214").exists())
    }

    @Test
    fun deleteDialogFreesTheEditions() {
        // 1536 KB of zeros makes the dialog show 1.5MB: 1536 × 1024 bytes / 1024 / 1024 = 1.5.
        File(edition("20261214").apply { mkdirs() }, "1214_01.PDF").writeBytes(ByteArray(1536 * 1024))
        File(base, "pdfPastDateInfo.json").writeText("{}")
        val settings = AppHost.launch(AppHost.intentFor(".view.SettingActivity"))
        settings.view<View>(R.id.pdf_delete_data_area).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("저장된 지면 데이터 1.5MB를 삭제하시겠습니까?", dialog.findViewById<TextView>(R.id.tv_dialog_msg).text)
        dialog.findViewById<View>(R.id.dialog_confirm_btn).performClick()
        assertFalse(File(base, "pdf").exists())
        assertFalse(File(base, "pdfPastDateInfo.json").exists())
        // After deletion, the stored edition date holds the literal marker data deleted.
        assertEquals("data deleted", app.getSharedPreferences("Pref", Context.MODE_PRIVATE).getString("PDF_DATE", ""))
    }

    companion object {
        /**
         * The L suffix makes products of DAY Long. As Int, 25 days would be 2,160,000,000 ms,
         * already past Int.MAX_VALUE.
         */
        const val DAY = 24 * 3600 * 1000L
    }
}
