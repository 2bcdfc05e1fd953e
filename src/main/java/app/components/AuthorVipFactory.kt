/*
 * Renders an author card from a section node: an inflated layout showing the profile image, loaded
 * with Picasso, and the author's name. Tapping the image opens the author's page in
 * CommonWebActivity. make inflates the layout and delegates to makeViewAndListener, which fills
 * whatever view it is given, so an existing view can be bound again.
 */
package app.components

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.content.Children as SectionNode
import app.renderer.SectionMaker
import app.util.AppUrls as ChosunUrls
import com.pelvimex.android.R
import com.pelvimex.android.view.CommonWebActivity
import com.squareup.picasso.Picasso

class AuthorVipFactory(var mContext: Context) : SectionMaker {
    override fun make(children: SectionNode): View {
        val convertView = LayoutInflater.from(mContext).inflate(R.layout.author_vip_item, null, false)!!
        return makeViewAndListener(children, convertView)
    }

    override fun makeViewAndListener(children: SectionNode, convertView: View) : View {
        val profileImage : ImageView = convertView.findViewById(R.id.vip_img)
        // An empty image field is passed to Picasso as null rather than as an empty string.
        Picasso.get().load(if (children.customFields.image.isNullOrEmpty()) null else children.customFields.image).into(profileImage)
        profileImage.setOnClickListener { openAuthorPage(children, it) }
        val vipName : TextView = convertView.findViewById(R.id.vip_name)
        vipName.text = children.customFields.text
        return convertView
    }

    fun openAuthorPage(children: SectionNode, view: View) {
        val intent = Intent(mContext, CommonWebActivity::class.java)
        val chosunDomain = ChosunUrls.CHOSUN_DOMAIN
        // For authorId "abc" this builds the domain constant followed by
        // "people/abc/?outputType=native".
        val commonUrl = chosunDomain + "people/" + children.customFields.authorId  + "/?outputType=native"
        // CLEAR_TOP finishes any activities above an existing CommonWebActivity in the task
        // instead of stacking another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("COMMON_NAME", "기자페이지")
        intent.putExtra("COMMON_URL", commonUrl)
        mContext.startActivity(intent)
    }
    companion object {
        private val logTag = AuthorVipFactory::class.java.simpleName
    }
}
