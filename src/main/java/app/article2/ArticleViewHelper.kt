package app.article2

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import com.pelvimex.android.R
import com.pelvimex.android.view.ArticleActivity
import com.pelvimex.android.view.article.flowtextview.FlowTextView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import kotlin.jvm.internal.Ref
import app.article.model.AudioItem
import span.LinkSpans
import app.ui.ChromeClient
import app.util.DebugLog

/**
 * Shared helpers for article screens: ad views, WebView setup, fonts and bracketed link text.
 */
open class ArticleViewHelper(_context: Context?) {
    private var context: Context? = null
    private var inflater: LayoutInflater? = null

    var mContext: Context?
        get() = context
        set(mContext) {
            context = mContext
        }

    var mInflater: LayoutInflater?
        get() = inflater
        set(mInflater) {
            inflater = mInflater
        }

    init {
        context = _context

        inflater =
            (if (context != null) context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) else null) as LayoutInflater?
    }

    /**
     * An unlisted location leaves the id at 0 and sets no ad size, but the location string is
     * still used as the ad unit id.
     */
    open fun getAdView(location: String): AdManagerAdView {
        var id = 0
        val view = AdManagerAdView(context)
        when (location) {
            "/NETWORK_CODE/appArticle/aa1" -> {
                view.setAdSizes(AdSize.MEDIUM_RECTANGLE)
                id = R.id.google_banner_middle
            }

            "/NETWORK_CODE/appArticle/aa2" -> {
                view.setAdSizes(AdSize.MEDIUM_RECTANGLE)
                id = R.id.google_banner_bottom
            }

            "/NETWORK_CODE/appArticle/aa6" -> {
                view.setAdSizes(AdSize.LARGE_BANNER)
                id = R.id.google_banner_body_top
            }

            "/NETWORK_CODE/appArticle/aa7" -> {
                view.setAdSizes(AdSize.LARGE_BANNER)
                id = R.id.google_banner_body_middle
            }

            "/NETWORK_CODE/appArticle/aa8" -> {
                view.setAdSizes(AdSize.LARGE_BANNER)
                id = R.id.google_banner_body_bottom
            }
        }
        view.setAdUnitId(location)
        view.setId(id)

        return view
    }

    /**
     * Writes through an IntRef so the result is handed back to the caller.
     */
    private fun captureLineCount(lineCount: Ref.IntRef, textView: TextView) {
        lineCount.element = textView.getLineCount()
    }

    /**
     * Measured with 0 specs (UNSPECIFIED), so the height ignores any width limit. The height is
     * then halved once per counted line: 80 with a count of 2 gives 20.
     */
    fun getImageMargin(textView: TextView): Int {
        val lineCnt = Ref.IntRef()
        lineCnt.element = 1
        var Height = 0

        textView.measure(0, 0)
        Height += textView.getMeasuredHeight()
        captureLineCount(lineCnt, textView)
        // 줄 수만큼 높이를 반으로 나눔
        for (i in 0..<lineCnt.element) {
            Height /= 2
        }
        return Height
    }

    /**
     * The context must be an ArticleActivity, because its mAudioBroadcastReceiver receives the
     * three audio actions.
     */
    open fun registerBroadcast() {
        val generalFilter = IntentFilter()
        generalFilter.addAction("ARTICLE_OR_BOTTOM_PLAYER")
        generalFilter.addAction("SPEAKING_COMPLETION")
        generalFilter.addAction("COMPLETION")
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context!!.registerReceiver(
                (context as ArticleActivity).mAudioBroadcastReceiver,
                generalFilter, Context.RECEIVER_NOT_EXPORTED
            ) else context!!.registerReceiver((context as ArticleActivity).mAudioBroadcastReceiver, generalFilter)
        }
    }

    /**
     * Sends "IN_ARTICLE" with the status under "CHECK". audioItem is not put into the intent.
     */
    open fun sendBroadcast(audioItem: AudioItem, status: String) {
        val broadcastIntent = Intent("IN_ARTICLE")
        broadcastIntent.putExtra("CHECK", status)
        if (context != null) {
            context!!.sendBroadcast(broadcastIntent)
        }
    }

    /**
     * A ChromeClient is attached only when the view has no tag, so tagged views keep their current
     * client. orientation applies only to a newly created client.
     */
    fun setCommonWebView(webView: WebView, orientation: Int? = null) {
        val webSettings = webView.settings
        if (webSettings != null) {
            webSettings.javaScriptEnabled = true
        }
        webSettings?.javaScriptCanOpenWindowsAutomatically = true
        webSettings?.setSupportMultipleWindows(true)
        webSettings?.builtInZoomControls = false

        webSettings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings?.domStorageEnabled = true
        webSettings?.useWideViewPort = true
        webSettings?.loadWithOverviewMode = true
        webSettings?.cacheMode = WebSettings.LOAD_DEFAULT

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        if (webView.tag == null) {
            val webChromeClient = ChromeClient(
                context!!, null, null, ""
            )
            if (orientation != null) webChromeClient.setFullScreenOrientation(orientation)
            webView.webChromeClient = webChromeClient
        }
    }

    open fun setFont(view: TextView?, fontId: Int) {
        view?.let {
            val typeface = ResourcesCompat.getFont(context!!, fontId)
            it.includeFontPadding = false
            it.setTypeface(typeface)
        }
    }

    fun setLinkColorAndUnderline(
        content: SpannableStringBuilder,
        textLength: Int
    ): SpannableStringBuilder {
        // Android Q and later get SpanColorStyle, older versions get RoundedBackgroundSpan, both
        // with the same color and 2f. The spans run from textLength to the end, so 0 covers the
        // whole text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            content.setSpan(
                LinkSpans.SpanColorStyle(
                    ContextCompat.getColor(
                        context!!,
                        R.color.link_underline
                    ), 2f
                ),
                textLength,
                content.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            content.setSpan(
                LinkSpans.RoundedBackgroundSpan(
                    ContextCompat.getColor(
                        context!!,
                        R.color.link_underline
                    ), 2f
                ),
                textLength,
                content.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        content.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context!!,
                    R.color.link_underline_blue
                )
            ),
            textLength,
            content.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        DebugLog.d(TAG, "juno link content >> $content")
        return content
    }

    fun setLinkTextView(objText: Any, str: String) {
        if (str.isNotEmpty()) {
            val text = HtmlCompat.fromHtml(str, HtmlCompat.FROM_HTML_MODE_LEGACY)
            var contentWithLinkUnderline: SpannableStringBuilder =
                setLinkColorAndUnderline(SpannableStringBuilder(text), 0)

            // Brackets are added only when the text neither starts with "[" nor ends with "]".
            // Inserting at the span edges with EXCLUSIVE_EXCLUSIVE keeps the brackets outside the
            // link spans.
            if (!contentWithLinkUnderline.startsWith("[") && !contentWithLinkUnderline.endsWith("]")) {
                contentWithLinkUnderline.insert(0, "[")
                contentWithLinkUnderline.insert(contentWithLinkUnderline.length, "]")
            }

            // These spans go on the first and last characters, which are the brackets when they
            // were inserted above.
            contentWithLinkUnderline.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.black)),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            contentWithLinkUnderline.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.black)),
                contentWithLinkUnderline.length - 1,
                contentWithLinkUnderline.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            if (objText is TextView) {
                (objText as TextView).text = contentWithLinkUnderline
                (objText as TextView).tag = "link"
                objText.movementMethod = LinkMovementMethod.getInstance()
                objText.setLinksClickable(true)
                setFont(objText, R.font.notosans_kr_regular)
            } else if (objText is FlowTextView) {
                (objText as FlowTextView).text = contentWithLinkUnderline
                (objText as FlowTextView).tag = "link"
                setFont(objText as TextView?, R.font.notosans_kr_regular)
            }
        }
    }

    open fun setOsMargin(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // Padding is applied only below Android N. On N and later the view is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            view.setPadding(left, top, right, bottom)
        }
    }

    companion object {
        private val TAG: String = ArticleViewHelper::class.java.simpleName
        /**
         * Lives in the companion object, so every instance shares one value.
         */
        var isYoutube: Boolean = false
    }
}
