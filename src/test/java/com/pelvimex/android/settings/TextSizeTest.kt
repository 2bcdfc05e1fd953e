/*
 * Checks the article text size on two screen classes. Each test taps a size button and reads back
 * three effects: the preview text's size in sp, the stored size index, and the size field of the
 * fontSettings cookie. On the phone, the size buttons live on a separate screen opened from
 * SettingActivity. On the tablet they sit in the first settings pane, with the fifth button hidden
 * and the reset landing on a different index.
 */
package com.pelvimex.android.settings

import android.util.TypedValue
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Article text size: the phone screen (five sizes) and the tablet's letter-setting pane (four). */
@RunWith(AppRunner::class)
class TextSizeTest {
    @get:Rule val served = Served()

    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Turns the preview's pixel size back into sp by dividing by scaledDensity. For example, 40 px
     * at scaledDensity 2 reads 20f, which the exact float comparisons below expect.
     */
    private fun View.previewSp() = findViewById<TextView>(R.id.text_size_preview).let { it.textSize / it.resources.displayMetrics.scaledDensity }
    /**
     * Reads the cookie string for the article site, where the chosen size is written as
     * fontSettings JSON.
     */
    private fun cookie() = CookieManager.getInstance().getCookie("https://www.newsdaily.example/")

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun phoneOffersFiveSizesAndResetsToTheThird() {
        served.serve()
        val setting = AppHost.launch(AppHost.intentFor(".view.SettingActivity"), 3000)
        setting.findViewById<View>(R.id.home_textsize_area).performClick()
        // settle returns the activity now on top, which is the text-size screen the tap opened.
        val screen = AppHost.settle(3000).window.decorView
        // The starting size on the phone shows 20 sp. Buttons 4 and 0 then give 24 and 16 sp.
        assertEquals(20f, screen.previewSp())
        screen.click(R.id.text_size_btn4)
        assertEquals(24f, screen.previewSp())
        assertEquals(4, CApplication.prefs!!.settingArticleTextSizeIdx)
        assertTrue(cookie().contains("fontSettings={\"size\":\"xl\""))
        screen.click(R.id.text_size_btn0)
        assertEquals(16f, screen.previewSp())
        screen.click(R.id.text_size_reset_area)
        // On the phone, reset goes back to index 2, written to the cookie as lg.
        assertEquals(2, CApplication.prefs!!.settingArticleTextSizeIdx)
        assertTrue(cookie().contains("\"size\":\"lg\""))
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    fun tabletOffersFourSizesAndResetsToTheSecond() {
        served.serve()
        val pane = AppHost.launch(AppHost.intentFor(".view.tablet.TabletSettingActivity"), 3000).window.decorView
        // btn4 is hidden on the tablet, so its indices run only from 0 to 3.
        assertEquals(View.GONE, pane.findViewById<View>(R.id.text_size_btn4).visibility)
        pane.click(R.id.text_size_btn3)
        // The tablet's top index 3 gives the same 24 sp and xl that the phone gets from index 4.
        assertEquals(24f, pane.previewSp())
        assertEquals(3, CApplication.prefs!!.settingArticleTextSizeIdx)
        assertTrue(cookie().contains("\"size\":\"xl\""))
        pane.click(R.id.text_size_reset_area)
        assertEquals(20f, pane.previewSp())
        // On the tablet, reset is index 1: 20 sp, written as md. The phone's reset is index 2,
        // written as lg.
        assertEquals(1, CApplication.prefs!!.settingArticleTextSizeIdx)
        assertTrue(cookie().contains("\"size\":\"md\""))
    }
}
