/*
 * Hosts the home-screen widget the way a launcher would. A shadowed AppWidgetManager creates the
 * widget, the provider builds its update, and the tests wait until the date line reads Updated
 * before looking at the list. List rows come from the app's RemoteViewsService factory. A row tap
 * is replayed by sending the list's template PendingIntent filled in with that row's fill-in
 * intent, then the recorded activity start is launched and checked. The Served rule answers the
 * section feed, and section(n) builds that feed with n story cards, so both the 20-row cap and a
 * refresh to a new count can be seen.
 */
package com.pelvimex.android.settings

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.os.Handler
import android.os.Looper
import android.widget.RemoteViews
import android.widget.RemoteViewsAdapter
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.article.model.ArticleItem
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.ArticleActivity
import com.pelvimex.android.widget.ChosunWidgetProvider
import com.pelvimex.android.widget.ChosunWidgetService
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

/** The home-screen widget as a launcher hosts it: added (APPWIDGET_UPDATE), its list rows, a row tap. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp", shadows = [WidgetTest.LauncherWidgets::class])
class WidgetTest {
    /** A launcher applies a widget's updates on its own main thread, whichever thread the app sends them from. */
    @Implements(AppWidgetManager::class)
    class LauncherWidgets : ShadowAppWidgetManager() {
        @Implementation
        override fun updateAppWidget(appWidgetId: Int, views: RemoteViews) {
            // Posting to the main looper instead of applying the update at once means an update
            // sent from a worker thread takes effect only when the main looper runs the posted
            // task.
            Handler(Looper.getMainLooper()).post { super.updateAppWidget(appWidgetId, views) }
        }
    }

    @get:Rule val served = Served()
    private val app get() = RuntimeEnvironment.getApplication()

    /** The first sub-tab's section with [n] story cards, the first of them the sample story. */
    private fun section(n: Int) = "www.newsdaily.example/index_outputType=appNative" to
        """{"date":"20261214","section_id":"/","section_name":"home","children":[{"type":"flex-chain","collection":"",
        "content":[],"customFields":{},"carouselPostion":0,"columnistPosition":0,"children":[""" +
        (0 until n).joinToString(",") { i ->
            """{"type":"story-card/default","collection":"","children":[],"customFields":{},"carouselPostion":0,
            "columnistPosition":0,"content":[{"headlines":"기사 $i","canonical_url":"/${if (i == 0) Story.PATH else "national/$i/"}","promo_items":{}}]}"""
        } + "]}]}"

    /**
     * This is the shadow through which widgets are created and their current views read. With
     * LauncherWidgets configured, it is that subclass.
     */
    private val manager get() = shadowOf(AppWidgetManager.getInstance(app))

    /** Adds a widget to the home screen (the launcher sends APPWIDGET_UPDATE) and waits for its update; returns its id. */
    private fun addWidget(): Int {
        // a launcher host applies each update afresh into its host view (where list adapters bind)
        manager.setAlwaysRecreateViewsDuringUpdate(true)
        // createWidget sends the update to ChosunWidgetProvider for a new widget using the given
        // layout, and returns the new widget id.
        val id = manager.createWidget(ChosunWidgetProvider::class.java, R.layout.chosun_widget)
        // The initial layout has no Updated text, so waiting for that prefix means the provider's
        // own update has been applied.
        Served.until { widget(id).findViewById<TextView>(R.id.date_updated).text.startsWith("Updated ") }
        return id
    }

    /**
     * Because addWidget forces views to be recreated on every update, this returns a fresh view
     * each time. Callers look it up again rather than keeping an old one.
     */
    private fun widget(id: Int) = manager.getViewFor(id)
    private fun list(id: Int) = widget(id).findViewById<ListView>(R.id.widget_listview)

    /**
     * A tap on row [i] as the launcher handles it: the list's template pending intent sent with the
     * row's fill-in intent. The row comes through RemoteViewsService, which marks each row a
     * collection child so that its fill-in applies (Robolectric's list adapter skips that step).
     */
    private fun tap(list: ListView, i: Int) {
        // The list's RemoteViewsAdapter carries the intent that names the widget's
        // RemoteViewsService.
        val intent = (list.adapter as RemoteViewsAdapter).remoteViewsServiceIntent
        // Builds that service directly and asks it for a factory with the same intent, so row i
        // here is the row the list shows at position i.
        val factory = Robolectric.buildService(ChosunWidgetService::class.java, intent).create().get().onGetViewFactory(intent)
        // The collection-child flag makes apply record the row's fill-in response. The row is
        // inflated with the list as its parent.
        val row = factory.getViewAt(i).apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, list)
        // The first element of the response's launch options is the fill-in intent that gets
        // merged into the template intent.
        val fillIn = (row.getTag(com.android.internal.R.id.fillInIntent) as RemoteViews.RemoteResponse).getLaunchOptions(row).first
        (list.tag as PendingIntent).send(app, 0, fillIn)
        // Runs the main looper so the activity start caused by the sent intent is recorded before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun updateListsTwentyStoriesAndARowTapOpensTheArticle() {
        // 25 cards are served, so seeing 20 rows shows the list is capped rather than simply
        // filled.
        served.serve(section(25), Story.file)
        CApplication.prefs!!.confirmPermission = true
        val id = addWidget()
        // The date line must contain an hours:minutes time after Updated, for example Updated
        // 14:05.
        assertTrue(widget(id).findViewById<TextView>(R.id.date_updated).text.matches(Regex("Updated .*\\d+:\\d+.*")))
        val list = list(id)
        // The cap: 20 rows out of the 25 cards served.
        assertEquals(20, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals("기사 0", row.findViewById<TextView>(R.id.widget_title).text.toString())

        tap(list, 0)
        val open = shadowOf(app).nextStartedActivity
        // The fill-in carries the first card's canonical path in WIDGET_URL, keeping its leading
        // slash.
        assertEquals("/${Story.PATH}", open.getStringExtra("WIDGET_URL"))
        // Launching the recorded intent shows that the widget URL ends up in ArticleActivity, with
        // the sample story's id in its ArticleItem.
        val article = AppHost.launch(open)
        assertTrue(article is ArticleActivity)
        assertEquals(Story.ID, article.intent.getParcelableExtra<ArticleItem>("DATA")!!.mArticleId)
    }

    @Test
    fun refreshButtonReloadsTheList() {
        served.serve(section(25))
        val id = addWidget()
        // After the widget is added, only 3 cards are served. So the list can reach 3 rows only
        // through a fresh fetch after the refresh tap.
        served.serve(section(3))
        widget(id).findViewById<View>(R.id.refresh_button).performClick()
        // list(id) is looked up on every poll, because each update rebuilds the host view.
        Served.until { list(id).adapter.count == 3 }
        assertEquals(3, list(id).adapter.count)
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    fun tabletShowsNotSupported() {
        served.serve(section(3))
        val id = addWidget()
        // On the tablet qualifier, the update puts the not-supported string in the empty view
        // instead of listing stories.
        assertEquals(app.getString(R.string.widget_not_supported_on_tablet), widget(id).findViewById<TextView>(R.id.empty_view).text.toString())
    }
}
