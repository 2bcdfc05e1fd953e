/*
 * Shows a bookmark tab that switches among five panels (login prompt, sync prompt, loading, sync
 * complete and the bookmark list) based on login state and a stored migration flag. setUi runs
 * from onViewCreated. It picks the first panel, wires the two buttons and sets button margins on
 * tablets. changeSyncUi is the one place that toggles panel visibility; for the list state it also
 * loads a WebPageFragment from the first sub-tab URL of this tab. The login button opens a login
 * screen with request code 700, and a successful result detaches and reattaches the fragment so
 * setUi runs again. The sync button starts a sync manager whose outcome reaches the listener built
 * in onCreate.
 */
package app.audio

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.binding.BookmarkTabBinding
import app.util.AppPreferences
import app.util.DebugLog
import app.util.CommonUtils as DeviceUtils
import app.util.ScrapSyncManager
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.LoginWActivity
import com.google.android.material.tabs.TabLayout
import kotlin.concurrent.timer

class BookmarkFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws IllegalStateException
     * through checkNotNull when read outside that window.
     */
    private var _binding: BookmarkTabBinding? = null
    val binding: BookmarkTabBinding
        get() = checkNotNull(_binding)

    /**
     * Index into CApplication.mainTab.tabs, read from the "tabIndex" argument in onCreate; setUi
     * and the list state both index with it.
     */
    internal var tabIndex = 0
    /**
     * Built in onCreate, before any view exists; ScrapSyncManager receives it to report the sync
     * outcome.
     */
    var mSyncResult: SyncResultListener? = null

    private fun onLoginClick(view: View) {
        val loginIntent = Intent(activity, LoginWActivity::class.java)
        // Request code 700 is matched in onActivityResult to rebuild the tab after a successful
        // login.
        startActivityForResult(loginIntent, 700)
    }

    private fun onLoginSyncClick(view: View) {
        val scrapSyncManager = ScrapSyncManager(requireContext(), checkNotNull(mSyncResult))
        // When checkScrapPath returns false there is nothing to sync: the flag becomes "Y" and the
        // list shows at once, so setUi will not offer sync again.
        if (!scrapSyncManager.checkScrapPath()) {
            changeSyncUi(STATE_LIST)
            AppPreferences(requireActivity()).checkBookmarkMigration = "Y"
        } else {
            // The loading panel shows before the manager starts; its success or failure arrives at
            // mSyncResult.
            changeSyncUi(STATE_LOADING)
            ScrapSyncManager(requireActivity(), checkNotNull(mSyncResult)).start()
        }
    }

    /**
     * 화면별 상태를 변경해 주는 method
     */
    fun changeSyncUi(state: Int) {
        // Each branch makes exactly one of the five panels VISIBLE and the other four GONE; a
        // state value outside 0–4 changes nothing.
        if (state == STATE_LOADING) {
            binding.bookmarkLogin.setVisibility(View.GONE)
            binding.bookmarkSync.setVisibility(View.GONE)
            binding.loadingArea.setVisibility(View.VISIBLE)
            binding.syncComplete.setVisibility(View.GONE)
            binding.bookmarkList.setVisibility(View.GONE)
        } else if (state == STATE_SYNC_COMPLETE) {
            binding.bookmarkLogin.setVisibility(View.GONE)
            binding.bookmarkSync.setVisibility(View.GONE)
            binding.loadingArea.setVisibility(View.GONE)
            binding.syncComplete.setVisibility(View.VISIBLE)
            binding.bookmarkList.setVisibility(View.GONE)
        } else if (state == STATE_LOGIN) {
            binding.bookmarkLogin.setVisibility(View.VISIBLE)
            binding.bookmarkSync.setVisibility(View.GONE)
            binding.loadingArea.setVisibility(View.GONE)
            binding.syncComplete.setVisibility(View.GONE)
            binding.bookmarkList.setVisibility(View.GONE)
        } else if (state == STATE_SYNCING) {
            binding.bookmarkLogin.setVisibility(View.GONE)
            binding.bookmarkSync.setVisibility(View.VISIBLE)
            binding.loadingArea.setVisibility(View.GONE)
            binding.syncComplete.setVisibility(View.GONE)
            binding.bookmarkList.setVisibility(View.GONE)
            // The sync prompt image is the tablet or phone drawable, chosen on each call.
            if (DeviceUtils.isTablet(context)) {
                binding.bookmarkSyncImg.setImageResource(R.drawable.sync_bookmark_tablet)
            } else {
                binding.bookmarkSyncImg.setImageResource(R.drawable.sync_bookmark)
            }
        } else if (state == STATE_LIST) {
            binding.bookmarkLogin.setVisibility(View.GONE)
            binding.bookmarkSync.setVisibility(View.GONE)
            binding.loadingArea.setVisibility(View.GONE)
            binding.syncComplete.setVisibility(View.GONE)
            binding.bookmarkList.setVisibility(View.VISIBLE)
            // mainTab must already be loaded, or !! throws; the subUrl of sub-tab 0 of the current
            // tab is the page the list shows.
            val mainTab = CApplication.mainTab!!
            val tab = mainTab.tabs[tabIndex]
            val subTab = tab.subTabs[0]
            val url = subTab.subUrl
            val webPageFragment = WebPageFragment.newInstance(url)
            // replace swaps out any earlier child in bookmark_list, so repeated STATE_LIST calls
            // leave a single WebPageFragment, tagged with its class simple name.
            getChildFragmentManager().beginTransaction()
                .replace(R.id.bookmark_list, webPageFragment, webPageFragment.javaClass.getSimpleName())
                .commit()
        }
    }

    /**
     * 동기화 결과를 받는 Interface
     */
    interface SyncResultListener {
        /**
         * In the listener built in onCreate, success selects the branch and message is shown only
         * on failure, as a toast.
         */
        fun onSyncResult(success: Boolean, message: String)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val LOTAG = "BookmarkDebug"
        DebugLog.e(LOTAG, "Bookmark tab request$requestCode result$resultCode")
        // Only RESULT_OK with code 700 refreshes; detach then attach tears down and rebuilds the
        // view, so onCreateView and onViewCreated run again and setUi picks the panel for the new
        // login state.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 700) {
                DebugLog.e(LOTAG, "새로고침")
                getParentFragmentManager().beginTransaction().detach(this).commit()
                getParentFragmentManager().beginTransaction().attach(this).commit()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DebugLog.d(TAG, "0933 onConfigurationChanged")
        // The display goes through checkNotNull below, so the tablet branch needs the fragment
        // attached to an activity.
        val mDisplay: Display? = getActivity()?.getWindowManager()?.getDefaultDisplay()
        // Only tablets update margins and text here; on phones nothing changes.
        if (DeviceUtils.isTablet(getContext())) {
            setTabletLandscapeBtns(
                DeviceUtils.getTabletLandscapeMargin(
                    requireActivity(),
                    checkNotNull(mDisplay)
                )
            )
            binding.bookmarkText00.setText(getResources().getString(R.string.bookmark_text_explain_00_t))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no arguments were set, as newInstance does; a missing key
        // yields 0.
        tabIndex = requireArguments().getInt("tabIndex")
        // Required for onPrepareOptionsMenu to be called, which hides the search and alarm items
        // on this tab.
        setHasOptionsMenu(true)
        mSyncResult =
            object : SyncResultListener {
                private fun refreshSyncUi(fragment: BookmarkFragment) {
                    fragment.changeSyncUi(STATE_LIST)
                }

                override fun onSyncResult(success: Boolean, message: String) {
                    if (success) {
                        // The complete panel shows at once and the flag is saved as "Y" so later
                        // setUi calls go straight to the list.
                        changeSyncUi(STATE_SYNC_COMPLETE)
                        AppPreferences(checkNotNull(getActivity())).checkBookmarkMigration = "Y"

                        // 동기화 작업 완료후 2초 동안 완료화면을 보여준다.
                        val fragment = this@BookmarkFragment
                        // timer first fires after 2000 ms on its own background thread; the body
                        // posts the switch to the UI thread, then cancel stops further 2000 ms
                        // repeats, so the complete panel stays about 2 seconds.
                        timer(initialDelay = 2000L, period = 2000L) {
                            DebugLog.d(TAG, "1213 timer 2222")
                            fragment.getActivity()?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    // Skips the switch if the view was destroyed during the delay,
                                    // since binding would throw.
                                    if (fragment._binding != null) fragment.changeSyncUi(STATE_LIST)
                                }
                            })
                            this.cancel()
                        }
                    } else {
                        // Failure returns to the list panel on the UI thread and shows the message
                        // as a short toast; the flag is left unchanged, so while it is "N" setUi
                        // offers sync again.
                        checkNotNull(getActivity()).runOnUiThread {
                            val fragment = this@BookmarkFragment
                            refreshSyncUi(fragment)
                        }
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        _binding = BookmarkTabBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not held; the timer callback checks _binding
        // for this reason.
        _binding = null
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Each item is hidden only if this menu contains it; a missing id is skipped.
        var menuItem: MenuItem? = menu.findItem(R.id.menu_search)
        if (menuItem != null) {
            menuItem.setVisible(false)
        }
        menuItem = menu.findItem(R.id.menu_alarm)
        if (menuItem != null) {
            menuItem.setVisible(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DebugLog.d(TAG, "" + tabIndex + " onViewCreated()")
        // Runs on every view creation, including the detach/attach rebuild after login.
        setUi(tabIndex)
    }

    /**
     * The same value goes to the left and right margins of both buttons; their layout params must
     * be RelativeLayout ones or the cast throws.
     */
    fun setTabletLandscapeBtns(leftMargin: Int) {
        val loginBtnParams: RelativeLayout.LayoutParams =
            binding.loginBtn.getLayoutParams() as RelativeLayout.LayoutParams
        loginBtnParams.leftMargin = leftMargin
        loginBtnParams.rightMargin = leftMargin
        binding.loginBtn.setLayoutParams(loginBtnParams)
        val loginSyncBtnParams: RelativeLayout.LayoutParams =
            binding.loginSyncBtn.getLayoutParams() as RelativeLayout.LayoutParams
        loginSyncBtnParams.leftMargin = leftMargin
        loginSyncBtnParams.rightMargin = leftMargin
        binding.loginSyncBtn.setLayoutParams(loginSyncBtnParams)
    }

    fun setUi(tabIndex: Int) {
        val llTab = getActivity()?.findViewById<LinearLayout>(R.id.tab_container)
        val htabLayout = getActivity()?.findViewById<TabLayout>(R.id.tablayout)
        val mainTab = CApplication.mainTab!!
        val tab = mainTab.tabs[tabIndex]
        // Both tab bars are hidden when the tab has fewer than 2 sub-tabs, e.g. a tab with 1
        // sub-tab shows no strip; nothing here makes them visible again.
        if (tab.subTabs.size < 2) {
            llTab?.setVisibility(View.GONE)
            htabLayout?.setVisibility(View.GONE)
        }

        // Logged in with the flag exactly "N" (case-sensitive) shows the sync prompt, any other
        // value shows the list, and logged out shows the login prompt.
        if (CApplication.isLogin) {
            // 이전 버전에서 대문의 북마크를 동기화 했는지 여부를 확인한다.
            if (AppPreferences(requireActivity()).checkBookmarkMigration.equals("N", ignoreCase = false)) {
                changeSyncUi(STATE_SYNCING)
            } else {
                changeSyncUi(STATE_LIST)
            }
        } else {
            changeSyncUi(STATE_LOGIN)
        }

        binding.loginBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onLoginClick(v)
            }
        })
        binding.loginSyncBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onLoginSyncClick(v)
            }
        })

        // Tablets get margins from getTabletLandscapeMargin and the _t text; phones get the _p
        // text with the margins left unchanged.
        if (DeviceUtils.isTablet(context)) {
            val mDisplay: Display? = getActivity()?.getWindowManager()?.getDefaultDisplay()
            setTabletLandscapeBtns(
                DeviceUtils.getTabletLandscapeMargin(
                    requireActivity(),
                    checkNotNull(mDisplay)
                )
            )
            binding.bookmarkText00.setText(getResources().getString(R.string.bookmark_text_explain_00_t))
        } else {
            binding.bookmarkText00.setText(getResources().getString(R.string.bookmark_text_explain_00_p))
        }
    }

    companion object {
        private val TAG: String = BookmarkFragment::class.java.getSimpleName()
        /**
         * Values 0–4 are passed to changeSyncUi, and each selects one visible panel.
         */
        val STATE_LOADING: Int = 0
        val STATE_SYNC_COMPLETE: Int = 1
        val STATE_LOGIN: Int = 2
        val STATE_SYNCING: Int = 3
        val STATE_LIST: Int = 4

        /**
         * tabIndex goes into the arguments so it survives fragment recreation and onCreate can
         * read it back.
         */
        fun newInstance(tabIndex: Int): BookmarkFragment {
            val args = Bundle()
            args.putInt("tabIndex", tabIndex)
            val fragment = BookmarkFragment()
            fragment.setArguments(args)
            DebugLog.d(TAG, "" + tabIndex + " " + fragment)
            return fragment
        }
    }
}
