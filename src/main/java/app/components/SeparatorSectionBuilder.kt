/*
 * Inflates the separator layout and styles it from the node's custom fields. Nothing is changed
 * unless separatorTypeMobile is set. For type "hr", the line view is shown and, when hrColor is
 * non-empty, recoloured through the inherited getColorResource. For any set type, the container
 * gets top and bottom padding converted by getPaddingSize.
 */
package app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.content.Children as SectionNode
import app.renderer.SectionBaseView
import app.renderer.SectionMaker
import com.pelvimex.android.R

class SeparatorSectionBuilder(context: Context) : SectionBaseView(context), SectionMaker {

    override var mContext: Context = context

    override fun make(children: SectionNode): View? {
        val layout =
            LayoutInflater.from(this.mContext).inflate(R.layout.section_separator, null, false)

        return this.makeViewAndListener(children, layout)
    }

    override fun makeViewAndListener(children: SectionNode, layout: View): View? {
        val container = layout.findViewById<LinearLayout>(R.id.separator_container)
        val line = layout.findViewById<View>(R.id.line)

        // The node must carry customFields, because the !! throws otherwise. With a null separator
        // type, the layout is returned as inflated.
        if(children.customFields!!.separatorTypeMobile != null) {
            if(children.customFields!!.separatorTypeMobile == "hr") {
                line.visibility = View.VISIBLE

                // An empty hrColor is skipped, so the line keeps the colour from the layout.
                if(children.customFields!!.hrColor != null && !children.customFields!!.hrColor.isNullOrEmpty()) {
                    line.setBackgroundColor(getColorResource(children.customFields!!.hrColor))
                }
            }

            // This runs for every non-null type, not just "hr". Left and right padding stay 0.
            container.setPadding(0,
                getPaddingSize(children.customFields!!.separatorTopPaddingMobile),
                0,
                getPaddingSize(children.customFields!!.separatorBottomPaddingMobile))
        }
        return layout
    }

    companion object {
        val TAG = SeparatorSectionBuilder::class.java.simpleName
    }
}
