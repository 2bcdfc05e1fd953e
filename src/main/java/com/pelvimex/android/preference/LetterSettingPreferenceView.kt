/*
 * Builds the tablet settings row for article text size: four size buttons, a reset area and a
 * preview line. The selected size lives in the shared static
 * TabletSettingActivity.selectedArticleSizeIdx, which button clicks and reset write and
 * ArticleTextSizeController.changSizeUI reads. changSizeUI then redraws every button, resizes the
 * preview, saves the index to AppPreferences and passes it to SettingManager.setFontCookie.
 * onBindViewHolder must fill textSizeViews before calling changSizeUI, because that property is
 * lateinit.
 */
package com.pelvimex.android.preference

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.pelvimex.android.R
import com.pelvimex.android.view.tablet.TabletSettingActivity

import app.util.AppPreferences
import app.util.FontSettings
import app.util.SettingManager

@StabilityInferred(parameters = 0)
open class LetterSettingPreferenceView : Preference {
    companion object {
        private val TAG: String = LetterSettingPreferenceView::class.java.simpleName
    }

    /**
     * Set only by the (context, attrs) constructor; the controller dereferences it with !!.
     */
    open var mContext: Context? = null

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )
    /**
     * Holds the holder from the latest bind and is handed to the controller for its own view
     * lookups.
     */
    open var mHolder: PreferenceViewHolder? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        mHolder = holder
        // A new controller is made on every bind, so the listeners below always use the holder
        // that is currently bound.
        mArticleTextSizeObj = ArticleTextSizeController(mContext, mHolder)
        // 기사목록 텍스트 사이즈 관련
        val ll_textsize = mHolder?.findViewById(R.id.articletextsize_area) as ScrollView

        val btn_text_size0 = ll_textsize.findViewById(R.id.text_size_btn0) as ImageButton
        val btn_text_size1 = ll_textsize.findViewById(R.id.text_size_btn1) as ImageButton
        val btn_text_size2 = ll_textsize.findViewById(R.id.text_size_btn2) as ImageButton
        val btn_text_size3 = ll_textsize.findViewById(R.id.text_size_btn3) as ImageButton
        val btn_text_size4 = ll_textsize.findViewById(R.id.text_size_btn4) as ImageButton

        // The fifth button is hidden, so changeTextSize can only select indexes 0 to 3.
        btn_text_size4.visibility = View.GONE

        // With the fifth button gone, the fourth is the last visible one: it gets the dimen left
        // margin and no right margin. Reassigning layoutParams applies the change.
        val textParam3: ConstraintLayout.LayoutParams = btn_text_size3.layoutParams as ConstraintLayout.LayoutParams
        textParam3.leftMargin = context.resources.getDimensionPixelSize(R.dimen.setting_textsize_margin)
        textParam3.rightMargin = 0
        btn_text_size3.layoutParams = textParam3;

        val btn_text_text_detail = ll_textsize.findViewById(R.id.textsize_detail) as TextView
        btn_text_text_detail.text = mContext?.resources?.getString(R.string.textsize_article_detail_tablet)

        // Array position is the size index: position i holds text_size_btn i, and changSizeUI
        // compares each position with the selected index.
        mArticleTextSizeObj?.textSizeViews = arrayOf<ImageButton>(
            btn_text_size0,
            btn_text_size1,
            btn_text_size2,
            btn_text_size3
        )
        (ll_textsize.findViewById(R.id.text_size_reset_area) as RelativeLayout).setOnClickListener { view ->
            mArticleTextSizeObj?.initTextSize(view)
        }
        // All four buttons share changeTextSize, which tells them apart by view id.
        btn_text_size0.setOnClickListener { view ->
            mArticleTextSizeObj?.changeTextSize(view)
        }
        btn_text_size1.setOnClickListener { view ->
            mArticleTextSizeObj?.changeTextSize(view)
        }
        btn_text_size2.setOnClickListener { view ->
            mArticleTextSizeObj?.changeTextSize(view)
        }
        btn_text_size3.setOnClickListener { view ->
            mArticleTextSizeObj?.changeTextSize(view)
        }

        // Paints the current selection on bind, which also re-saves the index and resets the
        // cookie each time.
        mArticleTextSizeObj?.changSizeUI()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context?) : super(context)

    open var mArticleTextSizeObj: ArticleTextSizeController? = null

    /**
     * Only this constructor stores the context and sets the layout that holds every view looked up
     * in onBindViewHolder.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context

        setLayoutResource(R.layout.tablet_setting_hometext)
    }

    @StabilityInferred(parameters = 0)
    class ArticleTextSizeController {

        /**
         * Used with !! for drawables, colors and AppPreferences, so it must not be null when
         * changSizeUI runs.
         */
        var mContext: Context?
        lateinit var textSizeViews: Array<ImageButton>
        var mHolder: PreferenceViewHolder? = null
        constructor(
            context: Context?,
            holder: PreferenceViewHolder?
        ) {
            this.mContext = context
            this.mHolder = holder
        }


        /**
         * Example: with index 2, button 2 gets the on border and a black tint, buttons 0, 1 and 3
         * get the off border and gray_60, and the preview takes tabletDefaultTextSizeValue[2].
         */
        fun changSizeUI() {
            // 폰트 사이즈 테두리 UI 변경하기
            textSizeViews.forEachIndexed { index, it ->
                if (index == TabletSettingActivity.selectedArticleSizeIdx) {
                    it.background = ContextCompat.getDrawable(
                        mContext!!, R.drawable.textsize_border_on
                    )
                    it.setColorFilter(
                        ContextCompat.getColor(
                            mContext!!,
                            R.color.black
                        ), PorterDuff.Mode.SRC_ATOP
                    )

                } else {
                    it.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.textsize_border_off)
                    it.setColorFilter(
                        ContextCompat.getColor(
                            mContext!!,
                            R.color.gray_60
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
            }

            // 폰트사이즈 미리보기 사이즈 변경
            val ll_textsize =
                mHolder?.findViewById(R.id.articletextsize_area) as ScrollView
            val btn_text_size = ll_textsize.findViewById(R.id.text_size_preview) as TextView
            // The table entry is converted to Float; this setter reads it in sp units.
            btn_text_size.textSize =
                    FontSettings.tabletDefaultTextSizeValue[TabletSettingActivity.selectedArticleSizeIdx].toFloat()

            // 폰트사이즈값 셋팅
            AppPreferences(mContext!!).settingArticleTextSizeIdx = TabletSettingActivity.selectedArticleSizeIdx

            // Runs after the save, so the preference and the cookie always hold the same index.
            SettingManager.setFontCookie(TabletSettingActivity.selectedArticleSizeIdx)
        }


        /**
         * A view id outside the four buttons leaves the index unchanged, but the UI is still
         * redrawn and saved.
         */
        fun changeTextSize(v: View) {
            when (v.id) {
                R.id.text_size_btn0 -> TabletSettingActivity.selectedArticleSizeIdx = 0
                R.id.text_size_btn1 -> TabletSettingActivity.selectedArticleSizeIdx = 1
                R.id.text_size_btn2 -> TabletSettingActivity.selectedArticleSizeIdx = 2
                R.id.text_size_btn3 -> TabletSettingActivity.selectedArticleSizeIdx = 3
            }
            changSizeUI()
        }


        fun initTextSize(v: View) {
            // Reset always selects index 1, whichever view was clicked.
            TabletSettingActivity.selectedArticleSizeIdx = 1
            changSizeUI()
        }
    }
}
