package app.article.api

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import java.util.Timer

/**
 * Mutable state shared with ArticleEventListener callbacks. Every view starts null and each list
 * starts empty, so readers must null-check. mTextArray holds Any, so its elements need casts.
 */
open class ArticleLayoutHolder() {
	var mAdMiddle: RelativeLayout? = null // 가운데 광고
	var mAdBottom: RelativeLayout? = null // 아티클 하단 광고(상단브랜드)
	var mAdBodyTop: RelativeLayout? = null // Body(ad) Top
	var mAdBodyMiddle: RelativeLayout? = null // Body(ad) Middle
	var mAdBodyBottom: RelativeLayout? = null // Body(ad) Bottom
	var mAdMiddleEmptyText: TextView? = null // 가운데 광고 빈 경우 출력
	var mAdBottomEmptyText: TextView? = null // 아티클 하단 광고(상단브랜드)
	var mAdBodyTopEmptyText: TextView? = null // Body(ad) Top If empty on
	var mAdBodyMiddleEmptyText: TextView? = null // Body(ad) Middle If empty on
	var mAdBodyBottomEmptyText: TextView? = null // Body(ad) Bottom If empty on
	// 해당 스크롤뷰에서 스크롤이 일어남
	var mArticleScrollView: ScrollView? = null
	var mBannerLayout: LinearLayout? = null

	// 고정 하단 광고
	var mFixBottomAd: Boolean = false

	// 생성한 텍스트 View를 저장한다
	var mTextArray: ArrayList<Any> = ArrayList()
	var mTimerArray: ArrayList<Timer> = ArrayList()
	var mArticleHtml: StringBuilder = StringBuilder()
}
