/*
 * Builds a section heading row whose text and click target come from the node's custom fields. For
 * the title, later fields override earlier ones; for the link, the first non-blank field wins. A
 * link adds a right arrow and a click handler that sends an analytics event before loading the
 * URL. A heading with a blank title is hidden entirely.
 */
package app.components

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.analytics.GA4Manager
import app.content.Children as SectionNode
import app.renderer.SectionBaseView
import app.renderer.SectionMaker
import com.pelvimex.android.CApplication
import com.pelvimex.android.R

/**
 * see [SectionBaseView]
 */
class HeadingTitleMaker : SectionBaseView, SectionMaker {
    override var mContext:Context
    constructor(context: Context) : super(context) {
        mContext = context
        // 16dp converted to pixels for the current screen, for example 32 px at density 2.0. It is
        // used as the heading's left and right padding.
        size16 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F,context.getResources().getDisplayMetrics()).toInt();
    }

    var size16: Int

    override fun make(children: SectionNode): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.type_heading_title, null, false)
        return makeViewAndListener(children, view)
    }

    override fun makeViewAndListener(children: SectionNode, view: View): View {
        val heading_title = view.findViewById<TextView>(R.id.heading_title)
        heading_title.setPadding(size16,0,size16,0);
        val customFields = children.customFields
        var haveUrl = false
        // The order checked is url, then headingURL, then headingURLOverride.
        if (!customFields.url.isNullOrBlank()) haveUrl = true
        else if (!customFields.headingURL.isNullOrBlank()) haveUrl = true
        else if (!customFields.headingURLOverride.isNullOrBlank()) haveUrl = true
        if (!haveUrl) {
            // Clears the arrow so a heading without a link shows no right-hand icon.
            heading_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            heading_title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext,R.drawable.icon_arrow_right) , null);
            view.setOnClickListener {
                // Fields are read again at click time, using the same priority as above.
                val clickFields = children.customFields
                var url: String? = ""
                if (!clickFields.url.isNullOrBlank()) url = clickFields.url
                else if (!clickFields.headingURL.isNullOrBlank()) url = clickFields.headingURL
                else if (!clickFields.headingURLOverride.isNullOrBlank()) url = clickFields.headingURLOverride
                if (!url.isNullOrBlank()) {
                    val mainTab = CApplication.mainTab
                    // The analytics content group comes from the first main tab and the sub-tab at
                    // the current section index.
                    val currentTab = mainTab.tabs[0]
                    val currentSubTab = currentTab.subTabs[CApplication.currentSectionIdx]
                    val ga4Manager = GA4Manager(
                        eventName = "click_content",
                        contentGroup1 = currentSubTab.subCode,
                        webUrl = url,
                        pageArea = mFlexChainId
                    )
                    ga4Manager.sendData()
                    articleURLload(url)
                }
            }
        }
        var title = ""
        if (!customFields.title.isNullOrBlank()) title = customFields.title
        // Later assignments win, so headingTitleOverride beats headingTitle, which beats title.
        if (!customFields.headingTitle.isNullOrBlank()) title = customFields.headingTitle
        if (!customFields.headingTitleOverride.isNullOrBlank()) title = customFields.headingTitleOverride
        if (!title.isBlank()) heading_title.setText(title)
        else view.visibility = View.GONE
        return view
    }



    companion object{
        @JvmField
        public val TAG = HeadingTitleMaker::class.java.getSimpleName()
    }
}
