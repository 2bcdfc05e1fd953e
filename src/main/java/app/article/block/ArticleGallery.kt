/*
 * Builds an article image gallery block: a header row with an auto-play toggle and a page counter,
 * above a ViewPager sized to its tallest page. makeViewAndListener collects medium and large image
 * URLs with captions. They come from the article's lead art when no content element was given,
 * otherwise from that element, and go to GalleryAdapter as two parallel lists. A java.util.Timer
 * ticks every 2 seconds on its own thread. While the toggle is on, each tick posts a PageTimerTask
 * to the main thread, which selects page mTimerCnt and advances it, wrapping at the page count.
 * Page selections also write mTimerCnt, so swipes and auto-play share that counter.
 */
package app.article.block

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.article.ContentElement
import app.article.Image
import app.article.api.ArticleViewMaker
import app.article.model.Article2
import app.article2.ArticleViewHelper
import app.util.DebugLog
import com.pelvimex.android.R
import com.pelvimex.android.view.GalleryFullActivity
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import java.util.Timer
import java.util.TimerTask

/**
 * A null context throws here. A null mContentElement makes the gallery read the article's lead art
 * instead.
 */
class ArticleGallery(context: Context?, var mContentElement: ContentElement?) : ArticleViewHelper(context!!),
	ArticleViewMaker {

	companion object {
		@Suppress("JAVA_CLASS_ON_COMPANION")
		@JvmStatic
		private val TAG = ArticleGallery::class.java.simpleName
	}

	var mTopLayout : LinearLayout? = null
	/**
	 * Index of the page the next auto-play tick selects. It is read and written only on the main
	 * thread, by updatePageNumber and PageTimerTask.
	 */
	var mTimerCnt = 0
	var mTimer : Timer? = null
	/**
	 * Set by the play button. It is read on the Timer thread at each tick, which decides whether a
	 * page change gets posted.
	 */
	var mAutoPlayBtn = false

	/**
	 * Only type 1 builds a view; every other type yields null.
	 */
	override fun make(articleData: Article2, type: Int): Any? {
		return when (type) {
			1    -> makeViewAndListener(articleData)
			else -> null
		}
	}

	/**
	 * Returns the outer vertical LinearLayout. Each call also starts a new Timer and stores it in
	 * mTimer, replacing any earlier reference.
	 */
	override fun makeViewAndListener(articleData: Article2): Any {

		val res = mContext?.resources!!

		val gallery = LinearLayout(mContext).apply {
			orientation = LinearLayout.VERTICAL

			id = R.id.test_article_gallery
		}
		val area = RelativeLayout(mContext).apply {
			id = R.id.area
			setGravity(Gravity.CENTER_VERTICAL)
			layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
				// 8dp converted to pixels; at density 2.0 this gives 16px.
				bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, res.displayMetrics).toInt()
			}
			gallery.addView(this)
		}
		ImageView(mContext).apply {
			id = R.id.play
			setBackgroundResource(R.drawable.icon_autoplay)
			setOnClickListener {
				onPlayButtonClick(this, it)
			}
			layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
				addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
				addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
				rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, res.displayMetrics).toInt()
			}
			area.addView(this)
		}
		TextView(mContext).apply {
			text = context.resources.getString(R.string.auto_play)
			setFont(this, R.font.notosans_kr_medium)
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
			setTextColor(ContextCompat.getColor(context, R.color.gray_80))
			layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
				addRule(RelativeLayout.RIGHT_OF, R.id.play)
				addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
			}
			area.addView(this)
		}
		// The counter starts empty and is filled by the posted selection below, once the pager has
		// an adapter.
		val pageNumText = TextView(mContext).apply {
			id = R.id.pageNum
			text = ""
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
			setFont(this, R.font.notosans_kr_medium)
			setTextColor(ContextCompat.getColor(context, R.color.gray_80))
			layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
				addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
				addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
			}
			area.addView(this)
		}
		val pager = GalleryPager(mContext!!).apply {

			layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
				addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.pageNum)
			}
		}
		// The update is posted to the main looper, so it runs after the pager finishes the current
		// selection.
		val pageChangeListener = object : ViewPager.OnPageChangeListener {
			override fun onPageSelected(position: Int) {
				Handler(Looper.getMainLooper()).post {
					updatePageNumber(position, pager, pageNumText)
				}
			}

			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
			}

			override fun onPageScrollStateChanged(state: Int) {
			}
		}
		pager.addOnPageChangeListener(pageChangeListener)
		// Runs the listener once for the starting item, so the counter reads, for example, "1 / 5"
		// before any swipe.
		pager.post {
			pageChangeListener.onPageSelected(pager.currentItem)
		}

		val listImage = ArrayList<Image>()
		val listImageLg = ArrayList<Image>()
		//기사내 갤러리
		if (mContentElement == null) {
			// Both lists are filled from the same elements in the same order, so index i in
			// listImage and listImageLg is the same picture.
			if (articleData.isLeadArtInit()) {
				val elements = articleData.leadArt.contentElements
				elements.forEach { element ->
					listImage.add(Image(element.resizedUrls.articleMd, element.caption))
					listImageLg.add(Image(element.resizedUrls.articleLg, element.caption))

				}
			}
		} else {
			// Throws if the given element has no child contentElements.
			val elements = mContentElement?.contentElements!!
			elements.forEach { element ->
				listImage.add(Image(element.resizedUrls.articleMd, element.caption))
				listImageLg.add(Image(element.resizedUrls.articleLg, element.caption))
			}
		}
		val galleryAdapter = GalleryAdapter(mContext!!, articleData)
		pager.adapter = galleryAdapter
		// The adapter is already attached, so notifyDataSetChanged inside setItems makes the pager
		// build its pages.
		galleryAdapter.setItems(listImage)
		galleryAdapter.setItemsLg(listImageLg)
		galleryAdapter.contentElement = mContentElement
		gallery.addView(pager)
		// First tick after 2000 ms, then every 2000 ms. TimerTask.run is off the main thread, so
		// the pager work is posted to the main looper.
		mTimer = Timer()
		mTimer?.schedule(object : TimerTask() {
			override fun run() {
				if (mAutoPlayBtn) {
					Handler(Looper.getMainLooper()).post(PageTimerTask(pager, this@ArticleGallery))
				}
			}
		}, 2000, 2000)
		return gallery
	}

	/**
	 * Throws if makeViewAndListener has not run yet, since mTimer is only set there.
	 */
	override fun getTimer(): Timer {
		return mTimer!!
	}

	/**
	 * Flips the flag and swaps the icon: icon_playstop while auto-play is on, icon_autoplay while
	 * it is off.
	 */
	private fun onPlayButtonClick(playImg: ImageView, view: View) {
		if (mAutoPlayBtn) {
			mAutoPlayBtn = false
			playImg.background = ContextCompat.getDrawable(mContext!!, R.drawable.icon_autoplay)

		} else {
			mAutoPlayBtn = true
			playImg.background = ContextCompat.getDrawable(mContext!!, R.drawable.icon_playstop)
		}
	}

	private fun updatePageNumber(position: Int, pager: GalleryPager, pageNumTxt: TextView) {
		// %X prints the ARGB color as hex and substring(2) drops the alpha byte; 0xFF333333
		// becomes "FF333333" and then "333333".
		val colorStr = String.format("%X", ContextCompat.getColor(mContext!!, R.color.gray_80))
		// Position 2 in a 5-page adapter shows "3 / 5", with only the current number colored.
		pageNumTxt.text = HtmlCompat.fromHtml(
			"<font color=\"#" + colorStr.substring(2) + "\">" + (position + 1) + "</font> / " + pager.adapter?.count,
			HtmlCompat.FROM_HTML_MODE_LEGACY
		)
		// Syncs the auto-play counter to the shown page, so a manual swipe sets where auto-play
		// continues.
		mTimerCnt = pager.currentItem
	}

	/**
	 * One page per entry in items. itemsLg is the parallel large-image list, used only when the
	 * full-screen gallery opens.
	 */
	class GalleryAdapter(private var context: Context, val articleData: Article2) : PagerAdapter() {

		var contentElement: ContentElement? = null
		private var items: ArrayList<Image> = ArrayList<Image>()
		private var itemsLg: ArrayList<Image> = ArrayList<Image>()
		private val inflaterLazy = lazy { LayoutInflater.from(context) }

		protected val inflater: LayoutInflater
			get() = inflaterLazy.value

		override fun getCount(): Int {
			return items.size
		}

		/**
		 * instantiateItem returns the page view itself, so identity is the match.
		 */
		override fun isViewFromObject(view: View, obj: Any): Boolean {
			return view == obj
		}

		/**
		 * Removal is posted, matching the posted addView in loadImage.
		 */
		override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
			Handler(Looper.getMainLooper()).post {
				removeObjectView(container, obj)
			}
		}

		/**
		 * Wraps the inflated image view and an extra caption TextView in a vertical LinearLayout
		 * and returns it. Adding that layout to the container is deferred to the posted loadImage.
		 */
		override fun instantiateItem(container: ViewGroup, position: Int): Any {

			val res = context.resources
			val view = inflater.inflate(R.layout.code_for_image, null)

			val parentArea = view.findViewById<RelativeLayout>(R.id.parentArea)
			val img = view.findViewById<View>(R.id.img) as ImageView
			val captionTxt = view.findViewById<View>(R.id.caption) as TextView
			val captionTxt2 = TextView(context)
			// The new caption shares the layout params object of the inflated caption view.
			captionTxt2.layoutParams = captionTxt.layoutParams
			captionTxt2.setTextColor(ContextCompat.getColor(context, R.color.gray_80))
			captionTxt2.setPadding(
				0,
				0,
				0,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, res.displayMetrics).toInt()
			)
			captionTxt2.typeface = ResourcesCompat.getFont(context, R.font.notosans_kr_regular )
			parentArea.setOnClickListener {
				openFullGallery(position, it)
			}
			view.setPadding(
				0,
				0,
				0,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, res.displayMetrics).toInt()
			)
			// A fixed 240dp image area; at density 2.0 this is 480px.
			var h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240f, res.displayMetrics).toInt()
			var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h).apply {
				addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
			}
			img.adjustViewBounds = true
			img.layoutParams = params
			h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240f, res.displayMetrics).toInt()
			val parentParams = LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				h
			)
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
			parentArea.layoutParams = parentParams
			parentArea.setBackgroundColor(ContextCompat.getColor(context, R.color.black))


			//사진 이미지에 캡션이 비어있는 경우 캡션 뷰를 숨긴다.
			if (items[position].caption == null || items[position].caption!!.isEmpty()) {
				captionTxt2.visibility = View.GONE
			} else {
				captionTxt2.visibility = View.VISIBLE
				captionTxt2.text = items[position].caption
				// For lead art, this padding call replaces the earlier 24dp bottom padding with
				// default_margin on the left and right and zero at the bottom.
				if (articleData.isLeadArtInit()) {
					val paddingSize = context.resources.getDimension(R.dimen.default_margin).toInt()
					captionTxt2.setPadding(
						paddingSize,
						0,
						context.resources.getDimension(R.dimen.default_margin).toInt(),
						0
					)
				}
			}
			val layout = LinearLayout(context).apply {
				orientation = LinearLayout.VERTICAL
				addView(view)
				addView(captionTxt2)
			}
			// Adding the layout to the container and loading the image both run after
			// instantiateItem has returned.
			Handler(Looper.getMainLooper()).post {
				loadImage(container, layout, position, img)
			}
			return layout
		}

		private fun removeObjectView(container: ViewGroup, obj: Any) {
			container.removeView(obj as View)
		}

		private fun openFullGallery(pos: Int, v: View) {
			val intent = Intent(context, GalleryFullActivity::class.java)
			// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context.
			intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			intent.putExtra("position", pos)
			// Sends the large-image list and the tapped index, so the full view opens on the same
			// picture.
			intent.putParcelableArrayListExtra("photo_items", itemsLg)
			context.startActivity(intent)
		}

		private fun loadImage(container: ViewGroup, layout: LinearLayout, position: Int, img: ImageView) {
			container.addView(layout)


			// The first request uses MemoryPolicy.NO_STORE, so Picasso downloads the image without
			// putting it in its memory cache. Only on success does a second load put it into img.
			// On error the message is logged and img stays empty.
			Picasso.get().load(items[position].url)
				.memoryPolicy(MemoryPolicy.NO_STORE)
				.fetch(object : Callback {
					override fun onSuccess() {
						Picasso.get().load(items[position].url).into(img)
					}

					override fun onError(e: Exception?) {
						DebugLog.d(TAG,"onError e : " + e?.message)
					}
				})

		}

		fun setItems(items: ArrayList<Image>) {
			// Replaces the list and notifies the pager, so getCount and the pages follow the new
			// size.
			this.items = items
			notifyDataSetChanged()
		}

		/**
		 * Does not notify the pager, since itemsLg only feeds openFullGallery.
		 */
		fun setItemsLg(items: ArrayList<Image>) {
			this.itemsLg = items
		}
	}

	/**
	 * A ViewPager whose height wraps its content when the parent does not fix it.
	 */
	class GalleryPager : ViewPager {

		constructor(context: Context?) : super(context!!)

		constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

		/**
		 * For AT_MOST or UNSPECIFIED height, the pager first measures normally so its pages exist.
		 * It then measures each child with unbounded height and remeasures with the tallest as an
		 * EXACTLY height. Children of 300px and 420px give a 420px pager. An EXACTLY height is
		 * passed through unchanged.
		 */
		override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
			var heightMeasureSpec = heightMeasureSpec
			var mode = MeasureSpec.getMode(heightMeasureSpec)
			if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec)
				val childCount = childCount
				var maxHeight = 0
				var index = 0
				while (index < childCount) {
					val child = getChildAt(index)
					child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
					val childHeight = child.measuredHeight
					if (childHeight > maxHeight) {
						maxHeight = childHeight
					}
					index++
				}
				mode = MeasureSpec.EXACTLY
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode)
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		}
	}

	class PageTimerTask internal constructor(// Pager widget
		private val pager: GalleryPager?, private val gallery: ArticleGallery?
	) :
		Runnable {

		/**
		 * Selects page mTimerCnt, then advances the counter. With 3 pages, a counter of 2 shows
		 * the third page, becomes 3, equals the count and resets to 0. The pager's selection
		 * listener then posts an update that sets the counter back to the shown page.
		 */
		override fun run() {
			DebugLog.d(TAG, "0101 timer")
			pager?.setCurrentItem(gallery!!.mTimerCnt)
			gallery!!.mTimerCnt++
			// wrap around after the last page
			val adapter = pager?.adapter
			if (adapter != null && gallery.mTimerCnt == adapter.count) {
				gallery.mTimerCnt = 0
			}
			pager?.currentItem
		}
	}
}
