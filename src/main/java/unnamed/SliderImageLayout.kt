package unnamed

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.content.Children as SectionNode
import app.renderer.BaseCardView

/**
 * Card view that binds one slide from mSliderSlickList into the base card's image and headline
 * views.
 */
open class SliderImageLayout(context: Context) : BaseCardView(context) {

    override var mContext: Context = context

    /**
     * Keyed by slide index; each entry's "img" and "headline" strings are read when binding.
     */
    var mSliderSlickList: MutableMap<Int, MutableMap<String, String>> = mutableMapOf()

    /**
     * The base init runs before binding. listWidth becomes bindSliderItem's width, which is used
     * as the key into mSliderSlickList, and size becomes its position.
     */
    open fun start(children: SectionNode, view: View, listWidth: Int, size: Int): View? {
        super.init(view, children)
        return bindSliderItem(children, view, listWidth, size)
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes by the caller show up in the
     * next bind.
     */
    fun setSliderSlickList(list: MutableMap<Int, MutableMap<String, String>>) {
        this.mSliderSlickList = list
    }

    fun bindSliderItem(section: SectionNode, view: View, width: Int, position: Int): View? {
        // 첫 항목이면 체인 헤딩 상태를 읽음
        if (section.mIndex != null && section.mIndex == 0) {
            CApplication.chainHeading
        }

        // 체인 헤딩 플래그 초기화
        CApplication.chainHeading = false

        val artPlacementMobile = customField?.artPlacementMobile
        if (artPlacementMobile != null) {
            currentType = artPlacementMobile
            val artColumnsMobile = customField.artColumnsMobile
            // With 12 columns only "none" and "art-only" change visibility, and "art-only" also
            // hides the headline. Every other placement keeps the default layout.
            if (artColumnsMobile != null && artColumnsMobile.toInt() == 12) {
                if (artPlacementMobile == "none") {
                    imageContainer.visibility = View.GONE
                } else if (artPlacementMobile == "art-only") {
                    contentHeadLine.visibility = View.GONE
                    deckContainer.visibility = View.GONE
                }
            } else {
                currentType = artPlacementMobile
                when (artPlacementMobile) {
                    "art-only" -> {
                        deckContainer.visibility = View.GONE
                    }
                    "none" ->
                        imageContainer.visibility = View.GONE
                    "art-right", "art-right-of-deck", "art-right-of-head" -> {

                        // 이미지를 오른쪽에, 덱을 이미지 왼쪽에 배치
                        val relativeLayoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        // The image is pinned to the right. The deck sits to its left, top-aligned
                        // with it, and LEFT_OF keeps its MATCH_PARENT width from running under the
                        // image.
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        imageContainer.layoutParams = relativeLayoutParams
                        val relativeLayoutParamsText = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        relativeLayoutParamsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        relativeLayoutParamsText.addRule(
                            RelativeLayout.ALIGN_TOP,
                            R.id.image_container
                        )
                        relativeLayoutParamsText.addRule(
                            RelativeLayout.LEFT_OF,
                            R.id.image_container
                        )
                        deckContainer.layoutParams = relativeLayoutParamsText
                    }
                }
            }
        }
        if (borderContent != null && borderContent.visibility == View.VISIBLE) borderContent.visibility =
            View.GONE

        // Assumes keys run from 0 to size - 1. With 3 entries, width 3 is skipped. A gap in the
        // keys yields null, which the next check handles.
        if (mSliderSlickList.isNotEmpty() && mSliderSlickList.size > width) {
            val item = mSliderSlickList[width]
            if (item != null) {
                setSliderImgProperty(
                    section,
                    innerImageContainer,
                    item["img"].toString(),
                    contentImage,
                    imageContainer,
                    position
                )
                if (contentHeadLine != null) {
                    contentHeadLine.ellipsize = TextUtils.TruncateAt.END
                    val artColumnsMobile = customField.artColumnsMobile
                    if (artColumnsMobile != null) {
                        // More than 4 columns gives 2 lines, otherwise 3. For example, 6 columns
                        // gives 2 and 4 gives 3.
                        if (artColumnsMobile.toInt() > 4) contentHeadLine.maxLines = 2 else contentHeadLine.maxLines =
                            3
                    }
                }

                val headLine: CharSequence? =
                    setSlickHeadLineText(
                        customField,
                        item["headline"],
                        position
                    )

                // With no headline text, the image padding is dropped so no empty gap is left.
                if (headLine == null || headLine.isEmpty()) {
                    imageContainer.setPadding(0, 0, 0, 0)
                }
            }
        }

        return view
    }

    companion object {
        private val TAG: String = SliderImageLayout::class.java.simpleName
    }
}
