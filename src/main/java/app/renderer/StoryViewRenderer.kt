/*
 * Chooses which layout renders a story item. resolveLayoutKey reads the item's type and the shared
 * CApplication.currentChildren parent to pick a key. setStory then builds the view for that key
 * with ArticleHeaderLayout, SliderImageLayout, ArticleCardView or an empty section. The slider
 * list and slick mode must be set on the renderer beforehand, since each slider layout is built
 * with them.
 */
package app.renderer

import android.content.Context
import android.view.View
import app.components.EmptySectionMaker
import app.content.Children as SectionNode
import com.pelvimex.android.CApplication
import unnamed.ArticleHeaderLayout
import unnamed.SliderImageLayout

open class StoryViewRenderer(var mContext: Context) {
    private var sliderSlickList = mutableMapOf<Int, MutableMap<String, String>>()
    private var slickMode: Int = 0


    /**
     * Returns "DEFAULT" whenever currentChildrenInit is false. The row-chain test comes first, so
     * a story-card inside a "6-6" or "4-4-4" row chain gets ROWCHAIN_TWO even if its type also
     * contains slider-slick.
     */
    private fun resolveLayoutKey(children: SectionNode): String {
        if (CApplication.currentChildrenInit) {
            //로우체인 존재 && (아이템 섹션과 스토리카드) && (기사 영역이 6-6 또는 4-4-4)
            if (CApplication.currentChildren.type == "row-chain"
                && (children.type.contains("story-feed") || children.type.contains("story-card"))
                && (CApplication.currentChildren.customFields.rowColsMobile == "6-6"
                        || CApplication.currentChildren.customFields.rowColsMobile == "4-4-4")
            ) {
                return "ROWCHAIN_TWO"
            }

            if (children.type.contains("slider-slick")) {
                return "SLIDER_SLICK"
            }

            if (children.type.contains("carousel-slick-chain")) {
                return  "CAROUSEL_SLICK_CHAIN"
            }
            return "DEFAULT"
        } else return "DEFAULT"

    }

    fun setSliderSlickList(slideIndex: MutableMap<Int, MutableMap<String, String>>) {
        // Stores the caller's map reference itself, so later changes made by the caller reach any
        // slider built afterwards.
        sliderSlickList = slideIndex
    }

    fun setStory(
        children: SectionNode,
        storyGroup: View,
        cardIndex: Int,
    ): View {
        return when {
            resolveLayoutKey(children) == "ROWCHAIN_TWO" -> {
                ArticleHeaderLayout(mContext).start(children, storyGroup, cardIndex)
            }

            resolveLayoutKey(children) == "SLIDER_SLICK" -> {
                SliderImageLayout(mContext).let {
                    it.setSliderSlickList(sliderSlickList)
                    it.start(children, storyGroup, cardIndex, slickMode)!!
                }
            }

            resolveLayoutKey(children) == "CAROUSEL_SLICK_CHAIN" -> {
                // Renders only the child at cardIndex, passed as card 0; an index past the end
                // gives an empty section.
                if (children.children.isNotEmpty() && children.children.size > cardIndex)
                {
                    ArticleCardView(mContext).start(storyGroup, children.children[cardIndex], 0)
                }else{
                    EmptySectionMaker(mContext).make(children)
                }

            }

            else -> {
                ArticleCardView(mContext).start(storyGroup, children, cardIndex)
            }
        }
    }

    fun setSlickMode(value: Int) {
        slickMode = value
    }

    companion object {
        private val logTag = StoryViewRenderer::class.java.simpleName
    }
}
