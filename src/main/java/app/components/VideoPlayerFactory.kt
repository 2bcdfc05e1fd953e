/*
 * Builds a web-view section that embeds a video player for a node's uuid. make falls back to an
 * empty section when the node has no custom fields. Otherwise it inflates content_web and hands it
 * to makeViewAndListener, which configures the WebView and a ChromeClient whose full-screen
 * orientation comes from the node's "w:h" ratio. It then loads the template HTML with the uuid and
 * the inverse ratio filled in. The orientation is kept in screenOrientaion between calls on the
 * same instance.
 */
package app.components

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import app.content.Children as SectionNode
import app.renderer.SectionBaseView
import app.renderer.SectionMaker
import app.ui.ChromeClient
import app.util.AppUrls as ChosunUrls
import app.util.CommonUtils
import com.pelvimex.android.R

class VideoPlayerFactory(context: Context) : SectionBaseView(context), SectionMaker {
    private val videoIdKey = "VIDEO_ID"
    private val videoRatioKey = "VIDEO_RATIO"
    /**
     * The environment is "prod" only when the domain constant equals that exact URL; any other
     * domain selects "sandbox".
     */
    private val environment =  if(ChosunUrls.CHOSUN_DOMAIN == "https://www.news.example/") "prod" else "sandbox"
    /**
     * VIDEO_ID and VIDEO_RATIO are placeholders replaced in makeViewAndListener. Each call fills
     * in a copy, so the template keeps its placeholders for later calls on the same instance.
     */
    private var htmlTemplate = "<div class=\"powa\" id=\"powa-"+ videoIdKey +"\" data-org=\"newsorg\" data-env=\""+environment+"\" "+
            "data-uuid=\""+videoIdKey+"\" data-aspect-ratio=\""+videoRatioKey+"\" data-api=\""+environment+"\">"+
            "<script "+
            "src=\"https://d3bniy34hlitso.cloudfront.net/prod/powaBoot.js?org=newsorg\""+
            "></script></div>"
    var screenOrientaion: Int = 0
    override var mContext: Context = context

    private fun parseAspectRatio(ratio: String?) : String {
        if (ratio.isNullOrEmpty()){
            return "0.562"
        }
        val ratios = ratio.split(":")
        if(ratios.size !=2){
            return "0.562"
        }

        val w = ratios[0].toDouble()
        val h = ratios[1].toDouble()

        val inverseRatio = h/w
        val rnum = 1000
        val rrnum = Math.rint(inverseRatio * rnum) / rnum
        return  rrnum.toString()

    }

    /**
     * Updates the orientation only for a two-part "w:h" ratio, otherwise the previous value
     * (initially 0) is left as it is. Parts are parsed as numbers, and equal sides count as
     * portrait.
     */
    private fun parseOrientation(ratio: String?) {
        if (ratio.isNullOrEmpty()){
            return
        }
        val ratios = ratio.split(":")
        if(ratios.size !=2){
            return
        }

        val w = ratios[0].toDouble()
        val h = ratios[1].toDouble()

        if (w > h){
            screenOrientaion = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }else{
            screenOrientaion = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return

    }

    override fun make(children: SectionNode): View {
        if(children.customFields != null){
            val convertView: View = LayoutInflater.from(mContext).inflate(R.layout.content_web, null, false)!!
            return makeViewAndListener(children, convertView)
        } else {
            return EmptySectionMaker(mContext).make(children)
        }
    }

    override fun makeViewAndListener(children: SectionNode, convertView: View) : View {
        val margin = mContext.resources.getDimensionPixelSize(R.dimen.default_small_margin)

        val webView : WebView = convertView.findViewById(R.id.webview_content)
        setVideoHeight(webView)
        settingWebView(webView, children.flexChainId)

        val chromeClient = ChromeClient(mContext,null,null,children.flexChainId.toString())
        // This must run before setFullScreenOrientation reads the field; a missing or malformed
        // ratio passes on the earlier value.
        parseOrientation(children.customFields.ratio)
        chromeClient.setFullScreenOrientation(screenOrientaion)
        // The client is attached before the uuid check, so a hidden view still carries it.
        webView.setWebChromeClient(chromeClient)

        // Hidden when there is no uuid to play.
        if(children.customFields.uuid.isNullOrEmpty()){
            convertView.visibility =View.GONE
            return convertView
        }

        // Only the first item, index 0, drops the web view's side margins; the others keep the
        // layout's margins.
        if(children.mIndex != null && children.mIndex == 0){
            val webLayoutParams = webView.layoutParams as FrameLayout.LayoutParams
            webLayoutParams.leftMargin = 0
            webLayoutParams.rightMargin = 0
            webView.layoutParams = webLayoutParams
        }


        // replace swaps every occurrence, so the uuid fills both the element id suffix and the
        // data-uuid attribute.
        var html = htmlTemplate.replace(videoIdKey, children.customFields.uuid!!)
        html = html.replace(videoRatioKey, parseAspectRatio(children.customFields.ratio))
        webView.loadDataWithBaseURL(null, CommonUtils.getHtmlLocal(html), "text/html", "UTF-8", null)

        // The padding adds space below the section only.
        convertView.setPadding(0, 0, 0, margin)
        return convertView
    }

    companion object {
        private val logTag = VideoPlayerFactory::class.java.simpleName
    }
}
