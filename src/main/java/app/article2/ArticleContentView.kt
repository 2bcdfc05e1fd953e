/*
 * Builds an article's body view and keeps it in step with font, size and lifecycle events. The
 * constructor hands the shared ArticleLayoutHolder to the content builder imported as
 * ArticleMakeContentManager. A make call with index 0 then has that builder produce the root
 * LinearLayout. Later, onFontChange and onFontSizeControl walk the same holder's text list and
 * post style or size updates to the main thread. onFinish cancels the holder's timers, empties its
 * lists, swaps in a fresh holder and unregisters the activity's audio receiver.
 */
package app.article2

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import app.article.api.ArticleEventListener
import app.article.api.ArticleLayoutHolder
import app.article.api.ArticleViewMaker
import app.article.model.Article2
import app.article.TextType
import app.textcopy.ArticleContentView as ArticleMakeContentManager
import app.util.FontSettings
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.ArticleActivity
import com.pelvimex.android.view.article.flowtextview.FlowTextView

/**
 * 기사 본문 뷰 생성.
 */
open class ArticleContentView(context: Context, contentData: ArticleLayoutHolder?): ArticleViewHelper(context), ArticleViewMaker, ArticleEventListener {

	companion object {
		val TAG = ArticleContentView::class.java.simpleName

		/**
		 * 텍스트 스타일 적용
		 */
		fun Any.applyTextStyle(contentView: ArticleContentView) {
			// Only a TextView tagged "link" is changed; other tags, a null tag and FlowTextView
			// fall through unchanged.
			when (this) {
				is TextView -> {
					when (tag) {
						"link" -> {
							// Resets the typeface to the default before link styling is applied
							// from the view's current text.
							typeface = null
							contentView.setLinkTextView(this, text.toString())
						}
						"blockquote", null -> {}
						"pullquote" -> {}
					}
				}
				is FlowTextView -> {}
			}
		}

		/**
		 * 텍스트 사이즈 적용
		 */
		fun Any.applyTextSize(res: Resources) {
			when (this) {
				is TextType -> {
					// Picks the size table by type string and indexes it with the stored setting
					// index, e.g. "quote" reads quoteTextSizeValue at that index and any unlisted
					// type uses the default table; prefs must be non-null and the index in range.
					val fontSize = when (type) {
						"link_list" -> FontSettings.linkListTextSizeValue[CApplication.prefs!!.settingArticleTextSizeIdx]
						"quote" -> FontSettings.quoteTextSizeValue[CApplication.prefs!!.settingArticleTextSizeIdx]
						else -> FontSettings.defaultTextSizeValue[CApplication.prefs!!.settingArticleTextSizeIdx]
					}

					// The TextView textSize setter takes sp, so the table value is used as is; the
					// FlowTextView branch converts to pixels itself.
					textView?.textSize = fontSize

					// 순서없는 목록인 경우, • 부분만 글자 크기 조정.
					val text: CharSequence? = textView?.text
					// The `!!` throws when textView or its text is null.
					if (text?.contains("\u2022")!!) {
						val spannableButton = SpannableString(text)

						// indexOf finds only the first bullet, so the span covers that single
						// character.
						val bulletIndex = text.indexOf("\u2022")
						spannableButton.setSpan(AbsoluteSizeSpan(30), bulletIndex, bulletIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					}
				}
				is FlowTextView -> {
					val fontSize = FontSettings.defaultTextSizeValue[CApplication.prefs!!.settingArticleTextSizeIdx]
					// Converts sp to pixels, e.g. 16sp on a density-2 display with font scale 1
					// gives 32px.
					setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, res.displayMetrics))

					// 순서없는 목록인 경우, • 부분만 글자 크기 조정.
					val text: CharSequence = this.text
					if (text.contains("\u2022")) {
						val spannableButton = SpannableString(text)

						val bulletIndex = text.indexOf("\u2022")
						spannableButton.setSpan(AbsoluteSizeSpan(16), bulletIndex, bulletIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					}
				}
			}

		}
	}

	var mTopLayout: LinearLayout? = null
	var mArticleMakeContentManagerObj: ArticleMakeContentManager? = null
	var mContentData: ArticleLayoutHolder = ArticleLayoutHolder()

	init {
		// Throws when the constructor receives null, so callers must pass a holder.
		this.mContentData = contentData!!
		mArticleMakeContentManagerObj = ArticleMakeContentManager(mContext!!, this.mContentData)
	}

	override fun make(articleData: Article2, index: Int): Any? {
		// Only index 0 builds a view; every other index returns null.
		when (index) {
			0 -> {
				mInflater?.let {
					// With no inflater the layout is not inflated, but makeViewAndListener still
					// runs.
					mTopLayout = it.inflate(R.layout.article_content, null) as LinearLayout
				}
			}
			else -> return null
		}

		return makeViewAndListener(articleData)
	}

	override fun makeViewAndListener(articleData: Article2): Any? {
		mArticleMakeContentManagerObj?.let {
			// The builder's result replaces the inflated layout; the cast throws if start returns
			// anything but a LinearLayout.
			mTopLayout = it.start(articleData) as LinearLayout
		}

		return mTopLayout
	}

	/**
	 * Method for ArticleEventListener
	 */

	override fun onFinish() {
		super.onFinish()

		mContentData.mTimerArray?.let {
			if (it.size != 0) {
				// Timers are cancelled before the list is cleared so none keeps firing after the
				// screen finishes.
				for (timer in it) {
					timer.cancel()
				}
				it.clear()
				mContentData.mTimerArray = arrayListOf()
			}
		}

		mContentData.mTextArray?.let {
			if (it.isNotEmpty()) {
				it.clear()
				mContentData.mTextArray = arrayListOf()
			}
		}

		mContentData.let {
			if (it != null) {
				it.also { mContentData = ArticleLayoutHolder()}
			}
		}

		// The cast throws unless the context is an ArticleActivity.
		val mArticleActivity = mContext as ArticleActivity

		if (mArticleActivity.mAudioBroadcastReceiver != null) {
			mContext?.unregisterReceiver(mArticleActivity.mAudioBroadcastReceiver)
		}
	}

	override fun onFontChange(contentData: ArticleLayoutHolder) {
		super.onFontChange(contentData)

		contentData.mTextArray?.let {
			if (it.isNotEmpty()) {
				for (textView in it) {
					// Each update is posted to the main looper, so this may be called from any
					// thread.
					Handler(Looper.getMainLooper()).post { textView.applyTextStyle(this) }
				}
			}
		}
	}

	override fun onFontSizeControl(contentData: ArticleLayoutHolder) {
		super.onFontSizeControl(contentData)

		contentData.mTextArray?.let {
			if (it.isNotEmpty()) {
				// Resources are read once and shared by every posted update.
				val res = mContext!!.resources

				for (textView in it) {
					Handler(Looper.getMainLooper()).post { textView.applyTextSize(res) }
				}
			}
		}
	}

	override fun onRefresh(type: Int) {
		super.onRefresh(type)
	}
}
