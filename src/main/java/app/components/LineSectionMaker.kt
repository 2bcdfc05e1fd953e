/*
 * Wraps a section's content between two spacer-and-border rows driven by the node's mobile
 * container fields. make fills a list when the node has children and otherwise inflates an empty
 * layout. buildSectionLayout then stacks the top row, the heading and content, and the bottom row
 * in a vertical layout. The border sides decide which rows draw a line. Padding goes on the side
 * of each row facing the content, and margin goes on the outer side.
 */
package app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.content.ContainerData
import app.content.Children as SectionNode
import app.renderer.SectionChainView
import app.renderer.SectionMaker
import com.pelvimex.android.R

class LineSectionMaker: SectionChainView, SectionMaker {

    constructor(context: Context): super(context) {
        mContext = context
    }

    override var mContext: Context

    /**
     * The row's top and bottom padding come from getPaddingSize applied to the data's spaces. The
     * inner line is shown in lineColor only when haveLine is set; otherwise it is GONE and takes
     * no height.
     */
    fun buildLineView(dto: ContainerData): View {
        val vi =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val topLine = vi.inflate(R.layout.section_default_line, null,true)
        val bottomSpace = topLine.findViewById<View>(R.id.bottom_line)
        topLine.setPadding(0,getPaddingSize(dto.topSpace),0,getPaddingSize(dto.bottomSpace))
        if (dto.haveLine){
            bottomSpace.visibility = View.VISIBLE
            bottomSpace.setBackgroundColor(getColorResource(dto.lineColor))
        } else {
            bottomSpace.visibility = View.GONE
        }

        return topLine
    }

    fun addContentWithHeading( section: SectionNode,
                               child: View,
                               targetView: LinearLayout) {
        //Heading
        setHeadingTitle(section,targetView)
        targetView.addView(child)
    }

    fun buildSectionLayout(section: SectionNode, view :View): LinearLayout {
        val sectionData = section.customFields
        var sectionLayout= LinearLayout(mContext)
        sectionLayout.orientation = LinearLayout.VERTICAL

        // lineWithinData describes the row above the content, and lineOutData the row below it.
        var lineWithinData = ContainerData()
        var lineOutData = ContainerData()

        if (!sectionData.containerBorderSidesMobile.isNullOrBlank()) {
            // "all" and "vertical" draw both lines, "top" draws only the upper one and "bottom"
            // only the lower one. Any other value draws none.
            when (sectionData.containerBorderSidesMobile) {
                "all" -> {
                    lineWithinData.haveLine = true
                    lineOutData.haveLine = true
                }
                "vertical" -> {
                    lineWithinData.haveLine = true
                    lineOutData.haveLine = true
                }
                "top" -> {
                    lineWithinData.haveLine = true
                }
                "bottom" -> {
                    lineOutData.haveLine = true
                }
            }
        }
        // The colour is set on both rows even when no line is drawn; buildLineView does not use it
        // in that case.
        lineWithinData.lineColor = sectionData.containerBorderColorMobile
        lineOutData.lineColor = sectionData.containerBorderColorMobile

        val lineSize = sectionData.containerMarginSizeMobile
        val paddingSize = sectionData.containerPaddingSizeMobile
        //padding
        if (!sectionData.containerPaddingPositionMobile.isNullOrBlank()) {
            // Padding lands on the side facing the content: the bottom of the upper row and the
            // top of the lower row.
            when (sectionData.containerPaddingPositionMobile) {
                "all" -> {
                    lineWithinData.bottomSpace = paddingSize
                    lineOutData.topSpace = paddingSize
                }
                "vertical" -> {
                    lineWithinData.bottomSpace = paddingSize
                    lineOutData.topSpace = paddingSize
                }
                "top" -> {
                    lineWithinData.bottomSpace = paddingSize
                }
                "bottom" -> {
                    lineOutData.topSpace = paddingSize
                }
            }
        }


        if (!sectionData.containerMarginPositionMobile.isNullOrBlank()) {
            // Margin lands on the outer side, and only "top" and "bottom" are recognised. For
            // example, sides "top", padding "all" and margin "bottom" give an upper row with a
            // line and inner padding. The lower row then has no line, inner padding on top and the
            // margin below.
            when (sectionData.containerMarginPositionMobile) {
                "top" -> {
                    lineWithinData.topSpace = lineSize
                }
                "bottom" -> {
                    lineOutData.bottomSpace = lineSize
                }
            }
        }
        // build line
        val topLine = buildLineView(lineWithinData)
        // The order of the addView calls fixes the vertical stacking: top row, heading, content,
        // bottom row.
        sectionLayout.addView(topLine)

        addContentWithHeading(section,view,sectionLayout)

        val bottomLine = buildLineView(lineOutData)
        sectionLayout.addView(bottomLine)

        return sectionLayout

    }


    override fun make(children: SectionNode): View {
        val row : View
        // A node with no children still gets the border rows, wrapped around the empty layout.
        if (!children.children.isNullOrEmpty()) {
            row = LayoutInflater.from(mContext).inflate(R.layout.list_in_list, null, false)
            setList(row, children)
        } else {
            row = LayoutInflater.from(mContext).inflate(R.layout.section_empty, null, false)
        }
        return makeViewAndListener(children, row)
    }

    override fun makeViewAndListener(children: SectionNode, view: View): View {
        return buildSectionLayout(children, view)
    }



    companion object{
        @JvmField
        public val TAG = LineSectionMaker::class.java.getSimpleName()
    }

}
