/*
 * Builds the view for a list section by inflating one of two layouts. When the node has at least
 * one child, it inflates the nested-list layout and passes it, together with the node, to the
 * inherited setList to fill. Otherwise it inflates the empty-section layout.
 */
package app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.content.Children as SectionNode
import app.renderer.SectionChainView
import app.renderer.SectionMaker
import com.pelvimex.android.R

class ListSectionBuilder(context: Context) : SectionChainView(context), SectionMaker {

    override var mContext: Context = context

    override fun make(children: SectionNode): View? {

        val layout: View

        // A children list that is present but empty is treated like a missing one and gets the
        // empty layout.
        if (children.children != null && children.children!!.isNotEmpty()) {
            layout = LayoutInflater.from(mContext).inflate(R.layout.list_in_list, null, false)

            setList(layout, children)
        } else {
            layout = LayoutInflater.from(mContext).inflate(R.layout.section_empty, null, false)
        }

        return this.makeViewAndListener(children, layout)
    }

    /**
     * Adds no listeners, so both paths return exactly the layout that make inflated.
     */
    override fun makeViewAndListener(children: SectionNode, layout: View): View? {
        return layout
    }

    companion object {
        val TAG = ListSectionBuilder::class.java.simpleName
    }
}
