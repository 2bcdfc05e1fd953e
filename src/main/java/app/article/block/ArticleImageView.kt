/*
 * Builds the view for one article image, either the article's lead art (when no content element is
 * given) or an inline image element, and opens a full-screen photo screen when the image is
 * tapped. make() inflates a centered layout or a flow-text layout depending on the element's
 * alignment, then hands off to makeViewAndListener(). That method picks the image url, sizes the
 * image, fills the caption and loads the picture with Picasso, or with Glide for .gif urls. For
 * left or right alignment it also renders the content element that follows the image into a
 * FlowTextView beside it and registers that view with the shared ArticleLayoutHolder.
 * setContentData() and setIndex() are read during that build, so they must be called before
 * make().
 */
package app.article.block

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import app.article.ContentElement
import app.article.api.ArticleLayoutHolder
import app.article.api.ArticleViewMaker
import app.article.model.Article2
import app.article2.ArticleViewHelper
import app.util.BulletLeadingMarginSpan
import app.util.DebugLog
import app.util.FontSettings
import app.util.UrlRouter
import article.textcopy.TextCopyHelper
import com.bumptech.glide.Glide
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.PhotoFullActivity
import com.pelvimex.android.view.article.flowtextview.FlowTextView
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

/**
 * A null contentElement means this block shows the article's lead art; every branch below tests
 * mContentElement for null to choose between lead-art fields and element fields.
 */
class ArticleImageView(context: Context, contentElement: ContentElement?) : ArticleViewHelper(context), ArticleViewMaker {

    companion object {
        /**
         * Log tag for image load errors and link taps.
         */
        val TAG = ArticleImageView::class.java.simpleName
    }


    /**
     * Root view inflated by make(); if no inflater was available it stays null, every findViewById
     * below yields null and the method returns null.
     */
    var mTopLayout: LinearLayout? = null
    /**
     * Only assigned in the left and right alignment branches, from the flowText view of the flow
     * layout.
     */
    var mFlowTextView: FlowTextView? = null
    /**
     * Besides selecting lead art versus element, this reference is compared with equals against
     * articleData.contentElements to find the element that follows the image.
     */
    var mContentElement: ContentElement? = null
    /**
     * Holder whose mTextArray collects the flow text views built here; it is read during
     * makeViewAndListener, so it has to be set first.
     */
    var mContentData: ArticleLayoutHolder? = null
    /**
     * Position passed to TextCopyHelper for the flow text view.
     */
    var mIndex = 0


    init {
        mContentElement = contentElement
    }

    /**
     * Only viewType 0 builds a view; any other value returns null. A null element has a null
     * alignment, so lead art always gets the centered code_for_image layout, while any non-empty
     * alignment other than "center" gets the flow-text layout.
     */
    override fun make(articleData : Article2, viewType: Int): Any? {
        when(viewType) {
            0 -> {
                if(mInflater != null) {
                    if(mContentElement?.alignment.isNullOrEmpty() ||
                            mContentElement?.alignment.equals("center")){
                        // The inflated layout is not attached to a parent; the caller places the
                        // returned view.
                        mTopLayout = mInflater?.inflate(R.layout.code_for_image, null) as LinearLayout
                    } else if(!mContentElement?.alignment.isNullOrEmpty()){
                        mTopLayout = mInflater?.inflate(R.layout.code_for_flowtext_image, null) as LinearLayout
                    }
                }
                return makeViewAndListener(articleData)
            }
            else -> {
                return null
            }
        }
    }

    /**
     * Must be called before make() so the flow text view can be added to the holder and handed to
     * TextCopyHelper.
     */
    override fun setContentData(contentData: ArticleLayoutHolder) {
        mContentData = contentData
    }

    /**
     * Works in three phases: choose the url and element width, apply alignment-specific layout and
     * content (returning early for left and right), then bind the centered image, caption and tap
     * handler. The local url is captured by the tap handlers and load callbacks, so a later
     * reassignment inside a handler changes what those closures see.
     */
    override fun makeViewAndListener(articleData : Article2): LinearLayout? {
        var url : String = ""
        val res : Resources = mContext!!.resources
        var elementWidth:Float = 0f

        // Lead art uses its articleMd resized url, or an empty url when no resized urls exist; an
        // element uses its own articleMd only when resizedUrls is present, otherwise url stays
        // empty and elementWidth stays 0.
        if (mContentElement == null) {
            url = if (articleData.leadArt.resizedUrls != null) {
                articleData.leadArt.resizedUrls.articleMd
            } else {
                ""
            }
        } else {
            if(mContentElement?.resizedUrls != null) {
                url = mContentElement?.resizedUrls?.articleMd!!
                // The element's width is treated as a dp value in the sizing block below.
                elementWidth = mContentElement?.width!!.toFloat()
            }
        }

        val parentLayout = mTopLayout?.findViewById<RelativeLayout>(R.id.parentArea)
        val imageLayout: RelativeLayout? = mTopLayout?.findViewById(R.id.imgArea)
        val leadArt : ImageView ?= mTopLayout?.findViewById(R.id.img)


        // Narrow elements are pinned to their own width instead of the layout default. Example:
        // width 300 on a screen with density 2.0 gives 600 px for both imgArea and the image,
        // centered, with height wrapping the content. Lead art never enters this block.
        if( mContentElement!=null && elementWidth < 360f ){
            val linearlayoutParams = LinearLayout.LayoutParams( TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    elementWidth,
                    res.getDisplayMetrics()
            ).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            linearlayoutParams.gravity = Gravity.CENTER_HORIZONTAL
            val layoutParams = RelativeLayout.LayoutParams( TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    elementWidth,
                    res.getDisplayMetrics()
            ).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imageLayout?.gravity = Gravity.CENTER_HORIZONTAL
            imageLayout?.setLayoutParams(layoutParams)

            val leadArtViewParams = RelativeLayout.LayoutParams( TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    elementWidth,
                    res.getDisplayMetrics()
            ).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            leadArtViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            leadArt?.setLayoutParams(leadArtViewParams)

            // The caption is reset to full width and centered so it does not shrink along with the
            // narrowed image area.
            mTopLayout?.findViewById<TextView>(R.id.caption)?.setLayoutParams(RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            mTopLayout?.findViewById<TextView>(R.id.caption)?.setGravity(Gravity.CENTER_HORIZONTAL)


        }

        // Alignment dispatch: null, empty or "center" fall through to the centered handling after
        // this block; "left" and "right" build the flow layout and return early; any other value
        // returns mTopLayout without binding an image, caption or listener.
        if(mContentElement?.alignment.isNullOrEmpty() ||
                mContentElement?.alignment.equals("center")){
            // centered images are handled below
        } else if (!mContentElement?.alignment.equals("center")) {
            if (mContentElement?.alignment.equals("left")) {
                mTopLayout?.findViewById<LinearLayout>(R.id.leftParentArea)?.setVisibility(View.VISIBLE)
                mTopLayout?.findViewById<LinearLayout>(R.id.rightParentArea)?.setVisibility(View.GONE)

                // On tap the url is switched to the element's articleLeadart variant when it is
                // non-empty (or to the lead art's articleMd when there is no element). Because url
                // is a captured var, the switch persists for later taps. FLAG_ACTIVITY_NEW_TASK
                // lets startActivity run from a context that is not an Activity.
                mTopLayout?.findViewById<RelativeLayout>(R.id.leftArea)?.setOnClickListener(View.OnClickListener() {
                    if (mContentElement == null && articleData.isLeadArtInit()) {
                        if (articleData.leadArt.url != null && articleData.leadArt.resizedUrls.articleMd != "") {
                            url = articleData.leadArt.resizedUrls.articleMd
                        }
                    } else {
                        mContentElement?.resizedUrls?.let {
                            if (!it.articleLeadart.isNullOrEmpty()) {
                                url = it.articleLeadart!!
                            }
                        }
                    }

                    val intent = Intent(mContext!!, PhotoFullActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("photo_url", url)
                    mContext!!.startActivity(intent)
                })

                // The caption area is shown only for a non-empty caption, taken from the lead art
                // or from the element; otherwise it is hidden so no empty gap remains.
                if (mContentElement == null) {
                    if(articleData.leadArt.caption != null && articleData.leadArt.caption.length != 0) {
                        mTopLayout?.findViewById<RelativeLayout>(R.id.leftCaptionArea)?.setVisibility(View.VISIBLE)
                        mTopLayout?.findViewById<TextView>(R.id.leftCaption)?.setText(articleData.leadArt.caption)
                    } else {
                        mTopLayout?.findViewById<RelativeLayout>(R.id.leftCaptionArea)?.setVisibility(View.GONE)
                    }
                } else {
                    if(mContentElement?.caption != null && mContentElement?.caption!!.length != 0) {
                        mTopLayout?.findViewById<RelativeLayout>(R.id.leftCaptionArea)?.setVisibility(View.VISIBLE)
                        mTopLayout?.findViewById<TextView>(R.id.leftCaption)?.setText(mContentElement?.caption)
                    } else {
                        mTopLayout?.findViewById<RelativeLayout>(R.id.leftCaptionArea)?.setVisibility(View.GONE)
                    }
                }

                val leftLeadArt : ImageView ?= mTopLayout?.findViewById(R.id.leftImg)

                // Fixed 112 dp width with height scaled by the element's aspect ratio. Example:
                // 800x600 gives 600 / 800 * 112 = 84 dp, so the image is 112x84 dp.
                // mContentElement!! holds here because a non-empty alignment can only come from a
                // non-null element.
                val viewHeight = (mContentElement!!.height!!.toFloat() / mContentElement!!.width!!.toFloat() * 112f)
                val layoutParamLef = RelativeLayout.LayoutParams( TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        112f,
                        res.getDisplayMetrics()
                ).toInt(), TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        viewHeight,
                        res.getDisplayMetrics()
                ).toInt())
                leftLeadArt?.setLayoutParams(layoutParamLef)

                // flag turns true at the image's own entry; the next entry is rendered and the
                // loop breaks. If the image is the last element, no flow text is set.
                var flag : Boolean = false


                // only the element right after this image flows around it
                for (contentElement in articleData.contentElements) {

                    if(flag == false) {
                        if(contentElement == mContentElement) {
                            flag = true
                        }
                    } else {

                        // Base text size is the sp value chosen by the user's size index,
                        // converted to pixels; a header replaces it with a textHeaderSizeValue
                        // entry, which is used without conversion.
                        var article_text_size = CApplication.prefs!!.settingArticleTextSizeIdx
                        var text_size = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP,
                                FontSettings.defaultTextSizeValue.get(article_text_size),
                                res.getDisplayMetrics()
                        )

                        var content = contentElement.content
                        mFlowTextView = mTopLayout?.findViewById(R.id.flowText)

                        // An interstitial link is rendered by setLinkTextView, and a tap on the
                        // text view opens the element's url through UrlRouter; an empty or null
                        // url makes the tap do nothing.
                        if(contentElement.type == "interstitial_link") {
                            mFlowTextView?.let{ setLinkTextView(it, contentElement.content) }
                            mFlowTextView?.setOnClickListener(View.OnClickListener()
                            {
                                var url = contentElement.url
                                DebugLog.d(TAG, "1039 link")
                                if (url == null || url.length == 0)
                                {
                                    return@OnClickListener
                                }

                                val router = UrlRouter(mContext!!)
                                router.start(url, null, null)
                            })
                        } else if (contentElement.type == "list") {
                            // Ordered items are appended after the element's own content, numbered
                            // from 1. Example: items A and B add "<b>1. </b>A<p><b>2. </b>B<p>".
                            // The trailing <p> puts each item in its own paragraph once the HTML
                            // is parsed.
                            if (contentElement.list_type == "ordered") {
                                val ol_items = contentElement.items
                                if (ol_items == null || ol_items.size == 0) {} else {
                                    var i = 1
                                    for (list_item in ol_items) {
                                        val first = "<b>${i}. </b>"
                                        content += first + list_item.content + "<p>"
                                        i++
                                    }
                                }
                            } else if (contentElement.list_type == "unordered") {
                                val ul_items = contentElement.items
                                if (ul_items == null || ul_items.size == 0) {} else {
                                    for (list_item in ul_items) {
                                        // Unordered items get a gray bullet prefix instead of a
                                        // number.
                                        val first = "<font color='#808080'>\u2022 </font>"
                                        content += first + list_item.content + "<p>"
                                    }
                                }
                            }
                        } else if (contentElement.type == "header") {
                            // Header level maps to a zero-based index capped at 3. Example: level
                            // 1 gives index 0 and level 6 gives 3; level 0 or below keeps the base
                            // size, and the size check keeps the index inside a shorter table.
                            var level = contentElement.level - 1
                            if (level > 3) {
                                level = 3
                            }
                            if(contentElement.level > 0 && FontSettings.textHeaderSizeValue.size > level) {
                                text_size = FontSettings.textHeaderSizeValue.get(level)
                            }
                        } else if(content != null && content.contains("a href")) {

                            // Links embedded in the HTML content are routed through UrlRouter when
                            // tapped.
                            mFlowTextView?.setOnLinkClickListener { url ->
                                val router = UrlRouter(mContext!!)
                                router.start(url, null, null)
                            }
                        } else {
                            mFlowTextView?.let{ it.setTextColor(ContextCompat.getColor(mContext!!, R.color.black)) }
                        }

                        // Applied for every element type; null content is parsed as an empty
                        // string. The BulletLeadingMarginSpan covers the whole parsed text.
                        mFlowTextView?.setTextSize(text_size)
                        mFlowTextView?.setTypeface(ResourcesCompat.getFont(mContext!!, R.font.notosans_kr_regular))
                        mFlowTextView?.let{it.setText(SpannableStringBuilder(HtmlCompat.fromHtml(content ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)).apply {
                            setSpan(
                                    BulletLeadingMarginSpan( mFlowTextView, -1),
                                    0,
                                    this.length,
                                    0)
                                }
                            )}

                        // Registers the flow view with the holder; this uses !!, so it assumes
                        // flowText was found in the layout.
                        mContentData?.mTextArray?.add(mFlowTextView!!)
                        break
                    }
                }

                // Non-GIF images are fetched first with MemoryPolicy.NO_STORE, which downloads
                // without keeping the bitmap in the memory cache, and are bound to the view only
                // in onSuccess. GIFs go to Glide because Picasso does not animate them.
                if (!url.endsWith(".gif")) {
                    Picasso.get().load(url).memoryPolicy(
                        MemoryPolicy.NO_STORE).fetch(object:
                        Callback {
                        @RequiresApi(28)
                        override fun onSuccess() {
                            Picasso.get().load(url).into(leftLeadArt)
                        }
                        override fun onError(e: Exception?) {
                            DebugLog.d(TAG, "onError e : " + e?.message);
                        }
                    })
                } else {
                    val gifImage = Glide.with(mContext!!).load(url)
                    gifImage.into(leftLeadArt!!)
                }

                // The text copy helper is attached only when a flow text view was found, and it is
                // given the index and holder set before make().
                if (mFlowTextView?.getContext() != null) {
                    var builder = TextCopyHelper.Builder( mFlowTextView)
                            .setTextIndex(mIndex)
                            .setContentData(mContentData)
                    builder.build()
                }

            } else if (mContentElement?.alignment.equals("right")) {
                // Mirror of the left branch with the right-side views. Here blank content is
                // neither set nor registered, and the flow text is invalidated after the image
                // loads.
                mTopLayout?.findViewById<LinearLayout>(R.id.leftParentArea)?.setVisibility(View.GONE)
                mTopLayout?.findViewById<LinearLayout>(R.id.rightParentArea)?.setVisibility(View.VISIBLE)

                // The lead-art case checks articleMd for null, where the left and centered
                // handlers check the lead art's url; otherwise the url switch and the launch match
                // the left handler.
                mTopLayout?.findViewById<RelativeLayout>(R.id.rightArea)?.setOnClickListener(View.OnClickListener() {
                    if (mContentElement == null && articleData.isLeadArtInit()) {
                        if (articleData.leadArt.resizedUrls.articleMd != null && articleData.leadArt.resizedUrls.articleMd != "") {
                            url = articleData.leadArt.resizedUrls.articleMd
                        }
                    } else {
                        mContentElement?.resizedUrls?.let {
                            if (!it.articleLeadart.isNullOrEmpty()) {
                                url = it.articleLeadart!!
                            }
                        }
                    }

                    val intent = Intent(mContext!!, PhotoFullActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("photo_url", url)
                    mContext!!.startActivity(intent)
                })

                if (mContentElement == null) {
                    if(articleData.leadArt.caption != null && articleData.leadArt.caption.length != 0) {
                        mTopLayout?.findViewById<RelativeLayout>(R.id.rightCaptionArea)?.setVisibility(View.VISIBLE)
                        mTopLayout?.findViewById<TextView>(R.id.rightCaption)?.setText(articleData.leadArt.caption)

                    } else {
                        mTopLayout?.findViewById<RelativeLayout>(R.id.rightCaptionArea)?.setVisibility(View.GONE)
                    }
                } else {
                    if(mContentElement?.caption != null && mContentElement?.caption!!.length != 0) {
                        mTopLayout?.findViewById<RelativeLayout>(R.id.rightCaptionArea)?.setVisibility(View.VISIBLE)
                        mTopLayout?.findViewById<TextView>(R.id.rightCaption)?.setText(mContentElement?.caption)
                    } else {
                        mTopLayout?.findViewById<RelativeLayout>(R.id.rightCaptionArea)?.setVisibility(View.GONE)
                    }
                }
                val rightLeadArt : ImageView ?= mTopLayout?.findViewById(R.id.rightImg)

                // Same 112 dp width and aspect-ratio height as the left image.
                val viewHeight = (mContentElement!!.height!!.toFloat() / mContentElement!!.width!!.toFloat() * 112f)
                val layoutParamRig = RelativeLayout.LayoutParams( TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        112f,
                        res.getDisplayMetrics()
                ).toInt(), TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        viewHeight,
                        res.getDisplayMetrics()
                ).toInt())

                rightLeadArt?.setLayoutParams(layoutParamRig)

                var flag : Boolean = false

                // only the element right after this image flows around it
                for (contentElement in articleData.contentElements) {
                    if(flag == false) {
                        if(contentElement == mContentElement) {
                            flag = true
                        }
                    } else {
                        // Reassigned from the element two lines below; list items are appended to
                        // it.
                        var content: String? = ""

                        var article_text_size = CApplication.prefs!!.settingArticleTextSizeIdx
                        var text_size = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP,
                                FontSettings.defaultTextSizeValue.get(article_text_size),
                                res.getDisplayMetrics()
                        )

                        content = contentElement.content
                        mFlowTextView = mTopLayout?.findViewById(R.id.flowText)
                        if(contentElement.type == "interstitial_link") {
                            mFlowTextView?.let{ setLinkTextView(it, contentElement.content) }
                            mFlowTextView?.setOnClickListener(View.OnClickListener()
                            {
                                val url = contentElement.url
                                if (url == null || url.length == 0)
                                {
                                    return@OnClickListener
                                }
                                val router = UrlRouter(mContext!!)
                                router.start(url, null, null)
                            })
                        } else if (contentElement.type == "list") {
                            if (contentElement.list_type == "ordered") {
                                val ol_items = contentElement.items
                                if (ol_items == null || ol_items.size == 0) {} else {
                                    var i = 1
                                    for (list_item in ol_items) {
                                        val first = "<b>${i}. </b>"
                                        content += first + list_item.content + "<p>"
                                        i++
                                    }
                                }
                            } else if (contentElement.list_type == "unordered") {
                                val ul_items = contentElement.items
                                if (ul_items == null || ul_items.size == 0) {} else {
                                    for (list_item in ul_items) {
                                        val first = "<font color='#808080'>\u2022 </font>"
                                        content += first + list_item.content + "<p>"
                                    }
                                }
                            }
                        } else if (contentElement.type == "header") {
                            var level = contentElement.level - 1
                            if (level > 3) {
                                level = 3
                            }
                            if(contentElement.level > 0 && FontSettings.textHeaderSizeValue.size > level) {
                                text_size = FontSettings.textHeaderSizeValue.get(level)
                            }
                        } else if(contentElement.content != null) {
                            if (contentElement.content.contains("a href")) {

                                mFlowTextView?.setOnLinkClickListener { url ->
                                    val router = UrlRouter(mContext!!)
                                    router.start(url, null, null)
                                }

                            } else {
                                mFlowTextView?.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                            }
                        }

                        // Null or blank content leaves the flow view untouched and unregistered,
                        // so nothing is added to mTextArray for it.
                        if(content == null || content.isBlank() ) {

                        } else {
                            mFlowTextView?.setTextSize(text_size)
                            mFlowTextView?.setTypeface(ResourcesCompat.getFont(mContext!!, R.font.notosans_kr_regular))
                            mFlowTextView?.let{ it.setText(SpannableStringBuilder(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY)).apply {
                                setSpan(
                                    BulletLeadingMarginSpan( mFlowTextView, -1),
                                    0,
                                    this.length,
                                    0)
                            })}

                            mContentData?.mTextArray?.add(mFlowTextView!!)

                        }
                        break
                    }
                }

                if (!url.endsWith(".gif")) {
                    Picasso.get().load(url).memoryPolicy(
                        MemoryPolicy.NO_STORE
                    ).fetch(object: Callback {
                        // Invalidating the flow text after the image binds makes it redraw now
                        // that the image beside it is filled.
                        override fun onSuccess() {
                            Picasso.get().load(url).into(rightLeadArt)
                            mFlowTextView?.invalidate()
                        }
                        override fun onError(e: Exception?) {
                            DebugLog.d(TAG, "onError e : " + e?.message);
                        }
                    })
                } else {
                    val gifImage = Glide.with(mContext!!).load(url)
                    gifImage.into(rightLeadArt!!)
                }

                if (mFlowTextView?.getContext() != null) {
                    var builder = TextCopyHelper.Builder(mFlowTextView)
                            .setTextIndex(mIndex)
                            .setContentData(mContentData)
                    builder.build()
                }
            }
            // Flow layouts return here, so the centered tap handler, caption and image load below
            // never run for them.
            return mTopLayout
        }


        // Centered tap handler; like the others, it switches url to the larger variant before
        // launching the photo screen.
        mTopLayout?.findViewById<RelativeLayout>(R.id.imgArea)?.setOnClickListener(View.OnClickListener() {
            if (mContentElement == null && articleData.isLeadArtInit()) {
                if (articleData.leadArt.url != null && articleData.leadArt.resizedUrls != null && articleData.leadArt.resizedUrls.articleMd != "") {
                    url = articleData.leadArt.resizedUrls.articleMd
                }
            } else {
                mContentElement?.resizedUrls?.let {
                    if (!it.articleLeadart.isNullOrEmpty()) {
                        url = it.articleLeadart!!
                    }
                }
            }

            val intent = Intent(mContext!!, PhotoFullActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("photo_url", url)
            mContext!!.startActivity(intent)
        })


        if (mContentElement == null) {
            if(articleData.leadArt.caption != null && articleData.leadArt.caption.length != 0) {
                mTopLayout?.findViewById<RelativeLayout>(R.id.captionArea)?.setVisibility(View.VISIBLE)
                mTopLayout?.findViewById<TextView>(R.id.caption)?.setText(articleData.leadArt.caption)
                // Lead-art captions get default_margin padding on the left and right; element
                // captions keep the layout's padding.
                val padding = mContext!!.resources.getDimension(R.dimen.default_margin).toInt()
                mTopLayout?.findViewById<TextView>(R.id.caption)?.let { it.setPadding(padding, 0, mContext!!.resources.getDimension(R.dimen.default_margin).toInt(), 0) }
            } else {
                mTopLayout?.findViewById<RelativeLayout>(R.id.captionArea)?.setVisibility(View.GONE)
            }
        } else {
            if(mContentElement?.caption != null && mContentElement?.caption!!.length != 0) {
                mTopLayout?.findViewById<RelativeLayout>(R.id.captionArea)?.setVisibility(View.VISIBLE)
                mTopLayout?.findViewById<TextView>(R.id.caption)?.setText(mContentElement?.caption)
            } else {
                mTopLayout?.findViewById<RelativeLayout>(R.id.captionArea)?.setVisibility(View.GONE)
            }
        }

        if (!url.endsWith(".gif")) {
            // An empty url is passed as null because Picasso rejects an empty path string with an
            // exception, while a null path makes a request with no image.
            Picasso.get().load(if (url.isEmpty()) null else url).memoryPolicy(
                MemoryPolicy.NO_STORE).fetch(object: Callback {
                override fun onSuccess() {
                    Picasso.get().load(url).into(leadArt)
                }
                override fun onError(e: Exception?) {
                    DebugLog.d(TAG, "onError e : " + e?.message);
                }
            })
        } else {
            val gifImage = Glide.with(mContext!!).load(url)
            gifImage.into(leadArt!!)
        }

        return mTopLayout

    }

    /**
     * Must be called before make(), because the index is read when the text copy helper is built.
     */
    override fun setIndex(index: Int) {
        mIndex = index
    }
}
