/*
 * Builds a tappable columnist item from a section node: it inflates the columnist layout, then
 * makeViewAndListener fills in the image and the name text and attaches a click handler. The image
 * loads through Glide and falls back to a default drawable on error. On tap, a non-blank bio page
 * path becomes an absolute URL. It goes to the common web screen when the path contains "/people/"
 * and to the search screen otherwise, and a GA4 click event is sent before the activity starts.
 */
package app.components

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.analytics.GA4Manager
import app.content.Children as SectionNode
import app.renderer.SectionBaseView
import app.renderer.SectionMaker
import app.util.AppUrls as ChosunUrls
import com.bumptech.glide.Glide
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.CommonWebActivity
import com.pelvimex.android.view.SearchActivity

class ColumnistView(context: Context) : SectionBaseView(context), SectionMaker {
    override var mContext: Context = context

    override fun make(children: SectionNode): View {
        val mInflater = LayoutInflater.from(mContext)
        // With a null root, the item has no parent here, so the caller must attach the returned
        // view itself.
        val view = mInflater.inflate(R.layout.columnist_item, null, false)
        return makeViewAndListener(children, view)
    }

    companion object {
        val TAG: String = ColumnistView::class.java.simpleName
    }

    override fun makeViewAndListener(children: SectionNode, view: View): View {

        val img: ImageView = view.findViewById(R.id.img)
        val name: TextView = view.findViewById(R.id.name)

        // When no image URL is present, the ImageView keeps whatever the layout defines.
        if (children.customFields.columnistImg.isNullOrEmpty().not()) {
            Glide.with(mContext).load(children.customFields.columnistImg)
                .error(R.drawable.img_columnist_default)
                .into(img)
        }

        // A null role leaves the layout's own text in place.
        if (children.customFields.authorRole != null) {
            name.text = children.customFields.authorRole
        }

        view.setOnClickListener {
            val link =  children.customFields.bio_page

            if(link != null && !link.isBlank()){
                val sendUrl: String
                val targetIntent =
                    if(children.customFields.bio_page!!.contains("/people/")){
                        val intent = Intent(mContext, CommonWebActivity::class.java)
                        // substring(1) drops the path's first character, the leading slash, so it
                        // joins the domain prefix once; "/people/kim" becomes domain +
                        // "people/kim?outputType=native".
                        sendUrl = ChosunUrls.CHOSUN_DOMAIN + children.customFields.bio_page?.substring(1) + "?outputType=native"
                        intent.putExtra("COMMON_URL", sendUrl)
                        intent
                    }else{
                        val intent = Intent(mContext, SearchActivity::class.java)
                        // This branch appends the flag with '&' rather than '?', so the path is
                        // expected to carry its own query already.
                        sendUrl = ChosunUrls.CHOSUN_DOMAIN + children.customFields.bio_page?.substring(1) + "&outputType=native"
                        intent.putExtra("param_url", sendUrl)
                        intent
                    }

                // The event is sent before the activity starts; pageArea is the node's flexChainId
                // as text.
                GA4Manager(
                    "click_content",
                    CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode,
                    webUrl = sendUrl,
                    pageArea = children.flexChainId.toString()
                ).sendData()

                mContext.startActivity(targetIntent)
            }
        }

        return view
    }

}
