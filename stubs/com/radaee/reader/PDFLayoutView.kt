// Stand-in for the Radaee PDF SDK's PDFLayoutView: holds the opened document and its zoom and
// scroll position; renders no page content (an open document shows as a white page).
package com.radaee.reader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.radaee.pdf.Document

class PDFLayoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** A point on a page, in page coordinates at zoom 1. */
    class PDFPos(val pageno: Int, val x: Float, val y: Float)

    interface PDFLayoutListener

    private var document: Document? = null
    private var zoom = 1f
    private var scrollX0 = 0f
    private var scrollY0 = 0f

    /** Whether a fling may turn the page: only when the page is not zoomed in. */
    @JvmField
    var flingStatus = true

    fun PDFOpen(doc: Document?, listener: PDFLayoutListener?) {
        // The listener is dropped; the library reports page changes and taps through it.
        document = doc
        PDFSetZoom(0, 0, null, 1f)
    }

    fun PDFIsOpen() = document?.IsOpened() == true

    fun PDFClose() {
        document = null
        invalidate()
    }

    fun PDFGetZoom() = zoom

    fun PDFGetX() = scrollX0

    fun PDFGetY() = scrollY0

    /**
     * Always page 0 here, where the library returns the page under the point.
     */
    fun PDFGetPos(x: Int, y: Int) = PDFPos(0, (x + scrollX0) / zoom, (y + scrollY0) / zoom)

    /** Zooms to [zoom], keeping page point [pos] under view point ([x], [y]). */
    fun PDFSetZoom(x: Int, y: Int, pos: PDFPos?, zoom: Float) {
        this.zoom = zoom
        scrollX0 = if (pos == null || zoom <= 1f) 0f else maxOf(0f, pos.x * zoom - x)
        scrollY0 = if (pos == null || zoom <= 1f) 0f else maxOf(0f, pos.y * zoom - y)
        flingStatus = zoom <= 1f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (PDFIsOpen()) canvas.drawColor(Color.WHITE)
    }
}
