/*
 * Builds the view for one content node by handing it to a new ViewFactory made from the stored
 * context; the secondary constructor also records a section index.
 */
package app.renderer

import android.content.Context
import android.view.View
import app.content.Children as SectionNode

class ChildViewFactory(var mContext: Context) {

  companion object {
    private val TAG = ChildViewFactory::class.java.simpleName
  }

  var mSectionIdx = 0

  constructor(context: Context, sectionIdx: Int) : this(context) {
    mSectionIdx = sectionIdx
  }

  // Builds the view for the given node.
  fun start(children: SectionNode): View {
    val view: View = ViewFactory(mContext).getView(children)
    return view
  }
}
