/*
 * Shows a two-tab screen for choosing between a PDF subscription and a paper subscription.
 * onCreate wires the tab and price-area listeners, preselects the monthly plan, fills both price
 * labels from BillingManager, and shows a notice when neither membership flag in CApplication is
 * set. Tapping a price area repaints both areas and their check icons and stores the choice in
 * mSelectPdfPrice. The buy button then passes that choice and the matching price label text to
 * PdfSubsPaymentActivity. Paper purchase and certification open WebviewActivity with request code
 * 900.
 */
package com.pelvimex.android.view

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import billing.BillingManager
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.binding.PdfSubscribeApplyBinding as ActivityPdfSubscribeApplyBinding
import app.ui.BaseBindingActivity
import app.util.CommonUtils

class PdfSubsSelectActivity : BaseBindingActivity<ActivityPdfSubscribeApplyBinding>() {

    companion object {
        private val TAG = PdfSubsSelectActivity::class.java.simpleName
        /**
         * Plan codes stored in mSelectPdfPrice and sent as the PDF_PAYMENT extra; onBuyClick maps
         * 0 to priceValue1 and 1 to priceValue2.
         */
        val PDF_1DAY = 0
        val PDF_1MONTH = 1
        /**
         * Extra keys put on the intent that starts the payment screen.
         */
        val PDF_PAYMENT = "PDF_PAYMENT"
        val PDF_PRICE = "PDF_PRICE"
        val MONTH_FREE = "MONTH_FREE"
    }

    /**
     * Holds the chosen plan code; onCreate sets it to PDF_1MONTH, so pressing buy before tapping
     * an area sends the monthly plan.
     */
    var mSelectPdfPrice: Int = 0

    /**
     * Marks area 1 as selected and area 2 as unselected, swaps the check icons and re-enables the
     * buy button, so the screen and mSelectPdfPrice always agree.
     */
    private fun onDayPriceClick(view: View) {
        binding.includeArea.pdfPriceArea1.background =
            ContextCompat.getDrawable(baseContext, R.drawable.subscribe_area_select)
        binding.includeArea.pdfPriceArea2.background =
            ContextCompat.getDrawable(baseContext, R.drawable.subscribe_area_noselect)
        binding.includeArea.priceCheck1.background =
            ContextCompat.getDrawable(baseContext, R.drawable.ic_check_circle)
        binding.includeArea.priceCheck2.background =
            ContextCompat.getDrawable(baseContext, R.drawable.ic_circle_unfilled)
        binding.includeArea.pdfBuyBtn.background =
            ContextCompat.getDrawable(baseContext, R.color.chosun_blue)
        binding.includeArea.pdfBuyBtn.setTextColor(
            ContextCompat.getColorStateList(
                baseContext,
                R.color.white
            )
        )
        binding.includeArea.pdfBuyBtn.isEnabled = true
        mSelectPdfPrice = PDF_1DAY
    }

    /**
     * Mirror of onDayPriceClick: area 2 and its check icon become selected and the plan code
     * becomes PDF_1MONTH.
     */
    private fun onMonthPriceClick(view: View) {
        binding.includeArea.pdfPriceArea1.background =
            ContextCompat.getDrawable(baseContext, R.drawable.subscribe_area_noselect)
        binding.includeArea.pdfPriceArea2.background =
            ContextCompat.getDrawable(baseContext, R.drawable.subscribe_area_select)
        binding.includeArea.priceCheck1.background =
            ContextCompat.getDrawable(baseContext, R.drawable.ic_circle_unfilled)
        binding.includeArea.priceCheck2.background =
            ContextCompat.getDrawable(baseContext, R.drawable.ic_check_circle)
        binding.includeArea.pdfBuyBtn.background =
            ContextCompat.getDrawable(baseContext, R.color.chosun_blue)
        binding.includeArea.pdfBuyBtn.setTextColor(
            ContextCompat.getColorStateList(
                baseContext,
                R.color.white
            )
        )
        binding.includeArea.pdfBuyBtn.isEnabled = true
        mSelectPdfPrice = PDF_1MONTH
    }

    private fun onBuyClick(view: View) {
        val intent = Intent(baseContext, PdfSubsPaymentActivity::class.java)
        intent.putExtra(PDF_PAYMENT, mSelectPdfPrice)
        // The price sent is the label's current text, which is the string BillingManager supplied
        // in onCreate; any code other than 0 or 1 sends an empty string.
        intent.putExtra(
            PDF_PRICE,
            when (mSelectPdfPrice) {
                PDF_1DAY -> binding.includeArea.priceValue1.text.toString()
                PDF_1MONTH -> binding.includeArea.priceValue2.text.toString()
                else -> ""
            }
        )
        // Forwards the caller's PDF_SELECTED_PAST_DATE extra to the payment screen; when the extra
        // is absent, pastDate stays empty and nothing is added.
        var pastDate = ""
        if (this.intent?.hasExtra("PDF_SELECTED_PAST_DATE") == true) {
            pastDate = this.intent?.getStringExtra("PDF_SELECTED_PAST_DATE").toString()
        }
        if (pastDate.isNotEmpty()) {
            intent.putExtra("PDF_SELECTED_PAST_DATE", pastDate)
        }
        startActivity(intent)
    }

    /**
     * The active tab gets a visible underline and the bold font, the other gets the regular font;
     * INVISIBLE hides the other content but keeps its layout space.
     */
    private fun onPdfTabClick(view: View) {
        binding.includeArea.pdfSeeLine.visibility = View.VISIBLE
        binding.includeArea.paperSubscribeLine.visibility = View.INVISIBLE
        binding.includeArea.pdfSeeText.typeface =
            ResourcesCompat.getFont(this, R.font.notosans_kr_bold)
        binding.includeArea.paperSubscribeText.typeface =
            ResourcesCompat.getFont(this, R.font.notosans_kr_regular)
        binding.includeArea.tabContentPdf.visibility = View.VISIBLE
        binding.includeArea.tabContentPaper.visibility = View.INVISIBLE
    }

    private fun onPaperTabClick(view: View) {
        binding.includeArea.pdfSeeLine.visibility = View.INVISIBLE
        binding.includeArea.paperSubscribeLine.visibility = View.VISIBLE
        binding.includeArea.pdfSeeText.typeface =
            ResourcesCompat.getFont(this, R.font.notosans_kr_regular)
        binding.includeArea.paperSubscribeText.typeface =
            ResourcesCompat.getFont(this, R.font.notosans_kr_bold)
        binding.includeArea.tabContentPdf.visibility = View.INVISIBLE
        binding.includeArea.tabContentPaper.visibility = View.VISIBLE
    }

    /**
     * Takes one View parameter, the signature an XML onClick handler needs, and dispatches on the
     * view id; any other id does nothing.
     */
    fun clickEvent(v: View) {
        when (v.id) {
            R.id.paper_buy_btn -> {
                val intent = Intent(baseContext, WebviewActivity::class.java).apply {
                    putExtra("param_title", resources.getString(R.string.paper_subscribe))
                    putExtra(
                        "param_url",
                        "https://members.news.example/servlet/service/supp/8000?payment=Y&contract=Y"
                    )
                }
                // Both web branches start WebviewActivity with the same request code, 900.
                startActivityForResult(intent, 900)
            }
            R.id.subscribe_certification -> {
                val uuid = CApplication.uuid
                // Builds the login page address from the app uuid and the stored login id; the !!
                // throws if prefs is null.
                val url: String =
                    "https://membership.news.example/login/arc/rdrid_mobile_arc.jsp?uuid=${uuid}&un=${CApplication.prefs!!.loginId}"
                val intent = Intent(baseContext, WebviewActivity::class.java).apply {
                    // The page title is the tapped view's own text, so this id must belong to a
                    // TextView or the cast throws.
                    putExtra("param_title", (v as TextView).text)
                    putExtra("param_url", url)
                }
                startActivityForResult(intent, 900)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle?.text = getString(R.string.title_pdf_subscribe_apply)
        setTab()
        setBtn()

        // The symmetric margin is applied only to tablets that are in landscape when the activity
        // is created; orientation is read once here.
        if (CommonUtils.isTablet(this)) {
            val newConfig = resources.configuration
            if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
                //디스플레이 정보 얻기
                val display = windowManager.defaultDisplay
                setTabletLandscapeBtns(CommonUtils.getTabletLandscapeMargin(baseContext, display))
            }
        }
        //기본 버튼 셋팅
        binding.includeArea.pdfBuyBtn.background =
            ContextCompat.getDrawable(baseContext, R.color.chosun_blue)
        binding.includeArea.pdfBuyBtn.setTextColor(
            ContextCompat.getColorStateList(
                baseContext,
                R.color.white
            )
        )
        binding.includeArea.pdfBuyBtn.isEnabled = true
        // Preselects the monthly plan, matching the priceCheck2 icon set below.
        mSelectPdfPrice = PDF_1MONTH
        val text = resources.getString(R.string.setting_question_phonenumber)
        val spannableString = SpannableString(text)
        // Underlines the whole phone number string, from index 0 to its length.
        spannableString.setSpan(UnderlineSpan(), 0, text.length, 0)
        // The same underlined text goes into both includes; the ?. calls skip an include or label
        // that is not found.
        findViewById<View?>(R.id.pdf_include)?.findViewById<TextView>(R.id.paper_subscribe_question_number)?.text =
            spannableString
        findViewById<View?>(R.id.paper_include)?.findViewById<TextView>(R.id.paper_subscribe_question_number)?.text =
            spannableString
        binding.includeArea.priceCheck2.background =
            ContextCompat.getDrawable(baseContext, R.drawable.ic_check_circle)
        // Prices are read from the BillingManager singleton once, at creation, and are not
        // refreshed while the screen is open.
        binding.includeArea.priceValue1.text = BillingManager.getInstance().priceDay
        binding.includeArea.priceValue2.text = BillingManager.getInstance().priceMonth
        // The notice appears only when both isCheckSubscribe and successMemberCode are false.
        if (!(CApplication.isCheckSubscribe || CApplication.successMemberCode)) {
            showAlert()
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, without placing the call.
     */
    fun paperQuestionNumberClick(v: View) {
        startActivity(
            Intent(
                "android.intent.action.DIAL",
                Uri.parse("tel:" + baseContext.resources.getString(R.string.setting_question_phonenumber))
            )
        )
    }

    fun pdfQuestionEmailClick(v: View) {
        CommonUtils.sendEmail(
            this,
            getString(R.string.setting_question_email_address),
            getString(R.string.setting_question_email_pdf_title),
            getString(R.string.send_email_from),
            true
        )
    }

    /**
     * Must run after super.onCreate, because the listeners read binding.
     */
    fun setBtn() {
        binding.includeArea.pdfPriceArea1?.setOnClickListener { view -> onDayPriceClick(view) }
        binding.includeArea.pdfPriceArea2?.setOnClickListener { view -> onMonthPriceClick(view) }
        binding.includeArea.pdfBuyBtn?.setOnClickListener { view -> onBuyClick(view) }
    }

    fun setTab() {
        binding.includeArea.pdfSeeText.setOnClickListener { view -> onPdfTabClick(view) }
        binding.includeArea.paperSubscribeText.setOnClickListener { view -> onPaperTabClick(view) }
    }

    // Applies the same margin on both sides of the content area
    fun setTabletLandscapeBtns(leftMargin: Int) {
        val layoutParams = binding.includeArea.parentArea.layoutParams
        // The cast assumes parentArea sits in a LinearLayout; assigning layoutParams back makes
        // the view lay out again with the new margins.
        val params = layoutParams as LinearLayout.LayoutParams
        params.leftMargin = leftMargin
        params.rightMargin = leftMargin
        binding.includeArea.parentArea.layoutParams = layoutParams
    }

    /**
     * The confirm button has a null listener, so it only closes the dialog.
     */
    fun showAlert() {
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.information))
            .setMessage(resources.getString(R.string.member_fail_msg))
            .setPositiveButton(resources.getString(R.string.confirm), null)
            .create()
            .show()
    }

    /**
     * BaseBindingActivity calls this to inflate the layout's binding.
     */
    override val bindingInflater: (LayoutInflater) -> ActivityPdfSubscribeApplyBinding
        get() = ActivityPdfSubscribeApplyBinding::inflate
}
