/*
 * Picks a layout for a section node and hands it to StoryViewRenderer to fill in. Nodes with
 * children get a nested list layout. Other nodes get a wide-image or thumbnail layout, chosen by
 * the mobile column count.
 */
package app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.content.Children as SectionNode
import app.renderer.SectionMaker
import app.renderer.StoryViewRenderer
import com.pelvimex.android.R

class ItemViewFactory(var mContext: Context) : SectionMaker {

    companion object {
        val TAG = ItemViewFactory::class.java.simpleName
    }

    override fun make(children: SectionNode): View {
        val view = when {
            children.children?.isNotEmpty() ?: false -> {
                LayoutInflater.from(mContext).inflate(R.layout.list_in_list, null, false)
            }
            else -> {
                // A column count above 4 selects the wide image. For example, "6" gives
                // type_wide_image, while "4" or an empty value gives type_thumbnail.
                if (!children.customFields!!.artColumnsMobile.isNullOrEmpty() && children.customFields!!.artColumnsMobile!!.toInt() > 4) LayoutInflater.from(mContext).inflate(R.layout.type_wide_image, null, false) else LayoutInflater.from(mContext).inflate(R.layout.type_thumbnail, null, false)
            }
        }
        return this.makeViewAndListener(children, view)
    }

    override fun makeViewAndListener(children: SectionNode, view: View): View {
        return StoryViewRenderer(mContext).setStory(children, view, 0)
    }
}
