/*
 * Builds the article header: headline and subheadline, optional lead art, author bylines and
 * input/update times, then applies the theme background. make with index 0 inflates the header
 * layout, and makeViewAndListener calls the binders in a fixed order. bindHeadline must run before
 * addLeadArt, because addLeadArt reads the subtitle visibility that bindHeadline sets. Each binder
 * also passes its text to the ArticleTextCopy helper under a tag such as "title" or "author",
 * using the holder given to the constructor.
 */
package app.article2

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.article.api.ArticleLayoutHolder
import app.article.api.ArticleViewMaker
import app.article.block.ArticleGallery
import app.article.block.ArticleImageView
import app.article.block.EmbedArticleView
import app.article.model.Article2
import app.textcopy.ArticleTextCopy
import app.ui.ArticleTagLayout
import app.util.CommonUtils as DeviceUtils
import app.util.ThemeColors
import com.pelvimex.android.R

/**
 * 기사 상단 뷰 생성.
 */
open class ArticleTopView(context: Context, contentData: ArticleLayoutHolder): ArticleViewHelper(context), ArticleViewMaker {

	companion object {
		val TAG = ArticleTopView::class.java.simpleName
	}

	var mTopLayout: LinearLayout? = null
	var mArticleMakeHtmlManager: ArticleTextCopy? = null
	/**
	 * Current author row; addAuthorViews replaces it each time a new row starts.
	 */
	var mAuthorLayout: LinearLayout = LinearLayout(mContext)
	open var mContentData: ArticleLayoutHolder = ArticleLayoutHolder()

	init {
		this.mContentData = contentData
		mArticleMakeHtmlManager = ArticleTextCopy(this.mContentData)
	}

	override fun make(articleData: Article2, index: Int): Any? {
		when (index) {
			0 -> {
				mInflater?.let {
					// The elvis branch runs only when there is no inflater, since let otherwise
					// yields Unit.
					mTopLayout = it.inflate(R.layout.article_top, null) as LinearLayout
				} ?: return null
			}
			else -> return null
		}

		return makeViewAndListener(articleData)
	}

	override fun makeViewAndListener(articleData: Article2): Any? {
		bindHeadline(articleData)

		if (articleData.isLeadArtInit()) {
			addLeadArt(articleData)
		}

		addAuthorViews(articleData)
		bindInputUpdate(articleData)

		// Theme
		val themeColors = ThemeColors(mContext!!)
		// Requires make to have inflated the layout first; otherwise the `!!` throws.
		themeColors.ArticleBgBinder().location("ARTICLE_TOP_BG", mTopLayout!!)

		return mTopLayout
	}

	fun addAuthorViews(articleData: Article2) {
		var mainLayout: LinearLayout? = null
		mainLayout = mTopLayout?.findViewById<LinearLayout>(R.id.author_area)

		val articleTagLayout: ArticleTagLayout = ArticleTagLayout(mContext!!)
		// An entry value of 1 means that author starts a new row; the keys are not read.
		val viewWidth: Map<Int, Int> = articleTagLayout.getViewWidth("Author", articleData)

		val authorData = articleData.authorList

		mAuthorLayout = articleTagLayout.getMakeLayout(16, 0, 16, 6)
		mainLayout?.addView(mAuthorLayout)

		// Walks authorList by index alongside the viewWidth entries, so authorList needs at least
		// as many items as the map has entries.
		var i = 0
		val iter: Iterator<Map.Entry<Int, Int>> = viewWidth.entries.iterator()
		val viewMap: MutableMap<TextView, Int> = mutableMapOf()

		while (iter.hasNext()) {
			val (key, value) = iter.next()

			val mTextView = TextView(mContext).also {
				it.layoutParams = LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				).apply {
					rightMargin = mContext!!.resources.getDimension(R.dimen.default_margin).toInt()
				}
				it.textSize = 14f
				it.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
			}

			// A null byline ends the loop, so no later authors are shown.
			when(authorData[i].byline) {
				null -> break
				else -> { mTextView.text = authorData[i].byline }
			}

			setFont(mTextView, R.font.notosans_kr_regular)
			mArticleMakeHtmlManager?.makeTagForTextCopy("author", authorData[i].byline!!)

			// A spec of 0 is UNSPECIFIED, so the view is measured at its natural size.
			mTextView.measure(0, 0)
			// Lets the click listener look up the author for this view.
			viewMap[mTextView] = i

			// In the map's iteration order, values 0,1,0 put the first author on the initial row
			// and the second and third on a new row.
			if (value == 1) {
				mAuthorLayout = articleTagLayout.getMakeLayout(16, 0, 16, 6)
				mainLayout?.addView(mAuthorLayout)
			}

			// Click Event.
			mTextView.setOnClickListener {
				val index = viewMap[mTextView]!!
				DeviceUtils.goAuthorPage(mContext!!, authorData[index])
			}

			mAuthorLayout.addView(mTextView)

			// Stops after the last map entry even if more authors remain.
			if (i >= viewWidth.size - 1) {
				break
			} else {
				i++
			}
		}
	}

	fun bindInputUpdate(articleData: Article2) {
		val inputTextView = mTopLayout?.findViewById<TextView>(R.id.input)
		val inputUpdateArea = mTopLayout?.findViewById<View>(R.id.ll_input_update_view)
		val updateTextView = mTopLayout?.findViewById<TextView>(R.id.tv_input_update)
		val updateArrow = mTopLayout?.findViewById<ImageView>(R.id.iv_update_arrow)
		var isArrowUp = false

		// Without a pubdate nothing here is bound or copied.
		if (articleData.pubdate.isNullOrEmpty()) {
			return
		}

		var input = "입력 ${articleData.pubdate}"
		inputTextView?.text = input

		val update = articleData.update
		if (!update.isNullOrEmpty()){
			// Equal dates hide the update area, leaving only the input line.
			if (articleData.pubdate == articleData.update) {
				inputUpdateArea?.visibility = View.GONE
			} else {
				// When the dates differ, the input line starts hidden and tapping the update area
				// toggles it and flips the arrow; isArrowUp is captured per call.
				inputTextView?.visibility = View.GONE

				val updates = "업데이트 ${articleData.update}"
				inputUpdateArea?.visibility = View.VISIBLE
				updateTextView?.text = updates

				// The copied text joins both strings directly, e.g. "입력 A" followed by "업데이트 B".
				input += updates

				inputUpdateArea?.setOnClickListener {
					if (isArrowUp) {
						inputTextView?.visibility = View.GONE
						updateArrow?.setImageResource(R.drawable.ic_arrow_down_grey)
						isArrowUp = false
					} else {
						inputTextView?.visibility = View.VISIBLE
						updateArrow?.setImageResource(R.drawable.ic_arrow_up_grey)
						isArrowUp = true
					}
				}
			}
		}
		else {
			inputUpdateArea?.visibility = View.GONE
		}

		setFont(inputTextView, R.font.notosans_kr_regular)
		setFont(updateTextView, R.font.notosans_kr_regular)

		mArticleMakeHtmlManager?.makeTagForTextCopy("input", input)
	}

	fun addLeadArt(articleData: Article2) {
		var temp: View? = null

		if (articleData.leadArt != null) {
			val type = articleData.leadArt?.type

			val leadArea = mTopLayout?.findViewById<RelativeLayout>(R.id.leadArtArea)
			leadArea?.visibility = View.VISIBLE

			// An unlisted type leaves the lead area visible but empty.
			when (type) {
				"image" -> {
					temp = ArticleImageView(mContext!!, null).make(articleData, 0) as LinearLayout
					leadArea?.addView(temp)
				}
				"gallery" -> {
					temp = ArticleGallery(mContext, null).make(articleData, 1) as LinearLayout
					leadArea?.addView(temp)
				}
				"video" -> {
					temp = EmbedArticleView(mContext, null).make(articleData, 1) as LinearLayout
					leadArea?.addView(temp)
				}
			}

			val subtitle = mTopLayout?.findViewById<TextView>(R.id.subtitle)
			var showSubtitle = false
			subtitle?.let {
				if (it.visibility == View.VISIBLE) {
					showSubtitle = true
				}
			}

			// Adds a half margin above the lead art when a subtitle is shown above it.
			if (showSubtitle) {
				val params = leadArea?.layoutParams as LinearLayout.LayoutParams
				params.topMargin = mContext!!.resources.getDimensionPixelSize(R.dimen.default_half_margin)
				leadArea.layoutParams = params

				setFont(mTopLayout?.findViewById<TextView>(R.id.subtitle), R.font.notosans_kr_regular)
			}
		}
	}

	fun bindHeadline(articleData: Article2) {
		// Reused afterwards for the subheadline.
		var headline = articleData.headline

		if (!headline.isNullOrBlank()) {
			val title = mTopLayout?.findViewById<TextView>(R.id.title)
			// Renders the HTML markup for display, while the raw string goes to the copy helper.
			title?.text = HtmlCompat.fromHtml(headline, 0)

			setFont(title, R.font.notosans_kr_medium)

			mArticleMakeHtmlManager?.makeTagForTextCopy("title", headline)
		}

		headline = articleData.subheadline

		if (headline.isNullOrBlank()) {
			// This hidden state is what addLeadArt later checks.
			mTopLayout?.findViewById<TextView>(R.id.subtitle)?.visibility = View.GONE
		} else {
			val subtitle = mTopLayout?.findViewById<TextView>(R.id.subtitle)
			subtitle?.text = HtmlCompat.fromHtml(headline, 0)

			setFont(subtitle, R.font.notosans_kr_regular)

			mArticleMakeHtmlManager?.makeTagForTextCopy("subtitle", headline)
		}
	}
}
