/*
 * Paints a horizontal line below every visible RecyclerView child in dividerColor, dividerHeight
 * pixels thick. The line is inset by dividerInset from both padded edges. No item offset is
 * reserved, so the line draws on top of whatever lies under each child.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import android.graphics.Color

class DividerItemDecoration(
        val dividerHeight:Float = 1.0f,
        val dividerInset:Float = 0.0f,
        @ColorInt val dividerColor:Int = Color.LTGRAY
) : RecyclerView.ItemDecoration() {
    private val paint = Paint()

    init {
        paint.color = dividerColor
    }
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingStart + dividerInset
        val right = parent.width - parent.paddingEnd - dividerInset

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams

            val top = child.bottom + params.bottomMargin
            val bottom = top + dividerHeight
            canvas.drawRect(left, top.toFloat(), right, bottom.toFloat(), paint)
        }
    }
}
