/*
 * Turns a section node into its view by dispatching on the node's type string to one maker per
 * section kind. Each call also shifts the shared CApplication.childrenType into
 * beforeChildrenType, which keeps one step of history across calls. Because of that, the order in
 * which nodes are passed decides when the Google ad helper runs.
 */
package app.renderer

import android.content.Context
import android.view.View
import app.components.AuthorVipFactory
import app.components.ColumnistChainMaker
import app.components.ColumnistView
import app.components.EmptySectionMaker
import app.components.HeadingTitleMaker
import app.components.ItemViewFactory
import app.components.LineSectionMaker
import app.components.ListSectionBuilder
import app.components.AdBannerFactory
import app.components.SeparatorSectionBuilder
import app.components.SlickSliderView
import app.components.SliderSlickView
import app.components.StockWebView
import app.components.StoryFeedItemView
import app.components.TickerWebView
import app.components.VideoPlayerFactory
import app.components.WebSectionBuilder
import app.content.Children as SectionNode
import app.util.DebugLog
import com.pelvimex.android.CApplication

class ViewFactory(private val mContext: Context) {
    fun getView(children: SectionNode): View {
        val type = children.type
        // The previous type has to be saved before the current one overwrites it.
        CApplication.beforeChildrenType = CApplication.childrenType
        CApplication.childrenType = children.type
        // The helper runs on the call after an "arc-ad" node, before the current view is built;
        // the ad node's own call does not trigger it.
        CApplication.beforeChildrenType?.let {
            if (it.contains("arc-ad")) {
                GoogleAdHelper(mContext).setGoogleAd()
            }
        }


        DebugLog.debug(logTag, "sol type >> $type")


        val view =
            when {
                // Branches are tested top to bottom by substring, so the first match wins. For
                // example, a type containing both "row-chain" and "story-card" goes to
                // ListSectionBuilder, and reordering the branches changes which maker handles such
                // mixed types.
                type.contains("slider-slick") -> {
                    SlickSliderView(mContext).make(children)
                }

                type.contains("flex-chain") -> {
                    LineSectionMaker(mContext).make(children)
                }

                type.contains("row-chain") -> {
                    ListSectionBuilder(mContext).make(children)
                }

                type.contains("columnist-chain") -> {
                    ColumnistChainMaker(mContext).make(children)
                }

                type.contains("story-card") -> {
                    ItemViewFactory(mContext).make(children)
                }

                type.contains("columnist-card") -> {
                    ColumnistView(mContext).make(children)
                }

                type.contains("author-vip") -> {
                    AuthorVipFactory(mContext).make(children)
                }

                type.contains("video-player") -> {
                    VideoPlayerFactory(mContext).make(children)
                }

                type.contains("raw-html") -> {
                    WebSectionBuilder(mContext).make(children)
                }

                // This is an exact match, unlike most branches; "global/stock" below is exact too,
                // so each stock type reaches only its own maker.
                type == "global/stock-slide" -> {
                    TickerWebView(mContext).make(children)
                }

                type.contains("heading-title") -> {
                    HeadingTitleMaker(mContext).make(children)
                }

                type.contains("separator") -> {
                    SeparatorSectionBuilder(mContext).make(children)
                }

                type.contains("story-feed") -> {
                    StoryFeedItemView(mContext).make(children)
                }

                type.contains("arc-ad") -> {
                    // The ad maker receives only the slot field, not the whole node.
                    AdBannerFactory(mContext).make(children.customFields.slot)
                }

                type == "global/stock" -> {
                    StockWebView(mContext).make(children)
                }

                type.contains("carousel-slick-chain") -> {
                    SliderSlickView(mContext).make(children)
                }

                else -> {
                    // Any type that matches no branch gets an empty section.
                    EmptySectionMaker(mContext).make(children)
                }
            }

        // A null from any maker throws NullPointerException here.
        return view!!
    }

    fun getMContext(): Context {
        return mContext
    }

    companion object {
        private val logTag = ViewFactory::class.java.simpleName
    }

}
