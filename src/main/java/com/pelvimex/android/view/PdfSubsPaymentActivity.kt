/*
 * Shows the purchase screen for a one-day or one-month PDF plan and starts the matching billing
 * flow when the buy button is tapped. onCreate reads the plan constant and price string from the
 * launching intent and passes them to setUi, which fills the labels and binds the buy button. The
 * same plan constant is captured by the click listener and handed to onBuyButtonClick, which picks
 * the BillingManager call. On a tablet in landscape, the content area is narrowed with equal left
 * and right margins.
 */
package com.pelvimex.android.view

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import billing.BillingManager
import com.pelvimex.android.R
import app.binding.PdfPaymentBinding as ActivityPdfPaymentBinding
import app.ui.BaseBindingActivity
import app.util.CommonUtils
import app.util.DebugLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PdfSubsPaymentActivity : BaseBindingActivity<ActivityPdfPaymentBinding>() {
    companion object {
        private val TAG = PdfSubsPaymentActivity::class.java.simpleName
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Marks the result as cancelled for the activity that launched this screen.
        setResult(RESULT_CANCELED)
    }

    fun movePlaystore() {
        // Opens the Play Store web address with whichever app handles ACTION_VIEW for it.
        val newIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store"))
        startActivity(newIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle?.text = getString(R.string.title_pdf_payment)
        var pdfType: Int
        val intent = intent
        // Defaults to 0 when the extra is absent; a value matching neither PDF_1DAY nor PDF_1MONTH
        // leaves the labels unset and makes the buy button do nothing.
        pdfType = intent.getIntExtra(PdfSubsSelectActivity.PDF_PAYMENT, 0)
        val pdfPrice: String? = getIntent().getStringExtra(PdfSubsSelectActivity.PDF_PRICE)
        setUi(pdfType, pdfPrice!!)
        // Only tablets that are currently in landscape get the extra side margins; phones and
        // portrait tablets keep the layout's own margins.
        if (CommonUtils.isTablet(this@PdfSubsPaymentActivity)) {
            if (Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation) {
               val  display= windowManager.defaultDisplay
                // The margin is derived from the current display and then applied to both sides,
                // so the content stays centred.
                var m = CommonUtils.getTabletLandscapeMargin(baseContext, display)
                setTabletLandscapeBtns(m)
            }
        }
    }

    fun setUi(pdf: Int, price: String) {
        if (pdf == PdfSubsSelectActivity.PDF_1DAY) {
            findViewById<TextView>(R.id.buy_btn)
                .setText(baseContext.resources.getString(R.string.pdf_buy_text))
            findViewById<TextView>(R.id.pdf_date)
                .setText(baseContext.resources.getString(R.string.day))
            findViewById<TextView>(R.id.pdf_date_explain)
                .setText("(" + CommonUtils.getTodayDate() + ")")
            findViewById<TextView>(R.id.pdf_price).setText(price)
        } else if (pdf == PdfSubsSelectActivity.PDF_1MONTH) {
            findViewById<TextView>(R.id.buy_btn)
                .setText(baseContext.resources.getString(R.string.pdf_buy_text))
            findViewById<TextView>(R.id.pdf_date)
                .setText(baseContext.resources.getString(R.string.month))
            // The month range runs from today to 30 days later, each part given as a
            // two-digit-year date such as yy.MM.dd.
            findViewById<TextView>(R.id.pdf_date_explain).text =
                "(" + CommonUtils.getTodayDate() + " ~ " + get1MonthAfter() + ")"
            findViewById<TextView>(R.id.pdf_price).setText(price)
        }
        // The listener is attached after either branch, so the button always forwards the plan
        // constant that this screen was given.
        findViewById<TextView>(R.id.buy_btn).setOnClickListener {
            onBuyButtonClick(
                pdf
            )
        }
    }


    fun setTabletLandscapeBtns(leftMargin: Int) {
        // The cast requires parentArea to sit inside a LinearLayout; any other parent type throws
        // ClassCastException.
        val layoutParams = binding.includeArea.parentArea.layoutParams as LinearLayout.LayoutParams

        layoutParams.leftMargin = leftMargin
        layoutParams.rightMargin = leftMargin
        // The params are assigned back so that the view picks up the new margins.
        binding.includeArea.parentArea.layoutParams = layoutParams
    }

    /**
     * Any plan value other than the two constants starts no billing flow.
     */
    private fun onBuyButtonClick(pdfPriceSelect: Int) {
        if (pdfPriceSelect == PdfSubsSelectActivity.PDF_1DAY) {
            DebugLog.d(TAG, "1213 pdfPriceSelect == PdfSubscribeApply.PDF_1DAY")
            BillingManager.getInstance().flowBillingOneDay(this@PdfSubsPaymentActivity)
        } else if (pdfPriceSelect == PdfSubsSelectActivity.PDF_1MONTH) {
            DebugLog.d(TAG, "1213 pdfPriceSelect == PdfSubscribeApply.PDF_1MONTH")
            BillingManager.getInstance().flowBillingOneMonth(this@PdfSubsPaymentActivity)
        }
    }

    fun get1MonthAfter(): String {
        val date: Date
        val sdf: SimpleDateFormat
        val cal = Calendar.getInstance()
        // Adds 30 days rather than one calendar month; Calendar carries the overflow into the next
        // month or year.
        cal.add(Calendar.DATE, 30)
        date = cal.time
        // No locale is passed here, so formatting uses the device's default locale, as
        // getTodayDate does explicitly.
        sdf = SimpleDateFormat("yyyy.MM.dd")
        var str = sdf.format(date)
        if (str != null && str.length != 0) {
            // Drops the first two digits of the year, turning the ten-character yyyy.MM.dd into
            // the eight-character yy.MM.dd.
            str = str.substring(2, str.length)
        } else {
            str = ""
        }
        return str
    }

    fun getTodayDate(): String {
        val date: Date
        val sdf: SimpleDateFormat
        date = Calendar.getInstance().time
        sdf = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        var str = sdf.format(date)
        if (str.length != 0) {
            str = str.substring(2, str.length)
        } else {
            str = ""
        }
        return str
    }

    /**
     * Gives the base class the inflate function it uses to create the binding for this screen's
     * layout.
     */
    override val bindingInflater: (LayoutInflater) -> ActivityPdfPaymentBinding get() {
        return ActivityPdfPaymentBinding::inflate
    }
}
