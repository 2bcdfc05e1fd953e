/*
 * Shows a web ticker section. When the node has custom fields, the WebView in a content_web layout
 * is set up through the inherited settingWebView and loads a fixed page. Otherwise an
 * EmptySectionMaker view is returned.
 */
package app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.content.Children as SectionNode
import app.renderer.SectionBaseView
import app.renderer.SectionMaker

class TickerWebView(override var mContext: Context) : SectionBaseView(mContext), SectionMaker {

    companion object {
        val TAG = TickerWebView::class.java.simpleName
    }

    override fun make(children: SectionNode): View {
        return if (children.customFields != null) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.content_web, null, false)
            this.makeViewAndListener(children, view)
        }else {
            EmptySectionMaker(mContext).make(children)
        }
    }

    override fun makeViewAndListener(children: SectionNode, view: View): View {
        // Clears the global CApplication.separatorBlack flag while this section is built.
        CApplication.separatorBlack = false
        view.findViewById<WebView>(R.id.webview_content).run {
            (layoutParams as FrameLayout.LayoutParams).run {
                if (CApplication.currentSectionCode == "economy") {
                    leftMargin = 0
                    rightMargin = 0
                }
                topMargin = 0
            }
            setBackgroundColor(0)
            settingWebView(this, children.flexChainId)
            // Text zoom is pinned at 100 percent regardless of the system font size.
            settings.textZoom = 100
            loadUrl("https://www.news.example/webview-ticker/?outputType=native")
        }
        return view
    }
}
