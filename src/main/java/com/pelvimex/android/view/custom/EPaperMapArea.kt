/*
 * Highlights one article's area on a scaled page and positions a title marker button over it.
 * initialAreaMap must run first: it scales each key's raw rects into a fill Path (indexMap), a
 * list of base rects (indexRectMap) and a parallel list of rect copies (indexRectDrawMap). showMap
 * then picks the key, title, marker point and scroll offset and invalidates, and onDraw fills that
 * key's area, shifted up by the scroll when it is positive, and places the marker. dismiss clears
 * the selection, and in landscape no marker is used and showMap does nothing.
 */
package com.pelvimex.android.view.custom

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Path.Direction
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import app.util.DebugLog
import app.util.CommonUtils as DeviceUtils
import com.pelvimex.android.R
import java.util.Hashtable

class EPaperMapArea : View {
    private val tag = EPaperMapArea::class.java.simpleName
    private var articleMapInfo: Hashtable<String, ArrayList<Rect>>? = null
    private var scaleX = 0f
    private var scaleY = 0f
    internal var width = 0
    var mContext: Context? = null
    private var scrollY:Int = 0

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
    }

    internal var paint: Paint? = Paint()
    private var areaId: String? = null //그리기 대상 인덱스
    private var mainTitle: String? = null
    private var leftMargin = 0 //보여질 x좌표
    private var pointY = 0 //보여질 y좌표
    private var markerButton: Button? = null
    //그리기 대상 기사
    var indexMap = HashMap<String, Path>()
    //시작 인덱스 별로 각 기사의 맵정보
    var indexRectMap = Hashtable<String, ArrayList<Rect>>()
    var indexRectDrawMap = Hashtable<String, ArrayList<Rect>>()
    /**
     * Largest left margin for the marker, so that a tooltip of pdf_tooltip_maxwidth still fits on
     * screen.
     */
    private var maxLeft: Int = 0

    /**
     * Clears the selection so the next onDraw draws no highlight and hides the marker; it does not
     * invalidate, so that draw waits for the next invalidate.
     */
    fun dismiss() {
        areaId = null
        mainTitle = null
        leftMargin = 0
        pointY = 0
        scrollY = 0
    }

    /**
     * indexMap is not reset here, unlike the two rect maps, so paths for keys from an earlier call
     * stay unless the same key is written again.
     */
    fun initialAreaMap(articleMapInfoDic: Hashtable<String, ArrayList<Rect>>, scX: Float, scY: Float, w: Int, markerBtn: Button, startX: Int) {
        val strs = articleMapInfoDic.keys()
        val screenW = DeviceUtils.getWidthScreen(mContext!!)
        maxLeft = screenW - mContext?.resources!!.getDimensionPixelSize(R.dimen.pdf_tooltip_maxwidth)
        articleMapInfo = articleMapInfoDic
        scaleX = scX
        scaleY = scY
        width = w
        markerButton = markerBtn
        indexRectMap = Hashtable<String, ArrayList<Rect>>()
        indexRectDrawMap = Hashtable<String, ArrayList<Rect>>()
        // In landscape the marker is dropped, matching showMap's early return in that orientation.
        if (Configuration.ORIENTATION_LANDSCAPE == context.resources.configuration.orientation) {
            markerButton = null
        }
        DebugLog.d(tag, "1377 startX : $startX")
        for (s in strs) {
            val path = Path()
            val rects = articleMapInfoDic[s]
            val len = rects!!.size
            for (index in 0 until len) {
                val rect = rects[index]
                // Scaled page coordinates shifted right by startX, for example left 100, scaleX
                // 0.5 and startX 40 give 90, and top 200 with scaleY 0.5 gives 100.
                val svgRect = Rect(Math.round(rect.left * scaleX + startX),
                        Math.round(rect.top * scaleY),
                        Math.round(rect.right * scaleX + startX),
                        Math.round(rect.bottom * scaleY))
                // A separate object with the same values, so onDraw can overwrite its top and
                // bottom while svgRect keeps the unshifted base.
                val drawRect = Rect(
                    Math.round(rect.left * scaleX + startX),
                    Math.round(rect.top * scaleY),
                    Math.round(rect.right * scaleX + startX),
                    Math.round(rect.bottom * scaleY)
                )
                // The first rect of a key creates both lists and later rects append, keeping the
                // two lists index-aligned.
                if (indexRectMap.containsKey(s)) { //키로 검색
                    indexRectMap[s]?.add(svgRect)
                    indexRectDrawMap[s]?.add(drawRect)
                } else { //추가
                    val sRects = ArrayList<Rect>()
                    sRects.add(svgRect)
                    indexRectMap[s] = sRects
                    val dRects = ArrayList<Rect>()
                    dRects.add(drawRect)
                    indexRectDrawMap[s] = dRects
                }
                // This path holds the unshifted rects and is drawn only when scrollY is 0 or less.
                path.addRect(RectF(svgRect), Direction.CW)
            }
            indexMap[s] = path
        }
    }

    override fun onDraw(canvas: Canvas?) {
        try {
            println("9110 onDraw")
            if (canvas == null) {
                return
            }
            var s = "9110 onDraw id : " + areaId
            println(s)
            s = "9110 onDraw mainTitle : " + mainTitle
            println(s)
            // Both id and title must be non-empty, otherwise only the marker is hidden.
            if (areaId != null && mainTitle != null && areaId!!.isNotEmpty() && mainTitle!!.isNotEmpty()) {
                // Alpha 25 of 255 gives a faint translucent fill.
                paint!!.setARGB(25, 62, 107, 212)
                val path = indexMap[areaId!!]
                if (path != null) {
                    //페이지 스크롤 중일 경우 스크롤만큼 올려서 그린다
                    if (scrollY > 0) {
                        // Each draw rect is recomputed from its base rect rather than from its
                        // last value, so shifts never add up across draws: base top 100 with
                        // scrollY 30 gives 70. Left and right are left unchanged.
                        val rects = indexRectMap[areaId!!]
                        val drawRects = indexRectDrawMap[areaId!!]
                        val tempPath = Path()

                        if (rects != null) {
                            val size = rects.size
                            for (index in 0 until size) {
                                val rect = drawRects?.get(index)
                                if (rect != null) {
                                    rect.top = rects[index].top - scrollY
                                    rect.bottom = rects[index].bottom - scrollY
                                }

                                //해당 좌표의 사이즈 만큼 반복
                                tempPath.addRect(RectF(rect), Direction.CW)
                            }
                            canvas.drawPath(tempPath, paint!!)
                        }

                    } else {
                        canvas.drawPath(path, paint!!)
                    }

                }

                // Hidden first and shown again below only when the title is non-empty.
                markerButton?.visibility = View.INVISIBLE
                if (markerButton != null) {
                    val markerButtonParams = markerButton!!.layoutParams
                    // Copies the button's current params so only the two margins change.
                    val metrics = ViewGroup.MarginLayoutParams(markerButtonParams)
                    metrics.leftMargin = leftMargin
                    DebugLog.e("markerLog", "pointY $pointY / scrollY $scrollY")
                    // The margin follows the scroll; pointY 300 and scrollY 500 give -200, above the view.
                    metrics.topMargin = pointY - scrollY
                    if (mainTitle!!.isNotEmpty()) {
                        // The margins are applied as RelativeLayout params.
                        markerButton!!.layoutParams = RelativeLayout.LayoutParams(metrics)
                        // HTML in the title is rendered to plain text for the button label.
                        markerButton!!.text = HtmlCompat.fromHtml(mainTitle!!, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() //메인 타이틀 표시
                        markerButton!!.typeface = ResourcesCompat.getFont(mContext!!, R.font.notosans_kr_regular)
                        markerButton!!.visibility = View.VISIBLE
                    } else {
                        markerButton!!.visibility = View.INVISIBLE
                    }
                }
            } else {
                markerButton?.visibility = View.INVISIBLE
            }
            this.isFocusable = true
        } catch (e: Exception) {
            val s = "error:$e"
            println(s)
        }

    }

    /**
     * In landscape nothing changes and no redraw is asked for.
     */
    fun showMap(id: String,  mainTitle: String, pointX: Int, pointY: Int,  scrollY:Int = 0) {
        println("9110 showMap")
        if (Configuration.ORIENTATION_LANDSCAPE == context.resources.configuration.orientation) {
            return
        }
        areaId = id
        var s = "9110 showMap id : " + areaId
        println(s)
        this.mainTitle = mainTitle
        // For example pointX 900 with maxLeft 700 gives a margin of 700 minus 10dp in pixels;
        // otherwise the margin sits 10dp left of pointX.
        if (pointX > maxLeft) {
            leftMargin = maxLeft - DeviceUtils.getDpToPix(mContext as Context, 10.0)
        } else {
            leftMargin = pointX - DeviceUtils.getDpToPix(mContext as Context, 10.0)
        }
        // The default 0 draws the unshifted path.
        this.scrollY = scrollY
        // Lifted 100dp so the marker sits above the given point before scroll is subtracted in
        // onDraw.
        this.pointY = pointY - DeviceUtils.getDpToPix(mContext as Context, 100.0)
        s = "9110 showMap pointX : " + pointX
        println(s)
        s = "9110 showMap pointY : " + pointY
        println(s)
        // Schedules onDraw, which draws the highlight and places the marker from the values set
        // here.
        this.invalidate()
    }
}
