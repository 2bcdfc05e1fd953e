/*
 * Produces a placeholder row for sections that should render nothing: the empty layout is inflated
 * and then hidden.
 */
package app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.content.Children as SectionNode
import app.renderer.SectionMaker
import com.pelvimex.android.R

class EmptySectionMaker : SectionMaker {

    constructor(context: Context) {
        mContext = context
    }
    var mContext: Context

    override fun make(children: SectionNode): View {
        val row = LayoutInflater.from(mContext).inflate(R.layout.section_empty, null, false)
        return makeViewAndListener(children, row)
    }

    override fun makeViewAndListener(children: SectionNode, view: View): View {
        // GONE rather than INVISIBLE, so the row takes no space in its parent.
        view.setVisibility(View.GONE)
        return view
    }

    companion object{
        @JvmField
        public val TAG = EmptySectionMaker::class.java.getSimpleName()
    }
}
