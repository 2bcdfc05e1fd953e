/*
 * Adds spacing between items of a RecyclerView grid with a fixed span count. A 16 dp horizontal
 * gap is split across columns, and bottom space is added on every row except the last. The
 * two-argument constructor is the one to use, since getItemOffsets reads mContext and divides by
 * spanCount. Each offset query also attaches a one-shot listener that logs the view's laid-out
 * height.
 */
package app.ui

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import app.util.DebugLog

class GridSpacingDecoration : RecyclerView.ItemDecoration {
    lateinit var mContext: Context
    private var horizontalOffset = 0
    private var verticalOffset = 0
    private var spanCount: Int = 0

    constructor()

    constructor(context: Context, spanCount: Int) : this() {
        this.mContext = context
        this.spanCount = spanCount
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        view.viewTreeObserver.addOnGlobalLayoutListener(LayoutHeightLogger(view))
        horizontalOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, mContext.resources.displayMetrics).toInt()
        verticalOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, mContext.resources.displayMetrics).toInt()
        val adapter = parent.adapter!!
        val itemCount = adapter.itemCount

        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        val row = position / spanCount
        // With 7 items and 3 columns, lastRow is 2, so position 6 gets no bottom space.
        val lastRow = (itemCount - 1) / spanCount

        // Example with a 48 px gap and 3 columns: column 0 gets left 0 / right 32, column 1 gets
        // 16 / 16, and column 2 gets 32 / 0. Each item gives up 32 px, and every inner gap totals
        // 48 px.
        outRect.left = horizontalOffset * column / spanCount
        outRect.right = horizontalOffset - (column + 1) * horizontalOffset / spanCount

        if (row == lastRow) {
            outRect.bottom = 0
        } else {
            outRect.bottom = horizontalOffset
        }
    }

    class LayoutHeightLogger(private val view: View): ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself on its first callback, so each registration logs only
            // once.
            this.view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val height = this.view.height
            DebugLog.debug( "sol" , "sol height : ${this.view.height}")
        }
    }
}
