/*
 * Shows the HTML passed in the intent extra "ARTICLE_COPY_HTML" in a web view so its text can be
 * selected and copied, after setting zero font sizes to the user's article text size. The activity
 * keeps the menu of the text selection action mode when one starts, and Back only works after
 * that. The close button finishes the activity.
 */
package com.pelvimex.android.view

import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import androidx.core.content.ContextCompat
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.binding.TextCopyDialogBinding as TextcopyActivityBinding
import app.ui.BaseBindingActivity
import app.util.FontSettings
import app.article.block.ArticleEditorWebView

class TextCopyActivity : BaseBindingActivity<TextcopyActivityBinding>() {

    override val bindingInflater: (LayoutInflater) -> TextcopyActivityBinding
        get() = TextcopyActivityBinding::inflate

    /**
     * Set when an action mode starts and never cleared here, so Back keeps working even after the
     * selection mode has ended.
     */
    var mMenu: Menu? = null

    override fun onActionModeStarted(mode: ActionMode) {
        mMenu = mode.menu
        super.onActionModeStarted(mode)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        super.onActionModeFinished(mode)
    }

    // Back is only handled once a text selection action mode has been started.
    override fun onBackPressed() {
        if (mMenu != null)
            super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val htmlText = intent.getStringExtra("ARTICLE_COPY_HTML")
        // The stored preference index picks one entry of defaultTextSizeValue. The `!!` throws if
        // prefs is null, and an index outside the list throws as well.
        val fontSize = FontSettings.defaultTextSizeValue[CApplication.prefs!!.settingArticleTextSizeIdx]
        // The copied HTML carries a zero font size placeholder that takes the user's article text size.
        val outerHTML = htmlText?.replace(
            Regex(pattern = "font-size:0px"),
            replacement = "font-size:${fontSize}px"
        )

        this.window.statusBarColor = ContextCompat.getColor(this, R.color.gray_80)

        binding.closeBtn.setOnClickListener {
            finish()
        }


        // Nothing is loaded when the extra is missing or empty. outerHTML is non-null inside this
        // block because it was derived from the same non-null htmlText.
        htmlText?.let { html ->
            if (html.isNotEmpty()) {
                binding.dialogWebview.tag = "text_copy"
                ArticleEditorWebView(baseContext!!).setWebView(outerHTML!!, binding.dialogWebview )
            }
        }


    }


    companion object {
        val TAG: String = TextCopyActivity::class.java.simpleName
    }


}
