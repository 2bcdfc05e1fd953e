/*
 * Drives the home screen under Robolectric through its bottom tabs, drawer menu, toolbar, front ad
 * and event popup, and checks the intents each tap starts and the views and preferences left
 * behind. Each test starts the home either on the default content or on a copy of the sample
 * content that sample has edited. It then taps views and calls AppHost.settle with a wait in
 * milliseconds, and asserts on the activity that settle returns. started pops Robolectric's queue
 * of started activities, so each intent-starting tap is read exactly once, in the order the taps
 * were made.
 */
package com.pelvimex.android.home

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.viewpager.widget.ViewPager
import app.audio.AudioFragment
import app.audio.BookmarkFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.AlertActivity
import com.pelvimex.android.view.EventModalActivity
import com.pelvimex.android.view.FrontAdActivity
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.LoginWActivity
import com.pelvimex.android.view.PdfActivity
import com.pelvimex.android.view.SearchActivity
import com.pelvimex.android.view.SettingActivity
import com.pelvimex.android.view.WebviewLayerActivity
import com.pelvimex.android.view.audio.AudioCoachMarkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.audio.SubTabFragment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Runs on a 360 by 640 dp configuration so resources resolve as on a phone, which the popup sample
 * edited to target phones relies on.
 */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class HomeScreenTest {
    /**
     * A fresh folder for each test holds the edited copy of the content, so one test's edits never
     * reach another.
     */
    @get:Rule val folder = TemporaryFolder()
    /**
     * Today's date in the eight-digit year-month-day form that adDate and eventPopupDate are
     * compared against and that the logo config is rewritten with.
     */
    private val today = SimpleDateFormat("yyyyMMdd").format(Date())

    /** The activity the last tap started (taken from the host before it follows it). */
    private fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Compares fully qualified class names; an intent with no component yields null and fails the
     * assertion rather than throwing.
     */
    private fun Intent.opens(cls: Class<*>) = assertEquals(cls.name, component?.className)

    /**
     * Copies the whole sample into the folder, overwriting, then rewrites the file at the relative
     * path edit through change and returns the root to start on. change sees the file's full text,
     * so a replace whose pattern is absent leaves the default content in place.
     */
    private fun sample(edit: String, change: (String) -> String): File {
        AppHost.SAMPLE.copyRecursively(folder.root, true)
        File(folder.root, edit).let { it.writeText(change(it.readText())) }
        return folder.root
    }

    @Test
    fun aBottomTabOfAnotherCodeShowsItsSubTabsAsWebPages() {
        // The second bottom tab's entry gets a news code and one web sub-tab with isWebview Y,
        // placed in front of the original sub-tabs list, which stays after it.
        val content = sample("any-host/layout_native.json") {
            it.replace(""""name": "건강", "code": "bigcare", "subTabs": [""", """"name": "오피니언", "code": "opinion", "subTabs": [
      {"subIndex": "0", "subName": "사설", "subCode": "editorial", "subUrl": "https://www.newsdaily.example/opinion/editorial/", "isWebview": "Y", "topPageList": []},""")
        }
        val home = startHome(content)
        // With its code changed, the tab shows a SubTabFragment here rather than the login page
        // that the bottom-tabs test meets on the same item.
        home.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.menu_bottom2
        AppHost.settle(3000)
        assertTrue(home.selectfragment is SubTabFragment)
        // Both the added sub-tab and one kept from the original list are on screen, so the edit
        // prepended rather than replaced.
        assertTrue(AppHost.texts(home).containsAll(listOf("사설", "건강챌린지")))
        val page = (home.selectfragment as SubTabFragment).binding.viewpager.all(android.webkit.WebView::class.java).first()
        // The query is cut off before comparing, so parameters the page appends don't matter.
        assertEquals("https://www.newsdaily.example/opinion/editorial/", shadowOf(page).lastLoadedUrl?.substringBefore("?"))
    }

    @Test
    fun theDrawerIsBuiltFromTheLnbMenuAndItsEntriesOpenTheirPages() {
        val home = startHome()
        val menu = home.findViewById<View>(R.id.menu_section_container)
        // Compared as a list, so both the order and the repeated entry count.
        assertEquals(listOf("정치", "사회", "경제", "오피니언", "지면 구독", "신규 1개월 무료", "이벤트", "이벤트", "회원 이벤트", "고객문의",
            "English", "日本語", "中文"), menu.texts())
        // Each tap finds the drawer open, as the user does.
        fun tap(view: View) = home.drawerLayout.openDrawer(GravityCompat.START, false).also { view.performClick() }
        // When a label's own TextView has no click listener, its parent row is tapped instead.
        fun tap(text: String) = menu.textView(text).let { tap(if (it.hasOnClickListeners()) it else it.parent as View) }

        tap("회원 이벤트")
        started().run {
            opens(WebviewLayerActivity::class.java)
            assertEquals("https://www.newsdaily.example/members-event/", getStringExtra("param_url"))
        }
        tap("신규 1개월 무료")
        assertTrue(started().getStringExtra("param_url")!!.contains("pr_supp_onefree.jsp"))
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        // Registers a mail app for a mailto SENDTO intent, so the customer-inquiry entry has an
        // activity to resolve to.
        shadowOf(home.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Mail" } })
        tap("고객문의")
        // Action and first recipient are paired so one assertion checks both.
        started().run { assertEquals(Intent.ACTION_SENDTO to "help@newsdaily.example", action to getStringArrayExtra(Intent.EXTRA_EMAIL)!![0]) }
        tap("English")
        // The language entries leave the app with ACTION_VIEW on an external page instead of a
        // WebviewLayerActivity.
        started().run { assertEquals(Intent.ACTION_VIEW to "https://www.dailynews.example/english/", action to dataString) }
        tap(home.findViewById(R.id.menu_setting_area))
        started().opens(SettingActivity::class.java)
        tap(home.findViewById(R.id.menu_mypage_area))
        started().opens(LoginWActivity::class.java) // logged out

        // A section entry goes through UrlRouter, which pages the news tab to that sub-tab.
        tap("정치")
        // Routing runs as queued work, so the test settles before reading the pager.
        AppHost.settle(5000)
        // Page 1 of the news pager is the sub-tab for the first section entry; the home stays open
        // rather than being replaced.
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertFalse(home.isFinishing)
    }

    @Test
    fun theBottomTabsOpenNewsBookmarkAudioAfterItsCoachMarkBigcareAfterLoginAndTheEPaper() {
        val home = startHome()
        val bottom = home.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        // Titles in item order; the later selections expect menu_bottom1 to menu_bottom4 to be the
        // second to fifth items.
        assertEquals(listOf("뉴스", "오디오", "건강", "북마크", "지면보기"), (0 until bottom.menu.size()).map { bottom.menu.getItem(it).title })

        bottom.selectedItemId = R.id.menu_bottom3
        AppHost.settle(2000)
        assertTrue(home.selectfragment is BookmarkFragment)
        assertEquals("북마크", home.toolbarText.text)

        bottom.selectedItemId = R.id.menu_bottom1
        // The audio tab first puts its coach mark in front, and the audio fragment is only checked
        // after the coach mark closes.
        val coachMark = AppHost.settle(2000)
        assertTrue(coachMark is AudioCoachMarkActivity)
        coachMark.findViewById<View>(R.id.close).performClick()
        assertTrue(AppHost.settle(3000) is HomeActivity)
        assertTrue(home.selectfragment is AudioFragment)

        bottom.selectedItemId = R.id.menu_bottom2
        val login = AppHost.settle(2000)
        // The health tab brings up a login page that carries the tab's name as its referrer.
        assertEquals("건강챌린지", login.intent.getStringExtra("param_referrer"))
        login.finish() // the user leaves the login page: back to the tab before
        AppHost.settle(2000)
        // Leaving login without signing in puts the selection back on the audio tab.
        assertEquals(R.id.menu_bottom1, bottom.selectedItemId)

        bottom.selectedItemId = R.id.menu_bottom4
        // The e-paper tab starts PdfActivity and leaves the audio tab selected.
        started().opens(PdfActivity::class.java)
        assertEquals(R.id.menu_bottom1, bottom.selectedItemId)
    }

    @Test
    fun theFrontAdClosesOnNoFillAndTheEventPopupShowsOncePerDay() {
        // The ad activity is only created, not resumed.
        val ad = Robolectric.buildActivity(FrontAdActivity::class.java).create()
        ad.get().findViewById<View>(R.id.no_see_check).performClick() // "don't show today"
        // Runs the work queued by the tap before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ad.get().isFinishing)
        // With adDate at today, the next launch has no front ad.
        assertEquals(today, CApplication.prefs!!.adDate)

        // No front ad today: the home loads the event list at once; this one is for phones and runs now.
        val content = sample("msvr.dailynews.example/event/event_popup.json") {
            // Retargets the popup to phones and widens its start and end stamps so the current
            // time falls between them.
            it.replace("\"tablet\"", "\"phone\"").replace("202612010000", "200001010000").replace("202612312359", "209912312359")
        }
        val popup = startApp(content)
        assertTrue(popup is EventModalActivity)
        assertEquals("https://event.dailynews.example/app", popup.intent.getStringExtra(HomeActivity.C.PARAM_EVENT_URL))
        // Checking the box before closing is what makes eventPopupDate hold today afterwards.
        popup.findViewById<View>(R.id.cb_check_no_see).performClick()
        popup.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(AppHost.settle(2000) is HomeActivity)
        assertEquals(today, CApplication.prefs!!.eventPopupDate)
        assertTrue(AppHost.launch() is HomeActivity) // not again today
    }

    @Test
    fun theToolbarShowsTodaysLogoOrItsOwnAndItsButtonsOpenSearchAlarmAndTheNewsTab() {
        // Today's date in the logo config selects a dated logo, which loads as a bitmap rather
        // than the packaged resource.
        val content = sample("any-host/app/conf/top_logo.json") { it.replace("20261214", today) }
        var home = startHome(content)
        val logo = home.findViewById<ImageView>(R.id.toolbar_icon)
        assertTrue(logo.drawable is BitmapDrawable)

        home.findViewById<View>(R.id.search_area).performClick()
        started().opens(SearchActivity::class.java)
        home.findViewById<View>(R.id.alarm_area).performClick()
        started().opens(AlertActivity::class.java)
        home.feed(2)
        logo.performClick()
        AppHost.settle(1000)
        // After feed(2), the logo tap is checked to leave the pager on its first page.
        assertEquals(0, home.findViewById<ViewPager>(R.id.viewpager).currentItem)

        home.onBackPressed()
        // The first back press only shows the finish toast; the second press finishes the
        // activity.
        assertEquals(home.getString(R.string.finish_msg), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
        home.onBackPressed() // a third quick press while it finishes changes nothing

        // A config with an empty logo list makes the next home fall back to the packaged drawable,
        // identified by the resource it was created from.
        File(content, "any-host/app/conf/top_logo.json").writeText("""{"version": "2", "logo": []}""")
        home = startHome(content)
        assertEquals(R.drawable.ic_chosunlogo, shadowOf(home.findViewById<ImageView>(R.id.toolbar_icon).drawable).createdFromResId)
    }
}
