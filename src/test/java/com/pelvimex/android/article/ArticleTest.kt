/*
 * Opens the sample article in ArticleActivity with the extras a home card passes, then checks what
 * it renders and what its controls do. It covers every text block, flowing text beside photos, web
 * views for the table and embeds, the lead image, empty ad slots, pull to refresh, text size,
 * bookmarking, and the gallery, photo and text-copy screens its blocks open. Each test serves the
 * sample in @Before, then open() launches and settles. Host.settle advances the main looper's
 * clock so image loads and posted delays finish before the assertions run. The video test serves
 * an edited copy of the sample instead.
 */
package com.pelvimex.android.article

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import app.article.Image
import app.article.model.ArticleItem
import app.util.FontSettings
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.article.Host.settle
import com.pelvimex.android.article.Host.views
import com.pelvimex.android.view.ArticleActivity
import com.pelvimex.android.view.GalleryFullActivity
import com.pelvimex.android.view.PhotoFullActivity
import com.pelvimex.android.view.TextCopyActivity
import com.pelvimex.android.view.article.flowtextview.FlowTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The native article (ArticleActivity) on the sample content, opened as a home card opens it. */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class ArticleTest {
    /**
     * Used only by the video test, which copies the sample here in order to edit it.
     */
    @get:Rule val folder = TemporaryFolder()

    @Before
    fun serve() {
        AppHost.serve()
    }

    @Test
    fun articleShowsEveryBlock() {
        val a = open()
        AppHost.screenshot(File("target/article-screen.png"), a)
        // Texts from every block of the sample article, including a bullet list joined by blank
        // lines, a two-line quote and the gallery's page counter.
        assertTrue(AppHost.texts(a).containsAll(listOf("첫눈 내린 도시, 출근길 정체", "밤새 5cm 쌓여 버스 운행 지연", "김기자",
            "이기자", "기사 듣기", "서울에 올겨울 첫눈이 내렸다.", "출근길 상황", "• 버스 지연\n\n• 지하철 혼잡", "[관련: 정치 소식]",
            "가운데 사진", "1 / 2", "갤러리 둘", "인용 첫 줄\n인용 둘째 줄", "강조 인용", "함께 볼 기사", "• 정치 소식", "5cm",
            "#겨울", "국회 예산안 통과", "12")))
        // Exactly two FlowTextViews in layout order: the text wrapping around the left photo, then
        // the text wrapping around the right photo.
        assertEquals(listOf("왼쪽 사진 옆으로 흐르는 글.", "오른쪽 사진 옆으로 흐르는 글."), views<FlowTextView>(a).map { it.text.toString() })
        // A web view's page is whichever of loadDataWithBaseURL or loadData it was given last. Web
        // views that never loaded anything are dropped.
        val pages = views<WebView>(a).mapNotNull { shadowOf(it).run { lastLoadDataWithBaseURL?.data ?: lastLoadData?.data } }
        // Each marker must appear in at least one page: the table's HTML, a social embed and a
        // video wrapper with an aspect ratio. The marker is the assertion message, so a failure
        // names it.
        listOf("표 설명 HTML", "instagram.com", "data-aspect-ratio").forEach { s -> assertTrue(s, pages.any { s in it }) }
        assertTrue(a.findViewById<ImageView>(R.id.img).drawable is BitmapDrawable)
        // The body ad slots ask the Ad Manager stand-in, which has no fill: each slot gives way to its empty text.
        with(a.mContentData) {
            // All three body ad slots end hidden, and the top slot's empty text is visible.
            assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(mAdBodyTop, mAdBodyMiddle, mAdBodyBottom).map { it!!.visibility })
            assertEquals(View.VISIBLE, mAdBodyTopEmptyText!!.visibility)
        }
        // Pull to refresh (its listener, as the gesture ends; Robolectric does not run the spinner's animation):
        // the article is there once again, and the spinner stops.
        val refresh = a.findViewById<SwipeRefreshLayout>(R.id.refresh)
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as OnRefreshListener).onRefresh()
        settle()
        // After the refresh the container holds three children again, not six, and the spinner is
        // off.
        assertEquals(listOf(3, false), listOf(a.container.childCount, refresh.isRefreshing))
    }

    @Test
    fun textSizeButtonRestylesTheBody() {
        val a = open()
        // The text-size action view opens the size buttons, and button 4 selects index 4.
        a.mMenu!!.findItem(R.id.menu_textsize).actionView!!.performClick()
        a.findViewById<View>(R.id.text_size_btn4).performClick()
        settle()
        // The table value is treated as sp and converted with scaledDensity. For example, a value
        // of 20 at a scaled density of 2 would give 40 px.
        val px = FontSettings.defaultTextSizeValue[4] * a.resources.displayMetrics.scaledDensity
        assertEquals(px, views<TextView>(a).first { it.text.toString() == "서울에 올겨울 첫눈이 내렸다." }.textSize)
        // Both flow-text views take the same size, and the chosen index is saved in prefs.
        assertEquals(listOf(px, px), views<FlowTextView>(a).map { it.textsize })
        assertEquals(4, CApplication.prefs!!.settingArticleTextSizeIdx)
    }

    @Test
    fun bookmarkLogsInFirstThenRefreshesAndAdds() {
        val a = open()
        val bookmark = a.mMenu!!.findItem(R.id.menu_bookmark).actionView!!.findViewById<View>(R.id.bookmark_icon)
        // While signed out, the first tap goes through sign-in. Afterwards the comments web view
        // reloads exactly once, and a second tap adds the bookmark, confirmed by a toast.
        Host.bookmarkSignsIn(a, bookmark)
        assertEquals(1, shadowOf(a.findViewById<WebView>(R.id.comments100)).reloadInvocations)
        bookmark.performClick()
        settle()
                assertEquals(a.getString(R.string.add_bookmark), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun galleryPhotoAndTextCopyOpenFromTheirBlocks() {
        val a = open()
        // A gallery page: the image area, then its caption.
        views<ViewGroup>(a).first { (it.getChildAt(1) as? TextView)?.text == "갤러리 하나" }.findViewById<View>(R.id.parentArea).performClick()
        val gallery = settle() as GalleryFullActivity
        // total_num carries its own leading space and slash, so the two labels read "1 / 2"
        // together.
        assertEquals(listOf("1", " / 2", "갤러리 하나"), listOf(R.id.current_num, R.id.total_num, R.id.caption).map { gallery.findViewById<TextView>(it).text.toString() })
        assertEquals(Image(PHOTO + "photo1.png", "갤러리 하나"), gallery.items[0])
        // Tapping the zoomable image hides the caption area.
        views<ImageView>(gallery).first { it.javaClass.simpleName == "TouchImageView" }.performClick()
        assertEquals(View.GONE, gallery.captionArea.visibility)
        // Finishing and settling returns to the article, so the next block tap starts from it.
        back(gallery)

        // The lead image area opens the photo screen, passing the resized address in photo_url.
        a.findViewById<View>(R.id.imgArea).performClick()
        val photo = settle() as PhotoFullActivity
        assertEquals(PHOTO + "lead.png", photo.intent.getStringExtra("photo_url"))
        assertTrue(photo.binding.photoView.drawable is BitmapDrawable)
        back(photo)

        // A long press on a body paragraph opens the copy screen with that paragraph as HTML. The
        // HTML holds the androidCall('1') call, keeps the bold markup and uses the font size of
        // the current size index.
        views<TextView>(a).first { it.text.toString() == "서울에 올겨울 첫눈이 내렸다." }.performLongClick()
        val copy = settle() as TextCopyActivity
        val html = shadowOf(copy.binding.dialogWebview).lastLoadDataWithBaseURL.data
        assertTrue(html, listOf("androidCall('1')", "첫눈</b>이 내렸다.", "font-size:${FontSettings.defaultTextSizeValue[CApplication.prefs!!.settingArticleTextSizeIdx]}px").all { it in html })
    }

    @Test
    fun videoEmbedWithoutAspectRatioKeepsItsAddress() {
        // Copies the whole sample, then swaps the aspect-ratio div in the article's JSON for an
        // iframe. The backslash-escaped quotes match the way the HTML is stored inside the JSON
        // string.
        AppHost.SAMPLE.copyRecursively(folder.root)
        val file = File(folder.root, "www.newsdaily.example/national/2026/12/14/NATIONAL000000000000000001/index_outputType=json")
        file.writeText(file.readText().replace("""<div data-aspect-ratio=\"0.5625\"></div>""", """<iframe src=\"https://video.example/v\"></iframe>"""))
        AppHost.serve(folder.root)
        val pages = views<WebView>(open()).mapNotNull { shadowOf(it).run { lastLoadDataWithBaseURL?.data ?: lastLoadData?.data } }
        // Without an aspect ratio, the iframe's src still reaches a page unchanged.
        assertTrue(pages.any { "src=\"https://video.example/v\"" in it })
    }

    /**
     * Prefix of every served photo address in the sample.
     */
    private val PHOTO = "https://www.newsdaily.example/resizer/"

    /** Opens the rich sample article with the extras a home card passes (SectionBaseView.articleURLload). */
    private fun open(): ArticleActivity {
        // The item carries only the URL path and the article id, the same two fields a home card
        // fills in.
        val item = ArticleItem().apply { mUrl = "national/2026/12/14/NATIONAL000000000000000001/"; mArticleId = "NATIONAL000000000000000001" }
        AppHost.launch(AppHost.intentFor(".view.ArticleActivity").putExtra("DATA", item))
        // Returns the top activity once things settle. The cast fails the test if the article did
        // not open.
        return settle() as ArticleActivity
    }

    private fun back(activity: Activity) {
        // Finishes the screen and settles, so the activity below it is on top again.
        activity.finish()
        settle()
    }
}
