/*
 * Shared helpers start the app as a returning user against served content and walk view trees. all
 * collects views depth-first, hidden ones included. The tests cover the news tab: each section
 * builder's content on the first sub-tab, the WebViews on the politics and economy pages, sub-tab
 * paging and pull-to-refresh. They also cover a section holding only a separator, next-page
 * loading, the timeline's refresh, and where a card tap leads. Rows are gathered by scrolling
 * through the feed, so rows that start off screen are covered too.
 */
package com.pelvimex.android.home

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.article.model.ArticleItem
import app.audio.NewsMenuFragment
import app.audio.NewsMenuFragment2
import app.content.Children
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.tabs.TabLayout
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.ArticleActivity
import com.pelvimex.android.view.ArticleWebActivity
import com.pelvimex.android.view.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** Starts the app as a returning user (consent given) against [content]; returns the screen it ends on. */
internal fun startApp(content: File = AppHost.SAMPLE): Activity {
    // Serves the content and marks consent as given so no permission screen comes first, then
    // launches; the activity returned is whichever one the launch settles on.
    AppHost.serve(content)
    CApplication.prefs!!.confirmPermission = true
    return AppHost.launch()
}

/**
 * Throws ClassCastException when the launch ends anywhere but the home screen.
 */
internal fun startHome(content: File = AppHost.SAMPLE) = startApp(content) as HomeActivity

/** Every view of [type] under this one, shown or not. */
internal fun <T : View> View.all(type: Class<T>): List<T> =
    (if (type.isInstance(this)) listOf(type.cast(this)) else emptyList()) +
        (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type) } else emptyList())

/** The texts shown under this view (it and the views between visible), attached to a window or not. */
internal fun View.texts(): List<String> = all(TextView::class.java)
    .filter { v -> generateSequence(v as View) { if (it === this) null else it.parent as? View }.all { it.visibility == View.VISIBLE } }
    .map { it.text.toString().trim() }.filter { it.isNotEmpty() }

/**
 * Returns the first TextView whose trimmed text matches exactly; throws NoSuchElementException
 * when none does.
 */
internal fun View.textView(text: String): TextView = all(TextView::class.java).first { it.text.toString().trim() == text }

/** Each section row of the feed, as the user scrolls down to it. */
internal fun RecyclerView.rows(): List<View> {
    // The number of section rows is the count of Children entries in the adapter's data.
    val n = (adapter as NewsMenuFragment.NewsSectionAdapter).allDataList.count { it is Children }
    val seen = HashMap<Int, View>()
    while (true) {
        AppHost.settle(300)
        for (i in 0 until childCount) getChildAt(i).let { seen.putIfAbsent(getChildAdapterPosition(it), it) }
        // Stops once positions 0 to n-1 have all been seen or the list can scroll no further.
        // Scrolling half a screen at a time keeps the windows overlapping, so no row passes
        // unseen, and putIfAbsent keeps the first view met at each position.
        if ((0 until n).all { it in seen } || !canScrollVertically(1)) break
        scrollBy(0, height / 2)
    }
    return (0 until n).map { seen[it]!! }
}

/** The sub-tab page [index] of the news tab, shown and settled. */
internal fun HomeActivity.feed(index: Int): NewsMenuFragment {
    findViewById<ViewPager>(R.id.viewpager).currentItem = index
    AppHost.settle(3000)
    return (selectfragment as NewsMenuFragment2).mNewsMenuFragmentList[index] as NewsMenuFragment
}

@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class HomeFeedTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Returns the expected texts not found among the rows' texts, so an empty list means all of
     * them were shown. texts keeps a TextView only if it and every ancestor up to the row are
     * VISIBLE, which is why the label inside the unknown-type row comes back missing.
     */
    private fun missing(rows: List<View>, vararg expected: String) = rows.flatMap { it.texts() }.let { t -> expected.filter { it !in t } }

    @Test
    fun eachBuilderShowsItsNodesContent() {
        val home = startHome()
        val list = home.feed(0).binding.mainList
        val row = list.rows()
        assertEquals(listOf<String>(), missing(row, "오늘의 사진", "첫눈 내린 도심, 출근길 풍경", // slider-slick
            "오늘의 주요 뉴스", "날씨", "속보  한파 특보 확대, 내일 아침 영하 12도", "전국 대부분 지역에 한파 특보가 내려졌다.",
            "김하늘 기자", "수도관 동파 대비 요령", "본회의 개의", // flex-chain of heading-title and story-cards
            "국회의장, 연말 정국 구상 밝혀", // row-chain
            "김하늘 논설위원", "김하늘 칼럼", "이바다 칼럼", "박구름의 시선", // author-vip, columnist-chain of columnist-cards
            "많이 본 기사", "성탄절 앞둔 거리 표정", // carousel-slick-chain
            "최신 뉴스", "지하철 연장 운행 결정")) // story-feed
        assertTrue(row[0].findViewById<ImageView>(R.id.content_image).drawable is BitmapDrawable)
        // Row 2's inner list is laid out as a two-column grid.
        assertEquals(2, (row[2].findViewById<RecyclerView>(R.id.list_in_list).layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.VISIBLE, row[1].findViewById<View>(R.id.line).visibility)
        // Row 3 holds exactly one ad view, carrying the ad unit id the builder gave it.
        val ad = row[3].all(AdManagerAdView::class.java).single()
        assertEquals("/NETWORK_CODE/appHome/ah1", ad.adUnitId)
        assertTrue(ad.adListener != null && ad.visibility == View.GONE) // GoogleAdHelper asked, no fill
        assertEquals(list.width, row[5].width) // the columnist pages span the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // Picasso hands its images over in timed batches
        AppHost.settle(1000)
        assertTrue(row[4].findViewById<ImageView>(R.id.vip_img).drawable is BitmapDrawable)
        // A node of a type that no builder knows leaves its row GONE.
        assertEquals(View.GONE, row[7].visibility) // an unknown type
        assertEquals(listOf("알 수 없는 형식"), missing(row, "알 수 없는 형식"))

        val politics = home.feed(1).binding.mainList.rows()
        assertEquals(listOf<String>(), missing(politics, "실시간 정치", "예산안 본회의 통과, 여야 막판 합의", "많이 본 뉴스"))
        // Shadows of every WebView in the given rows, used to check whether each one was loaded
        // with inline HTML or with a URL.
        val web = { rows: List<View> -> rows.flatMap { it.all(WebView::class.java) }.map { shadowOf(it) } }
        assertTrue(web(politics).any { it.lastLoadDataWithBaseURL?.data?.contains("a1b2c3d4-0000-0000-0000-000000000001") == true })
        assertTrue(web(politics).any { it.lastLoadedUrl == "https://www.news.example/most-read/politics-section/?outputType=native" })

        val economy = home.feed(3).binding.mainList.rows()
        assertEquals(listOf<String>(), missing(economy, "경제 추천", "한파에 난방비 부담 커져", "예산안 통과로 경기 부양 기대"))
        // The economy page loads its two URL WebViews in this order.
        assertEquals(listOf("https://www.news.example/webview-ticker/?outputType=native", "https://www.news.example/stock-currency/?outputType=native"),
            web(economy).mapNotNull { it.lastLoadedUrl })
        assertTrue(web(economy).any { it.lastLoadDataWithBaseURL?.data?.contains("오늘의 환율") == true })
    }

    @Test
    fun subTabsPageAndPullToRefreshDownloadsTheSectionAgain() {
        // The sample is copied so the test can edit the politics section file without touching the
        // shared sample.
        AppHost.SAMPLE.copyRecursively(folder.root)
        val home = startHome(folder.root)
        home.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.view.performClick()
        AppHost.settle(3000)
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertEquals(1, CApplication.currentSectionIdx)
        val politics = home.feed(1)
        assertTrue("실시간 정치" in politics.binding.mainList.texts())

        val file = File(folder.root, "www.newsdaily.example/politics/index_outputType=appNative")
        file.writeText(file.readText().replace("실시간 정치", "방금 들어온 정치"))
        val refresh = politics.binding.sectionRefresh
        // Uses the same reflection on the private mListener: the layout is put into its refreshing
        // state and the listener is called. The reload must then both show the edited text and
        // turn the spinner off.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        refresh.isRefreshing = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppHost.settle(5000)
        assertTrue("방금 들어온 정치" in politics.binding.mainList.texts())
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun aSectionOfOnlyABlankSeparatorShowsNoStories() {
        AppHost.SAMPLE.copyRecursively(folder.root)
        File(folder.root, "www.newsdaily.example/politics/index_outputType=appNative").writeText(
            """{"section_id":"/politics","children":[{"type":"separator/default","id":"s","customFields":{},"children":[],"content":[]}]}""")
        val home = startHome(folder.root)
        // A section whose only child is a blank separator shows no text at all.
        assertEquals(listOf<String>(), home.feed(1).binding.mainList.texts())
    }

    @Test
    fun storyFeedsLoadTheirNextPageAtTheEndAndTheTimelineRefreshes() {
        val home = startHome()
        val list = home.feed(0).binding.mainList
        assertFalse("주말 한파 절정, 체감 영하 20도" in list.texts())
        // Scrolling through every section row and then one more full screen reaches the end of the
        // story feed, which loads its next page.
        list.rows()
        list.scrollBy(0, list.height)
        AppHost.settle(3000)
        assertTrue("주말 한파 절정, 체감 영하 20도" in list.texts())

        val timeline = home.feed(1).binding.mainList.findViewById<RecyclerView>(R.id.rv_timeline)
        // The refresh control sits in the timeline's parent, not in the timeline itself.
        assertFalse("여야 원내대표 회동" in timeline.texts())
        (timeline.parent as View).findViewById<View>(R.id.ll_refresh_view).performClick()
        AppHost.settle(3000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the next frame lays the new rows out
        assertTrue("여야 원내대표 회동" in timeline.texts())
    }

    @Test
    fun aCardTapOpensItsArticleTheLiveBlogOrTheRoutersPage() {
        val home = startHome()
        val list = home.feed(0).binding.mainList
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Brings the heading and story rows into layout, since textView only searches the list's
        // current children.
        list.scrollToPosition(1)
        AppHost.settle(1000)

        // Clicks the nearest view with a click listener, starting from the text itself and going
        // up through its ancestors; that view is the card holding the text.
        fun tap(text: String) = generateSequence(list.textView(text) as View) { it.parent as? View }
            .first { it.hasOnClickListeners() }.performClick()
        tap("속보  한파 특보 확대, 내일 아침 영하 12도")
        val article = app.nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, article.component!!.className)
        val item = article.getParcelableExtra<ArticleItem>("DATA")!!
        // The article is passed as an ArticleItem under DATA, with its id and its path without a
        // host.
        assertEquals("NATIONAL000000000000000001" to "national/2026/12/14/NATIONAL000000000000000001/", item.mArticleId to item.mUrl)

        tap("[라이브] 예산 정국 실시간 상황")
        val live = app.nextStartedActivity
        assertEquals(ArticleWebActivity::class.java.name, live.component!!.className)
        // A live blog opens the web article screen with LIVEBLOGGING_CHECK set.
        assertTrue(live.getBooleanExtra("LIVEBLOGGING_CHECK", false))

        // The heading's link names the 사회 sub-tab: UrlRouter asks the server what it is and pages there.
        tap("오늘의 주요 뉴스")
        AppHost.settle(5000)
        // Index 2 is the sub-tab that the heading's link names.
        assertEquals(2, home.findViewById<ViewPager>(R.id.viewpager).currentItem)
    }
}
