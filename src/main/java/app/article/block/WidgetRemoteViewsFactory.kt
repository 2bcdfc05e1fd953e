/*
 * Feeds rows to a collection app widget from a list of LiveBlogEntry items. The constructor seeds
 * the list. onDataSetChanged swaps in CApplication.mWidgetChildrenRefresh, and onDestroy empties
 * the list. getCount and getViewAt read it in between. Each row downloads its thumbnail
 * synchronously through loadBitmap. Each row also carries a fill-in intent with the entry's URL
 * and live-blogging display value.
 */
package app.article.block

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Html
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.article.model.LiveBlogEntry
import app.util.WidgetConstants
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 위젯에 리스트를 뷰해주는 팩토리 클래스
 */
class WidgetRemoteViewsFactory(context: Context, widgetList: ArrayList<LiveBlogEntry>?):
    RemoteViewsService.RemoteViewsFactory {
    var mContext: Context? = null
    var mWidgetList: ArrayList<LiveBlogEntry> = ArrayList()

    companion object {
        val TAG = WidgetRemoteViewsFactory::class.java.simpleName
    }

    init {
        mContext = context
        // The passed list is kept by reference, not copied. The clear calls in onDataSetChanged
        // and onDestroy therefore also empty the caller's list.
        if (widgetList != null)
            mWidgetList = widgetList

    }

    /**
     * 위젯 리스트의 이미지를 URL에서 로드 함, 실패하면 null
     */
    fun loadBitmap(url: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // A null or malformed string throws MalformedURLException. That exception is an
            // IOException, so it is caught and null is returned.
            val url = URL(url)
            val conn = url.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()
            val input = conn.inputStream
            // decodeStream returns null when the bytes are not a decodable image, so the row gets
            // no bitmap.
            bitmap = BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
        }
        return bitmap
    }

    /**
     * @return int widgetItemCount
     */
    override fun getCount(): Int {
        return mWidgetList.size
    }

    override fun getLoadingView(): RemoteViews? {
        // Returning null lets the widget host show its default loading view.
        return null
    }

    override fun getItemId(position: Int): Long {
        // The id is the position. The same row index therefore keeps the same id across refreshes,
        // which matches hasStableIds returning true.
        return position.toLong()
    }

    override fun getViewAt(position: Int): RemoteViews {
        val remoteViews = RemoteViews(mContext?.getPackageName(), R.layout.widget_list_item)
        // When the list is empty, the bare inflated layout is returned with no text, image or
        // click intent.
        if (mWidgetList.isNotEmpty()) {
            val data = mWidgetList.get(position)
            remoteViews.setTextViewText(R.id.widget_title, Html.fromHtml(data.mTitle).toString()) // html 형식을 치환하여야 함
            remoteViews.setImageViewBitmap(R.id.widget_thumnail, loadBitmap(data.mPhoto))
            remoteViews.setViewVisibility(R.id.widget_thumnail, View.VISIBLE)
            val fillInIntent = Intent()
            fillInIntent.putExtra(WidgetConstants.URL, data.mUrl)
            fillInIntent.putExtra(WidgetConstants.LIVEBLOGGING, data.mLiveBloggingDisplay)

            // On a tap, this intent is merged into the pending-intent template set on the
            // collection, supplying the URL and live-blogging extras.
            remoteViews.setOnClickFillInIntent(R.id.widget_list_item_layout, fillInIntent)

        }
        return remoteViews
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Called when your factory is first constructed.
     */
    override fun onCreate() {

    }

    override fun onDestroy() {
        // The list is shared with the constructor's caller, so that list is emptied too.
        mWidgetList.clear()
    }

    /**
     * 새로 받은 위젯 데이터가 있고 현재 리스트와 다르면 리스트를 교체
     */
    override fun onDataSetChanged() {
        // ArrayList != compares element by element. Example: refresh [a, b] against current [a]
        // replaces the list with [a, b]. An empty refresh list never replaces or clears the
        // current one.
        if (CApplication.mWidgetChildrenRefresh.isNotEmpty() && CApplication.mWidgetChildrenRefresh != mWidgetList) {
            mWidgetList.clear()
            mWidgetList.addAll(CApplication.mWidgetChildrenRefresh)
        }

    }
}
