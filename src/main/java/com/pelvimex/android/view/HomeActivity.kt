/*
 * HomeActivity runs the main screen: a toolbar with a drawer toggle, a left drawer menu built at
 * runtime, and a bottom bar whose item menu_bottomN stands for position N in
 * CApplication.mainTab.tabs. Each position's fragment is added once under the tag
 * "Fragment<position>" and after that is only shown or hidden. Bottom-bar taps, intent extras,
 * activity results and the IN_ARTICLE broadcast all end in showTabWithTracking or showFragment.
 * Those set mCode from the tab's code, update selectfragment, reshape the toolbar and send
 * analytics. The lifecycle callbacks also start Branch link sessions, bind AudioService, pause and
 * resume banner ads, and run the front ad and event popup, which are limited by dates stored in
 * CApplication.prefs.
 */
package com.pelvimex.android.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.admanager.AdManagerAdView
import app.analytics.GA4Manager
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.chartbeat.androidsdk.Tracker
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.binding.HomeBinding as ActivityHomeBinding
import com.pelvimex.android.network.RetrofitCallBack
import com.pelvimex.android.view.audio.AudioCoachMarkActivity
import com.pelvimex.android.view.audio.AudioService
import com.pelvimex.android.view.tablet.TabletSettingActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import app.download.DataDownload
import app.download.RetrofitClient
import app.audio.AudioFragment
import app.audio.BookmarkFragment
import app.audio.MainTabFragment
import app.audio.NewsMenuFragment2
import app.audio.SubTabFragment
import io.branch.referral.Branch
import io.branch.referral.BranchError
import app.article.model.ArticleItem
import model.EventInfo
import app.article.model.Menu2 as LnbMenuItem
import org.json.JSONObject
import app.audio.coachmark.FocusedMediaPlayer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.ui.BaseBindingActivity
import app.util.AppPreferences
import app.util.AppUrls as ChosunUrls
import app.util.CommonUtils
import app.util.LoginManager
import app.util.ThemeColors
import app.util.UrlRouter
import app.util.WidgetConstants
import java.text.SimpleDateFormat
import java.util.Date
import app.audio.TabPageFragment
import android.os.Build

class HomeActivity : BaseBindingActivity<ActivityHomeBinding>() {

    // region View Properties
    val drawerLayout: DrawerLayout by lazy { findViewById(R.id.drawer_layout) }
    /**
     * Links the drawer to the toolbar's home button. It is built in onCreate and synced once
     * there.
     */
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var toolbarImage: ImageView
    lateinit var toolbarText: TextView
    lateinit var bottomNavView: BottomNavigationView
    /**
     * Index into CApplication.mainTab.tabs and also the N of the bottom item id menu_bottomN.
     * onSaveInstanceState saves it under "position".
     */
    var currentPosition: Int = 0
    lateinit var mAppBarLayout: AppBarLayout
    /**
     * Nullable, so showFragment changes its visibility through safe calls and does nothing while
     * it is null.
     */
    var tabLayout: TabLayout? = null
    var tab_container: LinearLayout? = null

    // endregion View Properties

    // region Properties
    private var notiFlag = false
    private var clickUrl: String? = null
    private var pageTitle: String? = null
    /**
     * Time of the back press that last showed the exit toast. onBackPressed measures the
     * C.TOAST_DELAY window from it.
     */
    private var lastBackPressTime: Long = 0
    private var exitToast: Toast? = null

    /**
     * Set by onServiceConnected and cleared on disconnect or in finish. It keeps bindAudioService
     * from binding again and tells finish whether to unbind.
     */
    var mIsConnService = false // Audio Binding
    var mServiceConnection: ServiceConnection? = null
    /**
     * Set by onTrimMemory when the UI is hidden. onRestart then reloads the event popup once and
     * clears it.
     */
    private var pendingEventPopup = false
    /**
     * The tab that was current before the last bottom-bar switch. Results 1000 (cancelled) and
     * 1400 select it again after the BigCare screens.
     */
    var previousPosition = 0
    /**
     * Assigned only when showFragment reaches its end. The early returns for the audio coach mark
     * and the BigCare section keep the previous value, and reading it before the first assignment
     * throws.
     */
    lateinit var selectfragment: Fragment
    private var eventInfo: EventInfo? = null
    /**
     * Code of the tab last passed to showFragment. It is set even when that call returns early,
     * and toolbarChange and trackScreen branch on it.
     */
    var mCode: String = ""
    /**
     * View ids of the banner slots. onResume, onPause and finish look up each one and resume,
     * pause or destroy it. A slot absent from the current layout yields null, which the safe calls
     * skip.
     */
    var mGoogleAdIdArray: ArrayList<Int> = arrayListOf(R.id.google_banner_section_ah1, R.id.google_banner_section_ah2, R.id.google_banner_section_ah3, R.id.google_banner_section_as1, R.id.google_banner_section_as2, R.id.google_banner_section_as3)
    /**
     * Holds only the slot found last by those loops.
     */
    var mAdView: AdManagerAdView? = null
    /**
     * Points to this activity, for callbacks where this would mean an inner object.
     */
    val mContext: HomeActivity = this

    private val navListener = BottomNavigationView.OnNavigationItemSelectedListener { item -> onBottomNavItemSelected(item) }

    /**
     * Branch init callback, used by both init and reInit. Errors and links without a canonical URL
     * are ignored. A live-blogging link opens ArticleWebActivity with the path of the URL. Any
     * other URL goes to UrlRouter.
     */
    private val sessionCallback = object : Branch.BranchReferralInitListener {
        override fun onInitFinished(obj: JSONObject?, error: BranchError?) {
            if (error == null) {
                val liveUrl = obj?.optString("\$canonical_url")
                val liveBloggingCheck = obj?.optString("liveBlogging")
                if (!liveUrl.isNullOrEmpty()) {
                    if (liveBloggingCheck == "Y") {
                        val item = ArticleItem()
                        val intent = Intent(mContext, ArticleWebActivity::class.java)
                        // The domain is stripped and a native output flag is added. For example,
                        // CHOSUN_DOMAIN + "/live/1" becomes "/live/1?outputType=native".
                        item.mUrl = liveUrl.replace(ChosunUrls.CHOSUN_DOMAIN, "") + "?outputType=native"
                        val bundle = Bundle().apply {
                            putParcelable("DATA", item)
                        }
                        intent.putExtra("DATAbundle", bundle)
                        // Marks the article as live blogging so that ArticleWebActivity can tell
                        // it apart from an ordinary article.
                        intent.putExtra("LIVEBLOGGING_CHECK", true)
                        mContext.startActivity(intent)
                    } else {
                        UrlRouter(mContext).start(liveUrl, null, null)
                    }
                }
            }
        }
    }

    /**
     * On IN_ARTICLE with CHECK equal to NOT_INIT, shows position 1 and then the news position. The
     * NOT_INIT value makes showFragment commit at once and skip the audio coach mark, so both
     * fragments exist even while the activity is not in front.
     */
    private val articleReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "IN_ARTICLE") {
                if (intent.getStringExtra("CHECK") == "NOT_INIT") {
                    showTabWithTracking(1, "NOT_INIT")
                    showTabWithTracking(C.NEWS_POSITION, "NOT_INIT")
                }
            }
        }
    }

    // endregion Properties

    // #=================================================================================================
    // # Activity lifecycle
    // #=================================================================================================

    // region Activity lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        // The steps below run in order. The toolbar views must be assigned before the first
        // showTabWithTracking, because toolbarChange reads them.
        super.onCreate(savedInstanceState)

        // Toolbar and layout settings
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbarImage = findViewById(R.id.toolbar_icon)
        // Needs toolbarImage from the line above. A missing or empty TOP_LOGO_URL falls back to
        // the built-in logo.
        setTopLogo(intent.getStringExtra("TOP_LOGO_URL"))
        mAppBarLayout = findViewById(R.id.id_toolbar_container)
        toolbarText = findViewById(R.id.toolbar_title)
        supportActionBar?.title = ""
        toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // Only a listener for analytics is added. The toggle draws the hamburger icon through
        // syncState and setHomeAsUpIndicator.
        drawerLayout.addDrawerListener(HeaderDrawerListener())
        toggle.syncState()
        with(supportActionBar) {
            this?.setHomeButtonEnabled(true)
            this?.setDisplayHomeAsUpEnabled(true)
            this?.setHomeAsUpIndicator(R.drawable.ic_menu)
        }
        // Shows the news position first. showFragment does not use bottomNavView, so it can run
        // before the bar is looked up.
        showTabWithTracking(C.NEWS_POSITION)
        bottomNavView = findViewById(R.id.bottom_nav_view)
        // Replaces the default bar items with server tabs when mainTab is not the default.
        buildBottomMenu(bottomNavView)
        // Applies theme backgrounds for each screen area, keyed by location name.
        ThemeColors(baseContext).BgLocationBinder().location("SECTION_TOP_LOGO_BG", toolbar)
        ThemeColors(baseContext).BgLocationBinder().location("SECTION_TOP_CATEGORY_MENU_BG", findViewById<TabLayout>(R.id.tablayout))
        ThemeColors(baseContext).BgLocationBinder().location("SECTION_BOTTOM_TAP_BG", bottomNavView)

        // Fix for activity restart
        if (savedInstanceState != null) {
            // A restored activity may come back with the bar invisible, so it is made visible
            // again.
            if (bottomNavView.visibility == View.INVISIBLE) {
                bottomNavView.visibility = View.VISIBLE
            }
        }

        // Show ads
        if (!intent.getBooleanExtra(key_noadd, false)) {
            // Skipped when key_noadd is set, which recreate does so that a restart does not show
            // the front ad again.
            showFrontAdIfNeeded()
        }

        // Bottom menu clicks
        bottomNavView.visibility = View.VISIBLE
        // Taps are handled only from here on, so the items rebuilt above do not fire during setup.
        bottomNavView.setOnNavigationItemSelectedListener(navListener)

        // Left menu, login and article receiver
        buildLnbMenu()
        // Restores the login from a stored token and refreshes the drawer header when the attempt
        // finishes.
        loginWithToken()
        registerArticleReceiver()

        // Open article
        if (intent.hasExtra(WidgetConstants.URL)) {
            // Widget links are relative. substring(1) drops the first character before the domain
            // is added, so "/news/1" becomes CHOSUN_DOMAIN + "news/1".
            val url: String? = intent.getStringExtra(WidgetConstants.URL)
            if (!url.isNullOrEmpty()) {
                UrlRouter(this).start(ChosunUrls.CHOSUN_DOMAIN + url.substring(1), null, null)
            }
        } else if (intent.hasExtra(key_data)) {
            val bundle: Bundle? = intent.getBundleExtra(key_data)
            // The non-null assertion means key_data must carry a Bundle whenever it is present.
            notiFlag = bundle!!.getBoolean(key_noti)
            clickUrl = bundle.getString(key_url)
            pageTitle = bundle.getString(key_title)
            // A push with no URL opens the alert tab. A push or other launch that has a URL opens
            // that page. A non-push launch without a URL does nothing more.
            if (notiFlag) {
                if (clickUrl.isNullOrEmpty()) {
                    moveToAlertTab()
                } else {
                    UrlRouter(this).start(clickUrl!!, null, null)
                }
            } else {
                if (!clickUrl.isNullOrEmpty()) {
                    UrlRouter(this).start(clickUrl!!, null, null)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Starts the Branch session from the intent's link data. The result arrives in
        // sessionCallback.
        Branch.sessionBuilder(this).withCallback(sessionCallback).withData(intent?.data).init()
        bindAudioService()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Reinitialises only when the new intent sets branch_force_new_session to true. Otherwise
        // the existing session is kept.
        if (intent != null && intent.hasExtra("branch_force_new_session") && intent.getBooleanExtra("branch_force_new_session", false)) {
            Branch.sessionBuilder(this).withCallback(sessionCallback).reInit()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads the popup once after returning from the background, then clears the flag so a
        // second restart does not load it again.
        if (pendingEventPopup) {
            loadEventPopup()
            pendingEventPopup = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, because login can change on other screens.
        updateLoginState()
        trackScreen()
        // Banner slots belong to the phone TabPageFragment only. Other tabs and tablets leave the
        // ads untouched.
        if (!CommonUtils.isTablet(this) && selectfragment is TabPageFragment) {
            for (id in mGoogleAdIdArray) {
                mAdView = findViewById(id)
                mAdView?.resume()
            }
        }
        CApplication.prefs?.let {
            // The flag is cleared before recreate, so the restarted activity does not recreate
            // itself again.
            if (it.settingDarkmodeEnable) {
                it.settingDarkmodeEnable = false
                recreate()
            }
        }
        val intent: Intent = intent
        if (intent.hasExtra("LIVEBLOGGING_CHECK")) {
            if (intent.getBooleanExtra("LIVEBLOGGING_CHECK", false)) {
                // Goes to section 0, page 0. setIntent(Intent()) replaces the intent so later
                // resumes do not repeat this.
                goSectionWithIndex()
                setIntent(Intent())
            }
        }
        // An index handed in by another screen selects that page of section 0. Removing the extra
        // makes it work only once.
        if (intent.hasExtra(C.PARAM_INDEX)) {
            goSectionWithIndex(intent.getIntExtra(C.PARAM_INDEX, 0))
            intent.removeExtra(C.PARAM_INDEX)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // This level means the whole UI went to the background. Marking it makes onRestart fetch
        // the event popup again.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            pendingEventPopup = true
        }
    }

    override fun onPause() {
        super.onPause()
        // Tells Chartbeat the current view was left. onResume reports the view again through
        // trackScreen.
        leftChartbeat()
        if (!CommonUtils.isTablet(this) && selectfragment is TabPageFragment) {
            for (id in mGoogleAdIdArray) {
                mAdView = findViewById(id)
                mAdView?.pause()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onRestoreInstanceState so the same tab is shown after the process or
        // configuration comes back.
        outState.putInt("position", currentPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        currentPosition = savedInstanceState.getInt("position")
        // Section 0 first restores its downloaded section data, then the tab is shown again.
        if (currentPosition == 0) {
            DataDownload(this).restoreSection()
        }
        showTabWithTracking(currentPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells other components to remove the top audio player.
        sendBroadcast(Intent(C.TOP_PLAYER_REMOVE))
    }

    /**
     * Also runs from recreate. It stops and unbinds the audio service, clears
     * CApplication.mService and resets the player's pause flag, so the next bind starts clean. It
     * then destroys the banner slots, drops the article receiver and broadcasts FINISH.
     */
    override fun finish() {
        super.finish()
        CApplication.mService?.lossAudioFocus()
        if (CApplication.mService != null && mServiceConnection != null) {
            CApplication.mService?.stop()
            FocusedMediaPlayer.mIsPause = false
            if (mIsConnService) unbindService(mServiceConnection!!)
            mIsConnService = false
            mServiceConnection = null
            CApplication.mService = null
        }
        if (!CommonUtils.isTablet(this) && selectfragment is TabPageFragment) {
            for (id in mGoogleAdIdArray) {
                mAdView = findViewById(id)
                mAdView?.destroy()
            }
        }
        unregisterReceiver(articleReceiver)
        sendBroadcast(Intent("FINISH"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Request codes: 600 selects the bar item id in "tab_position". 800 (my page or login)
            // returns to section 0. 1000 (login for BigCare) opens BigCare. 1200 (coach mark)
            // shows the current tab again, now past the coach mark. 1300 (front ad) loads the
            // event popup. 1400 (BigCare) returns to the previous tab.
            when (requestCode) {
                600 -> bottomNavView.selectedItemId = data!!.getIntExtra("tab_position", R.id.menu_bottom0)
                800 -> goSectionWithIndex()
                1000 -> startActivityForResult(Intent(this, BigCareActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1400)
                1200 -> showFragment(currentPosition)
                1300 -> loadEventPopup()
                1400 -> selectBottomTab(previousPosition)
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1000) {
            // Cancelling the BigCare login also returns the bar to the tab that was selected
            // before BigCare.
            selectBottomTab(previousPosition)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // On tablets, a day or night switch resets the foreign-language button backgrounds, so the
        // shape drawable is resolved again for the new mode. An undefined night mode is ignored.
        if (CommonUtils.isTablet(mContext)) {
            val currentMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (currentMode == Configuration.UI_MODE_NIGHT_NO || currentMode == Configuration.UI_MODE_NIGHT_YES) {
                findViewById<LinearLayout>(R.id.menu_section_container).let {
                    (it.findViewById<TextView>(R.id.english_btn)).background = ContextCompat.getDrawable(mContext, R.drawable.lnb_bottom_button_shape)
                    (it.findViewById<TextView>(R.id.japan_btn)).background = ContextCompat.getDrawable(mContext, R.drawable.lnb_bottom_button_shape)
                    (it.findViewById<TextView>(R.id.china_btn)).background = ContextCompat.getDrawable(mContext, R.drawable.lnb_bottom_button_shape)
                }
            }
        }

        if (bottomNavView.visibility == View.INVISIBLE) {
            bottomNavView.visibility = View.VISIBLE
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Reports each touch to Chartbeat for engaged-time tracking.
        Tracker.userInteracted()
    }

    /**
     * Restarts by finishing and starting the same intent with a fade. The push data and widget URL
     * are removed so they are not opened twice, and key_noadd keeps the front ad from showing.
     */
    override fun recreate() {
        finish()
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
        if (intent.hasExtra(key_data)) intent.removeExtra(key_data)
        if (intent.hasExtra(WidgetConstants.URL)) intent.removeExtra(WidgetConstants.URL)
        intent.putExtra(key_noadd, true)
        startActivity(intent)
    }

    // endregion Activity lifecycle

    // #=================================================================================================
    // # View click events
    // #=================================================================================================
    // region View click events
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.section_menu, menu)
        // Listeners are set on the layouts inside the alarm and search action views, not on the
        // menu items. Tablets hide the alarm item.
        menu.findItem(R.id.menu_alarm)?.actionView?.findViewById<LinearLayout>(R.id.alarm_area)?.setOnClickListener { onAlarmClick(it) }
        menu.findItem(R.id.menu_search)?.actionView?.findViewById<LinearLayout>(R.id.search_area)?.setOnClickListener { onSearchClick(it) }
        if (CommonUtils.isTablet(this)) {
            menu.findItem(R.id.menu_alarm)?.isVisible = false
        }
        return true
    }

    // Bottom menu clicks
    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_bottom0 -> {
                previousPosition = currentPosition
                this.currentPosition = 0
                showTabWithTracking(this.currentPosition)
                return true
            }
            R.id.menu_bottom1 -> {
                previousPosition = currentPosition
                this.currentPosition = 1
                showTabWithTracking(this.currentPosition)
                return true
            }
            R.id.menu_bottom2 -> {
                previousPosition = currentPosition
                this.currentPosition = 2
                showTabWithTracking(this.currentPosition)
                return true
            }
            R.id.menu_bottom3 -> {
                previousPosition = currentPosition
                this.currentPosition = 3
                showTabWithTracking(this.currentPosition)
                return true
            }
            R.id.menu_bottom4 -> {
                startActivity(Intent(this, PdfActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                // Analytics for item 4 use the subTab of tab 0 at CApplication.currentSectionIdx,
                // like the other click events here.
                CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].let { subTab ->
                    GA4Manager("click_menu", subTab.subCode, menuType = GA4Manager().getBottomTab(4)).sendData()
                }
                return false
            }
            else -> return false
        }
    }

    // Header menu click
    private inner class HeaderDrawerListener : DrawerLayout.DrawerListener {
        override fun onDrawerClosed(drawerView: View) {}
        override fun onDrawerStateChanged(newState: Int) {}
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
        override fun onDrawerOpened(drawerView: View) {
            CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].let { subTabeve ->
                GA4Manager("click_header", subTabeve.subCode, buttonName = "메뉴").sendData()
            }
        }
    }

    private fun onToolbarImageClick(view: View) {
        CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].let { subTab ->
            GA4Manager("click_header", subTab.subCode, buttonName = "홈버튼").sendData()
        }
        goSectionWithIndex()
    }

    // LNB Menu click
    private fun onLnbItemClick(name: TextView, menu: LnbMenuItem, view: View) {
        CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].let { subTab ->
            GA4Manager(eventName = "click_LNB", contentGroup1 = subTab.subCode, buttonName = name.text.toString()).sendData()
        }
        if (menu.code == "question") {
            val emailAddress = getString(R.string.setting_question_email_address)
            CommonUtils.sendEmail(this, emailAddress, getString(R.string.setting_question_email_title), getString(R.string.send_email_from), true)
        } else {
            UrlRouter(this).start(menu.url, null, null)
        }
        onBackPressed()
    }

    // LNB SubMenu click
    private fun onLnbSubItemClick(name: TextView, menu: LnbMenuItem, view: View) {
        CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].let { subTab ->
            GA4Manager(eventName = "click_LNB", contentGroup1 = subTab.subCode, buttonName = name.text.toString()).sendData()
        }
        loadCustomTabForSite(menu.url)
    }

    // Tooltip click
    private fun onCustomTabClick(clickUrl: String, view: View) {
        loadCustomTabForSite(clickUrl)
    }

    // Alarm icon click
    private fun onAlarmClick(view: View) {
        CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].let { subTab ->
            GA4Manager(eventName = "click_header", contentGroup1 = subTab.subCode, buttonName = "알림").sendData()
        }
        startActivity(Intent(baseContext, AlertActivity::class.java))
    }

    // Search icon click
    private fun onSearchClick(view: View) {
        CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].let { subTab ->
            GA4Manager(eventName = "click_header", contentGroup1 = subTab.subCode, buttonName = "검색").sendData()
        }
        startActivity(Intent(baseContext, SearchActivity::class.java))
    }

    // Foreign Event menu click
    fun onForeignEvent(view: View?) {
        when (view?.id) {
            R.id.english_btn -> {
                UrlRouter(mContext).start("https://www.dailynews.example/english/", null, null)
            }
            R.id.japan_btn -> {
                UrlRouter(mContext).start("https://www.dailynews-jp.example/m/", null, null)
            }
            R.id.china_btn -> {
                UrlRouter(mContext).start("https://cnnews.dailynews.example/", null, null)
            }
        }
        CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].let { subTab ->
            GA4Manager("click_LNB", subTab.subCode, buttonName = (view as TextView).text.toString()).sendData()
        }
    }

    // Left menu click
    fun leftMenuClick(view: View?) {
        when (view?.id) {
            R.id.menu_setting_area -> {
                if (CommonUtils.isTablet(this)) {
                    startActivity(Intent(this, TabletSettingActivity::class.java))
                } else {
                    startActivityForResult(Intent(this, SettingActivity::class.java), 1100)
                }
            }
            R.id.menu_mypage_area, R.id.menu_user_area -> {
                if (CommonUtils.isCheckLogin()) {
                    CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].let { subTab ->
                        GA4Manager(eventName = "click_myinfo", contentGroup1 = subTab.subCode, buttonName = "마이페이지").sendData()
                    }
                    startActivityForResult(Intent(this, MypageActivity::class.java), 800)
                } else {
                    CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].let { subTab ->
                        GA4Manager(eventName = "click_login", contentGroup1 = subTab.subCode, buttonName = "로그인").sendData()
                    }
                    startActivityForResult(Intent(this, LoginWActivity::class.java), 800)
                }
            }
        }
        onBackPressed()
    }

    // endregion View click events

    // #=================================================================================================
    // # Basic functions
    // #=================================================================================================

    // region Basic functions
    private fun buildLnbMenu() {
        // Called once from onCreate. A second call would add every row again.
        val linearLayout: LinearLayout = findViewById(R.id.menu_section_container)
        // lnbMenu.menus holds groups. Each group's items become rows, and a divider follows each
        // group except the last.
        val menuIterator = CApplication.lnbMenu.menus.iterator()

        // Dynamic menu
        while (menuIterator.hasNext()) {
            for ((_, menu) in menuIterator.next().withIndex()) {
                (layoutInflater.inflate(R.layout.menu_item, null)).apply {
                    val name: TextView = this.findViewById(R.id.menu_section_name)
                    name.text = menu.name
                    // The row's tag keeps the item URL.
                    tag = menu.url
                    // Two URL patterns get a tooltip badge, each with its own label, drawable and
                    // target URL.
                    if (menu.url.contains("members.dailynews.example/servlet/service/supp/8000")) {
                        (this as LinearLayout).addView(createTooltipView(getString(R.string.pdf_new_1mon_free),
                                resources.getDrawable(R.drawable.tooltip, null), "http://members.dailynews.example/service/supp/mobile/pr_supp_onefree.jsp?campid=202003002E&campcmpycd=A00030"))
                    } else if (menu.url.contains("https://event.dailynews.example/app")) {
                        (this as LinearLayout).addView(createTooltipView(getString(R.string.event), resources.getDrawable(R.drawable.tooltipblue, null), "https://event.dailynews.example/app"))
                    }
                    // Every row gets the ordinary click handler. Rows whose URL contains
                    // "members-event" have it replaced by onLnbSubItemClick on the next line.
                    this.setOnClickListener { onLnbItemClick(name, menu, it) }
                    if (menu.url.contains("members-event")) {
                        this.setOnClickListener { onLnbSubItemClick(name, menu, it) }
                    }
                    linearLayout.addView(this)
                }
            }
            // With three groups this adds dividers after groups one and two. The line after the
            // loop adds the third, before the foreign-language row.
            if (menuIterator.hasNext()) addDivider(linearLayout)
        }
        addDivider(linearLayout)
        linearLayout.addView(layoutInflater.inflate(R.layout.menu_foreign_item, null))
    }

    // Login with token
    private fun loginWithToken() {
        // Needs CApplication.prefs to be non-null. Without a stored token nothing is sent and the
        // header keeps the logged-out state shown by onResume.
        if (!CApplication.prefs!!.authToken.isNullOrEmpty()) {
            LoginManager.loginToken(object : LoginManager.LoginResultListener {
                override fun onLoginResult(isSuccess: Boolean) {
                    if (isSuccess) Tracker.setUserLoggedIn()
                    updateLoginState()
                }
            })
        }
    }

    // Register article receiver
    private fun registerArticleReceiver() {
        val filter = IntentFilter()
        filter.addAction("IN_ARTICLE")
        // From Android 13 the flag overload is used to mark the receiver as not exported, so only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(articleReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(articleReceiver, filter)
    }

    // Update login state
    private fun updateLoginState() {
        // Logged in, the header shows the saved loginId, which is also set as the analytics user
        // id. Logged out, it shows the login prompt and arrow.
        if (CApplication.isLogin) {
            binding.menuHeader.menuLogin.setImageResource(R.drawable.ic_loginon)
            binding.menuHeader.topLoginStatus.text = CApplication.prefs!!.loginId
            if (CApplication.mGoogleAnalytics != null) {
                CApplication.mGoogleAnalytics?.setUserId(CApplication.prefs!!.loginId)
            }
        } else {
            binding.menuHeader.menuLogin.setImageResource(R.drawable.ic_login)
            binding.menuHeader.topLoginStatus.text = resources.getString(R.string.login_need)
            binding.menuHeader.topLoginArrow.visibility = View.VISIBLE
        }
    }

    // Event popup
    private fun loadEventPopup() {
        // Without a network nothing is requested. A failed call is ignored, and an error response
        // skips the popup check.
        if (CommonUtils.getNetworkConnected(this)) {
            val retrofitObject: RetrofitCallBack? = RetrofitClient("https://msvr.dailynews.example/event/").retrofitObject
            if (retrofitObject != null) {
                retrofitObject.getEventPopupData()?.let {
                    it.enqueue(object : Callback<JsonObject> {
                        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                            if (response.isSuccessful) {
                                val resultObj = response.body()
                                if (resultObj != null && resultObj.has("event")) {
                                    // All entries write into one EventInfo. For fields present in
                                    // several entries, the last one wins. isShowPhone and
                                    // isShowTablet can only be set to true here.
                                    val eventJsonArr = resultObj.getAsJsonArray("event")
                                    if (eventJsonArr.size() > 0) {
                                        eventInfo = EventInfo()
                                        for (event in eventJsonArr) {
                                            if ((event as JsonObject).has("title")) eventInfo!!.title = event.get("title").asString
                                            if (event.has("startDate")) eventInfo!!.startDate = event.get("startDate").asString
                                            if (event.has("endDate")) eventInfo!!.endDate = event.get("endDate").asString
                                            if (event.has("url")) eventInfo!!.url = event.get("url").asString
                                            if (event.has("agent")) {
                                                val agentArray = event.getAsJsonArray("agent")
                                                if (agentArray.size() > 0) {
                                                    for (agent in agentArray) {
                                                        if ((agent as JsonObject).has("android")) {
                                                            val androidArray = agent.getAsJsonArray("android")
                                                            if (androidArray.size() > 0) {
                                                                for (platform in androidArray) {
                                                                    // The platform list under agent/android decides
                                                                    // whether phones, tablets or both may show the
                                                                    // popup.
                                                                    if (platform.asString == "phone") {
                                                                        eventInfo!!.isShowPhone = true
                                                                    }
                                                                    if (platform.asString == "tablet") {
                                                                        eventInfo!!.isShowTablet = true
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Runs after any successful response, even one without events. In
                                // that case eventInfo keeps whatever it held before.
                                showEventPopupIfNeeded()
                            }
                        }

                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {}
                    })
                }
            }
        }
    }

    private fun showEventPopupIfNeeded() {
        if (eventInfo != null) {
            // yyyyMMddHHmm gives fixed-width digit strings, so comparing strings gives the same
            // order as comparing times. The popup shows only from startDate to endDate inclusive.
            val date = SimpleDateFormat("yyyyMMddHHmm").format(Date(System.currentTimeMillis()))
            val isTablet: Boolean = CommonUtils.isTablet(this)
            if (date.compareTo(eventInfo!!.startDate) >= 0 && date.compareTo(eventInfo!!.endDate) <= 0) {
                if (isTablet && eventInfo!!.isShowTablet || !isTablet && eventInfo!!.isShowPhone) {
                    val popupDate = CApplication.prefs!!.eventPopupDate
                    // Not shown again on a day equal to the stored eventPopupDate, which is
                    // compared as yyyyMMdd. An empty or missing date allows it.
                    if (popupDate.isNullOrEmpty() || CApplication.prefs!!.eventPopupDate!! != SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))) {
                        if (eventInfo!!.url.length > 0) {
                            val intent = Intent(this, EventModalActivity::class.java)
                            intent.putExtra(C.PARAM_EVENT_URL, eventInfo!!.url)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    // Create a tooltip view
    private fun createTooltipView(text: String, drawable: Drawable, url: String): View {
        // Builds a pill-shaped label: 13/4/8/4 dp padding, white 13sp text, and the given drawable
        // as background. Tapping it opens the URL in a custom tab.
        val view = TextView(this)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.default_half_margin)
        params.gravity = Gravity.CENTER_VERTICAL
        view.layoutParams = params
        view.setPadding(CommonUtils.getDpToPix(this, 13.0), CommonUtils.getDpToPix(this, 4.0), CommonUtils.getDpToPix(this, 8.0), CommonUtils.getDpToPix(this, 4.0))
        view.text = text
        view.typeface = ResourcesCompat.getFont(mContext, R.font.notosans_kr_regular)
        view.setTextColor(ContextCompat.getColor(this, R.color.white))
        view.textSize = 13f
        view.background = drawable
        view.setOnClickListener { onCustomTabClick(url, it) }
        return view
    }

    // Add divider line
    private fun addDivider(linearLayout: LinearLayout) {
        // A full-width line of line_view_height with the default margin on all four sides.
        val lineView = View(this)
        val lparams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.line_view_height)
        )
        lparams.topMargin = resources.getDimensionPixelSize(R.dimen.default_margin)
        lparams.bottomMargin = resources.getDimensionPixelSize(R.dimen.default_margin)
        lparams.leftMargin = resources.getDimensionPixelSize(R.dimen.default_margin)
        lparams.rightMargin = resources.getDimensionPixelSize(R.dimen.default_margin)
        lineView.layoutParams = lparams
        lineView.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_40))
        linearLayout.addView(lineView)
    }

    fun setTopLogo(url: String?) {
        // Glide's ObjectKey signature makes a new topLogoVersion bypass the cached image for the
        // same URL. A non-empty URL needs that version to be set because of the !! below.
        val _loadLabel: String? = AppPreferences(baseContext).topLogoVersion
        if (!url.isNullOrEmpty()) {
            // URLs containing ".gif" load as animated GIFs. Other URLs load as still images.
            if (url.contains(".gif")) {
                Glide.with(baseContext).asGif().signature(ObjectKey(_loadLabel!!)).load(url).into(toolbarImage)
            } else {
                Glide.with(baseContext).load(url).signature(ObjectKey(_loadLabel!!)).into(toolbarImage)
            }
        } else {
            toolbarImage.setImageResource(R.drawable.ic_chosunlogo)
        }
        // Tapping the logo returns to section 0, page 0.
        toolbarImage.setOnClickListener { onToolbarImageClick(it) }
    }

    private fun showExitToast() {
        // Kept in a field so that the second back press can cancel it.
        exitToast = Toast.makeText(baseContext, resources.getString(R.string.finish_msg), Toast.LENGTH_SHORT)
        exitToast!!.show()
    }

    private fun saveAudioCoachMark(count: Int) {
        // Stores the coach mark counter in default shared preferences. 0 means not yet seen, and
        // showFragment writes 1 the first time the audio tab opens.
        val editor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit()
        editor.putInt(C.AUDIO_COACHMARK, count)
        editor.apply()
    }

    private fun getAudioCoachMark(): Int {
        val pref = PreferenceManager.getDefaultSharedPreferences(mContext)
        return pref.getInt(C.AUDIO_COACHMARK, 0)
    }

    // Select the alert tab if present, otherwise open the alert screen
    private fun moveToAlertTab() {
        // Finds the first tab whose code is "alert". For codes [news, audio, alert] it returns 2,
        // so menu_bottom2 is selected. If there is none, AlertActivity opens.
        var position = 0
        var found = false
        val tabs = CApplication.mainTab.tabs

        for (tab in tabs) {
            if (tab.code == "alert") {
                found = true
                break
            }
            position++
        }

        if (found) selectBottomTab(position)
        else {
            val intent = Intent(this, AlertActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    fun leftChartbeat() {
        // Skipped when no Chartbeat view id has been set.
        if (!CApplication.trackId.isNullOrEmpty()) {
            Tracker.userLeftView(CApplication.trackId)
        }
    }

    private fun buildBottomMenu(navView: BottomNavigationView) {
        // A default mainTab keeps the menu inflated from the layout. Otherwise items are rebuilt,
        // up to the bar's maxItemCount, with ids menu_bottomN that onBottomNavItemSelected and
        // selectBottomTab look up by name.
        if (!CApplication.mainTab.isdefault) {
            navView.menu.clear()
            var i = 0
            for (tab in CApplication.mainTab.tabs) {
                if (i >= navView.maxItemCount) break
                val menuId: Int = resources.getIdentifier("menu_bottom$i", "id", packageName)
                // getIdentifier returns 0 when no ic_bottom_<code> drawable exists, so the default
                // icon is used.
                val iconId: Int = resources.getIdentifier("ic_bottom_${tab.code}", "drawable", packageName)
                navView.menu.add(Menu.NONE, menuId, Menu.NONE, tab.name)
                        .setIcon(if (iconId != 0) iconId else R.drawable.ic_bottom_default)
                i++
            }
        }
    }

    fun selectBottomTab(position: Int) {
        // Setting selectedItemId runs navListener as if the item were tapped, so the tab change
        // and analytics happen there.
        val id: Int = resources.getIdentifier("menu_bottom$position", "id", packageName)
        bottomNavView.selectedItemId = id
    }

    fun goSectionWithIndex(index: Int = 0) {
        // Selecting item 0 shows position 0 through the listener. Then, if that fragment is a
        // TabPageFragment, it jumps to page index, which defaults to 0.
        bottomNavView.selectedItemId = R.id.menu_bottom0
        if (selectfragment is TabPageFragment) (selectfragment as TabPageFragment).setPageIndex(index)
    }

    val childPosition: Int
        get() {
            if (selectfragment is TabPageFragment) {
                return (selectfragment as TabPageFragment).getCurrentPosition()
            }
            return 0
        }

    val sectionName: String
        get() {
            // Section 0 names the current pager page. Other positions use their first subTab.
            if (currentPosition == 0) {
                return CApplication.mainTab.tabs[0].subTabs[childPosition].subName
            }
            return CApplication.mainTab.tabs[currentPosition].subTabs[0].subName
        }

    fun setDrawerEnabled(enabled: Boolean) {
        // Locked closed blocks both swipe and toggle opening. Unlocked restores both.
        drawerLayout.setDrawerLockMode(if (!enabled) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    private fun showFrontAdIfNeeded() {
        // If the front ad was already shown today, the event popup loads at once. Otherwise
        // FrontAdActivity runs first, and its RESULT_OK under 1300 loads the popup.
        if (!CApplication.prefs!!.adDate.isNullOrEmpty() && CApplication.prefs!!.adDate!! == SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))) {
            loadEventPopup() // Front ad already shown today
        } else {
            val intent = Intent(this, FrontAdActivity::class.java)
            startActivityForResult(intent, 1300)
        }
    }

    private fun bindAudioService() {
        // Runs on every onStart until connected, making a new connection object each time.
        if (!mIsConnService) {
            mServiceConnection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                    CApplication.mService = (service as AudioService.LocalBinder).service!!
                    mIsConnService = true
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    mIsConnService = false
                }
            }

            // Binds only when the service is not found running. The class name is the package plus
            // ".view.audio.AudioService".
            if (!CommonUtils.isMyServiceRunning(baseContext, baseContext.packageName + ".view.audio.AudioService")) {
                val intent = Intent(this, AudioService::class.java).setPackage(this.packageName)
                // BIND_AUTO_CREATE creates the service if needed. onServiceConnected stores it in
                // CApplication.mService for the audio screens.
                bindService(intent, mServiceConnection!!, Context.BIND_AUTO_CREATE)
            }
        }
    }

    fun toolbarChange() {
        // News shows the logo and the drawer button. Audio hides the whole app bar. Any other tab
        // shows its name as the title and hides the home button.
        if (mCode == C.CODE_NEWS) {
            toolbarImage.visibility = View.VISIBLE
            toolbarText.visibility = View.GONE

            with(supportActionBar) {
                this?.setHomeButtonEnabled(true)
                this?.setDisplayHomeAsUpEnabled(true)
            }
            mAppBarLayout.visibility = View.VISIBLE
        } else if (mCode == C.CODE_AUDIO) {
            mAppBarLayout.visibility = View.GONE
        } else {
            toolbarImage.visibility = View.GONE
            toolbarText.visibility = View.VISIBLE
            mAppBarLayout.visibility = View.VISIBLE
            toolbarText.text = CApplication.mainTab.tabs[currentPosition].name
            with(supportActionBar) {
                this?.setHomeButtonEnabled(false)
                this?.setDisplayHomeAsUpEnabled(false)
            }
        }
    }

    // Send screen view analytics for the current tab
    private fun trackScreen() {
        // News defers to the fragment's own analytics once it is attached. Bookmark sends only a
        // Chartbeat view. Other tabs send Chartbeat, MightHive and FA screen views for their first
        // subTab.
        if (mCode == C.CODE_NEWS) {
            if (selectfragment is TabPageFragment && selectfragment.isAdded) {
                (selectfragment as TabPageFragment).callAnalytics()
            }
        } else if (mCode == C.CODE_BOOKMARK) {
            CApplication.mainTab.tabs[currentPosition].subTabs[0].let { subTab ->
                CApplication.setChartbeatView(this, subTab.subUrl, subTab.subName)
            }
        } else {
            CApplication.mainTab.tabs[currentPosition].subTabs[0].let { subTab ->
                CApplication.setChartbeatView(this, subTab.subUrl, subTab.subName)
                CApplication.setMightHivePageView(subTab.subName, subTab.subUrl)
                CApplication.setFAScreenView(subTab.subName, subTab.subUrl, "tab")
            }
        }
    }

    private fun showTabWithTracking(position: Int, check: String = "") {
        // The click_menu event is sent even when showFragment returns early for the coach mark or
        // BigCare.
        showFragment(position, check)
        CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].let { subTab ->
            GA4Manager(eventName = "click_menu", contentGroup1 = subTab.subCode, menuType = GA4Manager().getBottomTab(position)).sendData()
        }
    }

    private fun showFragment(position: Int, check: String = "") {
        // Reuses the fragment by tag, so each position is created only once and keeps its state
        // while hidden.
        val fragmentTag = "Fragment$position"
        var fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        val transaction = supportFragmentManager.beginTransaction()

        // Set before any early return, so a BigCare or coach-mark position still updates mCode.
        mCode = CApplication.mainTab.tabs[position].code
        if (fragment != null) {
            if (fragment.isAdded) {
                transaction.show(fragment)
                // Only the news pager uses the top tab strip. It is hidden for every other
                // fragment.
                if (fragment is TabPageFragment) {
                    tabLayout?.visibility = View.VISIBLE
                    tab_container?.visibility = View.VISIBLE
                } else {
                    tabLayout?.visibility = View.GONE
                    tab_container?.visibility = View.GONE
                }
                hideExtraFragment(fragment, transaction)
                if (fragment is BookmarkFragment) {
                    fragment.setUi(position)
                }
            }
        } else {
            fragment = when (mCode) {
                C.CODE_NEWS -> if (CommonUtils.isTablet(this)) MainTabFragment.newInstance(position) else NewsMenuFragment2.newInstance(position)
                C.CODE_AUDIO -> {
                    CApplication.mAudioTabCheck = true
                    // The first visit, with no check flag, opens the coach mark under 1200 and
                    // saves 1. The return drops the transaction, and the 1200 result calls
                    // showFragment again, which now builds AudioFragment.
                    if (getAudioCoachMark() == 0 && check == "") {
                        startActivityForResult(Intent(this, AudioCoachMarkActivity::class.java), 1200)
                        saveAudioCoachMark(1)
                        return
                    } else {
                        AudioFragment.newInstance(position, check).apply {
                            hideExtraFragment(this, transaction)
                        }
                    }
                }
                // BigCare is never a fragment. It opens an activity directly, or the login first
                // under 1000, after sending screen analytics for its tab.
                C.CODE_BIGCARE -> {
                    trackScreen()
                    if (CommonUtils.isCheckLogin()) {
                        startActivityForResult(Intent(this, BigCareActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1400)
                    } else {
                        val intent = Intent(baseContext, LoginWActivity::class.java)
                        intent.putExtra("param_referrer", "건강챌린지")
                        startActivityForResult(intent, 1000)
                    }
                    return
                }
                C.CODE_BOOKMARK -> BookmarkFragment.newInstance(position).apply {
                    hideExtraFragment(this, transaction)
                }
                else -> SubTabFragment.newInstance(position)
            }
            // The new fragment is not yet in supportFragmentManager.fragments, so every existing
            // fragment is hidden.
            hideExtraFragment(fragment, transaction)
            transaction.add(R.id.fragment_container, fragment, fragmentTag)
        }

        // NOT_INIT comes from the broadcast, which may arrive after state is saved. It commits
        // synchronously and allows state loss. Other calls commit asynchronously.
        if (check == "NOT_INIT") transaction.commitNowAllowingStateLoss()
        else transaction.commit()

        selectfragment = fragment
        toolbarChange()
        trackScreen()
    }

    /**
     * Hides every fragment the manager holds except the given one, inside the caller's
     * transaction.
     */
    fun hideExtraFragment(createdFragment: Fragment, transaction: FragmentTransaction) {
        val otherFragments = supportFragmentManager.fragments
        for (other in otherFragments) {
            if (other != createdFragment) transaction.hide(other)
        }
    }

    override fun onBackPressed() {
        // With the drawer open, back closes it. Otherwise, if the press comes more than
        // C.TOAST_DELAY after the last one, a toast is shown. For example, presses at 10000 and
        // 11500 ms finish the activity, while a second press at 12500 shows the toast again.
        when {
            drawerLayout.isDrawerOpen(GravityCompat.START) -> // Menu close
                drawerLayout.closeDrawer(GravityCompat.START)
            System.currentTimeMillis() > lastBackPressTime + C.TOAST_DELAY -> {
                lastBackPressTime = System.currentTimeMillis()
                showExitToast()
            }
            else -> if (!isFinishing && System.currentTimeMillis() <= lastBackPressTime + C.TOAST_DELAY) {
                finish()
                exitToast?.cancel()
            }
        }
    }

    /**
     * Gives the base class the inflater for HomeBinding. updateLoginState reads binding.menuHeader
     * from it.
     */
    override val bindingInflater: (LayoutInflater) -> ActivityHomeBinding get() {
        return ActivityHomeBinding::inflate
    }

    // endregion Basic functions

    // #=================================================================================================
    // # Keys
    // #=================================================================================================

    // region Keys
    object C {
        const val TOAST_DELAY: Long = 2000 // Delay for second back press
        /**
         * The position onCreate and the IN_ARTICLE broadcast show first.
         */
        const val NEWS_POSITION: Int = 0
        const val PARAM_INDEX = "param_index"
        const val PARAM_EVENT_URL = "PARAM_EVENT_URL"

        // Section code
        const val CODE_NEWS: String = "news"
        const val CODE_AUDIO: String = "audio"
        const val CODE_BIGCARE: String = "bigcare"
        const val CODE_BOOKMARK: String = "bookmark"
        /**
         * Default shared-preferences key for the coach mark counter.
         */
        const val AUDIO_COACHMARK: String = "AUDIO_COACHMARK"
        /**
         * Broadcast action sent from onDestroy.
         */
        const val TOP_PLAYER_REMOVE: String = "TOP_PLAYER_REMOVE"
    }
    // endregion keys

    // #=================================================================================================
    // # Companion object
    // #=================================================================================================

    // region Companion object
    companion object {
        /**
         * Intent extra keys read in onCreate. recreate sets key_noadd and removes key_data so push
         * data is not handled again.
         */
        const val key_data = "param_data"
        const val key_url = "param_url"
        const val key_title = "param_title"
        const val key_noti = "param_noti"
        const val key_noadd = "param_noadd"
        private val TAG: String = HomeActivity::class.java.simpleName
    }
}
