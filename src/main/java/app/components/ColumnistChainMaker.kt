/*
 * Splits a section node's children into pages of eight and shows each page as a list inside a
 * horizontally paged ViewPager with a clickable page indicator. makeViewAndListener first calls
 * splitIntoPages, which stores the page map on the node's columnistLayerList. The pager adapter
 * reads that map for its page count, so the split must happen before the adapter is attached. Each
 * page is built only when the pager asks for it, by ListInListInflater, which writes the page
 * number onto the same shared node before filling the list.
 */
package app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import app.content.Children as SectionNode
import app.pager.ScaledViewPager
import app.renderer.SectionChainView
import app.renderer.SectionMaker
import com.pelvimex.android.R
import com.rd.PageIndicatorView
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * 컬럼니스트 목록을 페이지 단위로 나누어 ViewPager에 그려주는 클래스
 * see [SectionChainView]
 */
class ColumnistChainMaker : SectionChainView, SectionMaker {

    override var mContext: Context

    constructor(context: Context) : super(context) {
        mContext = context
    }

    // 자식 목록을 8개씩 나누어 페이지 번호별로 columnistLayerList에 담는다
    fun splitIntoPages(parent: SectionNode) {
        // Insertion order keeps the page keys ascending from 0, matching the adapter positions.
        val posListMap = LinkedHashMap<Int, List<SectionNode>>()
        val tempChildren = ArrayList<SectionNode>()
        var idx = -1
        var page = 0
        var nowpage = 1
        for (section in parent.children) {
            idx++
            tempChildren.add(section)

            // A page closes after every eighth child or at the last child. With 19 children, pages
            // 0, 1 and 2 hold indices 0–7, 8–15 and 16–18. With no children the map stays empty
            // and the pager shows no pages.
            if (idx == (nowpage * 8 - 1) || idx == parent.children.size - 1) {
                // Copied so that clearing tempChildren afterwards does not empty the stored page.
                posListMap[page] = ArrayList(tempChildren)
                tempChildren.clear()
                nowpage++
                page++
            }
        }
        parent.columnistLayerList = posListMap
    }

    override fun make(children: SectionNode): View {
        return makeViewAndListener(children, View(mContext))
    }

    override fun makeViewAndListener(children: SectionNode, view: View): View {
        val layout = LinearLayout(mContext)
        layout.orientation = LinearLayout.VERTICAL
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mLayout = mInflater.inflate(R.layout.type_columnist_chain, layout, false) as ViewGroup
        // Must run before the adapter is created, because getCount reads the map this fills.
        splitIntoPages(children)
        mViewPager = mLayout.findViewById<ScaledViewPager>(R.id.vp_default_viewpager)
        // Keeps up to four pages on each side of the current one alive instead of rebuilding them
        // on every swipe.
        mViewPager.offscreenPageLimit = 4
        val mViewPagerAdapter = ColumnistPagerAdapter(
            mContext,
            children
        )
        mViewPager.adapter = mViewPagerAdapter
        val page_indicator = mLayout.findViewById<PageIndicatorView>(R.id.page_indicator_view)
        page_indicator.setViewPager(mViewPager)
        // Tapping an indicator dot scrolls smoothly to that page.
        page_indicator.setClickListener { pos -> mViewPager.setCurrentItem(pos, true) }
        layout.addView(mLayout)
        return layout
    }

    /**
     * 페이지에 해당하는 List 뷰를 생성하는 어댑터
     */
    inner class ColumnistPagerAdapter constructor(
        val context: Context,
        children: SectionNode
    ) :
        PagerAdapter() {
        var mChildren: SectionNode = children

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page: View = createPageView(position)
            container.addView(page)
            return page
        }

        fun createPageView(pageno: Int): View {
            return ListInListInflater(mContext).start(mChildren, pageno)
        }

        override fun getCount(): Int {
            // Equals the number of entries that splitIntoPages produced.
            return mChildren.columnistLayerList.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view === `object`
        }

    }

    inner class ListInListInflater(val mContext: Context) {
        fun start(children: SectionNode, position: Int): View {
            val row = LayoutInflater.from(mContext).inflate(R.layout.list_in_list, null, false)
            val margin = mContext.resources.getDimensionPixelSize(R.dimen.default_margin)
            row.setPadding(margin, 0, margin, 0)
            // The node is shared by all pages, so this records the number of the most recently
            // built page just before setList fills the row.
            children.columnistPosition = position
            setList(row, children)
            return row
        }
    }

    companion object {
        @JvmField
        val TAG = ColumnistChainMaker::class.java.simpleName
    }
}
