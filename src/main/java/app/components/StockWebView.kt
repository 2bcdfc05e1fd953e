/*
 * Shows a web page section. When the node has custom fields, the WebView in a content_web layout
 * is set up through the inherited settingWebView and loads a fixed page. Otherwise an
 * EmptySectionMaker view is returned.
 */
package app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.content.Children as SectionNode
import app.renderer.SectionBaseView
import app.renderer.SectionMaker

class StockWebView(override var mContext: Context) : SectionBaseView(mContext), SectionMaker {

    companion object {
        val TAG = StockWebView::class.java.simpleName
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
        // Clears the global CApplication.separatorBlack flag as a side effect of building this
        // section.
        CApplication.separatorBlack = false
        view.findViewById<WebView>(R.id.webview_content).run {
            // A transparent background plus a text zoom pinned at 100 percent keep the page from
            // following the system font scale.
            setBackgroundColor(0)
            settingWebView(this, children.flexChainId)
            settings.textZoom = 100
            loadUrl("https://www.news.example/stock-currency/?outputType=native")
        }
        return view
    }
}
