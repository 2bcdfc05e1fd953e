/*
 * Sets view backgrounds from two theme colors, chosen by a location key string. The inner binders
 * read the outer instance's mBg and mLine, and a key none of them lists leaves the view unchanged.
 */
package app.util

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.pelvimex.android.R

class ThemeColors(var mContext : Context) {

    companion object {
        private val TAG = ThemeColors::class.java.simpleName
    }


    /**
     * Resolved once at construction as plain ints, so they keep that moment's day or night value
     * until reassigned or rebuilt.
     */
    var mBg = ContextCompat.getColor(mContext, R.color.day_white_night_black)
    var mLine = ContextCompat.getColor(mContext, R.color.day_g20_night_g90)


    open inner class LineLocationBinder {

        open fun location(location: String, view: View) {
            // Matching is exact and case-sensitive; any other string does nothing.
            when(location) {
                "SECTION_STORY_CARD_LINE" -> {
                    view.setBackgroundColor(mLine)
                }
            }
        }
    }

    open inner class BgLocationBinder {

        open fun location(location: String, view: View) {
            when(location) {
                "SECTION_TOP_CATEGORY_MENU_BG", "SECTION_BOTTOM_TAP_BG",
                    "SECTION_TOP_LOGO_BG", "COMMON_BG" -> {
                    view.setBackgroundColor(mBg)
                }
            }
        }
    }

    open inner class ArticleBgBinder {

        open fun location(location: String, view: View) {
            when(location) {
                "ARTICLE_CONTENT_BG", "ARTICLE_TOP_BG", "ARTICLE_TOP_BAR_BG", "ARTICLE_BOTTOM_BG" -> {
                    view.setBackgroundColor(mBg)
                }
            }
        }
    }
}
