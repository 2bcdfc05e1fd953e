/*
 * Lets the user pick one of five article text sizes by index, highlighting the chosen button,
 * previewing the size and saving it. onCreate loads the stored index, wires the five buttons and
 * the reset area, and then draws the initial state. Every tap goes through handleTextSizeClick or
 * resetTextSize, which set selectedArticleSizeIdx and call updateTextSizeViews. That method
 * redraws the buttons and also saves the choice, so each tap is written at once and there is no
 * separate save step.
 */
package com.pelvimex.android.view

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.pelvimex.android.R
import app.binding.TextsizeBinding as ActivityTextsizeBinding
import app.ui.BaseBindingActivity
import app.util.AppPreferences
import app.util.FontSettings
import app.util.SettingManager

class TextSizeSettingActivity : BaseBindingActivity<ActivityTextsizeBinding>() {

    override val bindingInflater: (LayoutInflater) -> ActivityTextsizeBinding
        get() = ActivityTextsizeBinding::inflate

    /**
     * The array order matches the indices 0 to 4, so a button's position equals its size index. It
     * must be filled before updateTextSizeViews runs.
     */
    private lateinit var textSizeViews: Array<ImageButton>
    /**
     * Index 2 is both the starting value and the value reset restores.
     */
    var selectedArticleSizeIdx: Int = 2

    fun updateTextSizeViews() {
        // The selected button gets the "on" border and a black tint. Every other button gets the
        // "off" border and a gray tint.
        textSizeViews.forEachIndexed { idx, v ->
            if (idx == selectedArticleSizeIdx) {
                v.background =
                    ContextCompat.getDrawable(baseContext, R.drawable.textsize_border_on)
                v.setColorFilter(
                    ContextCompat.getColor(baseContext, R.color.black),
                    PorterDuff.Mode.SRC_ATOP
                )
            } else {
                v.background =
                    ContextCompat.getDrawable(baseContext, R.drawable.textsize_border_off)
                v.setColorFilter(
                    ContextCompat.getColor(baseContext, R.color.gray_60),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }
        // The preview only changes when the index exists in defaultTextSizeValue. For example, a
        // stored index of 5 with five values leaves the preview unchanged, yet the index is still
        // saved below.
        if (FontSettings.defaultTextSizeValue.size > selectedArticleSizeIdx)
            binding.includeArea.textSizePreview.setTextSize(FontSettings.defaultTextSizeValue[selectedArticleSizeIdx])

        // Runs on every call, including the first one from onCreate, so opening the screen
        // rewrites the stored index and the font cookie with the same value.
        AppPreferences(baseContext).settingArticleTextSizeIdx = selectedArticleSizeIdx
        SettingManager.setFontCookie(selectedArticleSizeIdx)
    }

    fun handleTextSizeClick(view: View) {
        // An unknown view id leaves the index unchanged, but the buttons are still redrawn and the
        // value is saved again.
        when (view.id) {
            R.id.text_size_btn0 -> selectedArticleSizeIdx = 0
            R.id.text_size_btn1 -> selectedArticleSizeIdx = 1
            R.id.text_size_btn2 -> selectedArticleSizeIdx = 2
            R.id.text_size_btn3 -> selectedArticleSizeIdx = 3
            R.id.text_size_btn4 -> selectedArticleSizeIdx = 4
        }
        updateTextSizeViews()
    }

    fun resetTextSize(view: View) {
        selectedArticleSizeIdx = 2
        updateTextSizeViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        toolbarTitle?.text = getString(R.string.title_activity_hometextsize)

        // Read before the buttons are built, so the first updateTextSizeViews call highlights the
        // stored size.
        selectedArticleSizeIdx = AppPreferences(baseContext).settingArticleTextSizeIdx

        if (baseContext == null) return

        textSizeViews = arrayOf(
            binding.includeArea.textSizeBtn0,
            binding.includeArea.textSizeBtn1,
            binding.includeArea.textSizeBtn2,
            binding.includeArea.textSizeBtn3,
            binding.includeArea.textSizeBtn4
        )

        binding.includeArea.textSizeResetArea.setOnClickListener {
            resetTextSize(it)
        }

        binding.includeArea.textSizeBtn0.setOnClickListener {
            handleTextSizeClick(it)
        }
        binding.includeArea.textSizeBtn1.setOnClickListener {
            handleTextSizeClick(it)
        }
        binding.includeArea.textSizeBtn2.setOnClickListener {
            handleTextSizeClick(it)
        }
        binding.includeArea.textSizeBtn3.setOnClickListener {
            handleTextSizeClick(it)
        }
        binding.includeArea.textSizeBtn4.setOnClickListener {
            handleTextSizeClick(it)
        }

        updateTextSizeViews()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Back only finishes the activity; the choice has already been saved on each tap.
     */
    override fun onBackPressed() {
        finish()
    }


    companion object {
        val TAG: String = TextSizeSettingActivity::class.java.simpleName
    }
}
