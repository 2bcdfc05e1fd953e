/*
 * Adds default_margin below each RecyclerView item except the last, so the list ends with no
 * trailing gap.
 */
package app.ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelvimex.android.R

class ItemBottomMarginDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildLayoutPosition(view)
        val itemCount = parent.adapter?.itemCount
        /*마지막 아이템에서 bottom margin 제거*/
        if (itemCount == null || position != itemCount - 1) {
            outRect.bottom = view.context.resources.getDimensionPixelSize(R.dimen.default_margin)
        }
    }
}
