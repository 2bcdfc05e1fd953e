/*
 * Runs the tablet settings screen, which loads preference headers and fragments and manages the
 * breaking-news switch. A user tap on the switch either sends them to the system notification
 * settings or starts FCM registration or unregistration, behind a progress dialog. The outcome
 * comes back through the token callback or a local broadcast to showProgressMessage, which closes
 * the dialog after a second and, on failure, flips the switch back. Each switch change, including
 * these code-made roll-backs, is written to AppPreferences and to the companion's mBreakingNews.
 * The companion values are filled in onCreate and shared by every instance of the class.
 */
package com.pelvimex.android.view.tablet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceFragmentCompat
import app.util.AppPreferences
import app.util.CommonUtils
import app.util.DebugLog
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.fcm.UnRegistrationIntentService
import com.pelvimex.android.view.SettingActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import preference.Header2
import preference.PreferenceActivity

class TabletSettingActivity : PreferenceActivity() {
    /**
     * Created in onCreate by createRegistrationReceiver, and re-registered on every onResume
     * before any broadcast can arrive.
     */
    lateinit var mRegistrationBroadcastReceiver: BroadcastReceiver
    lateinit var mDialog: AlertDialog
    /**
     * Starts as a switch from a detached inflated layout, so it is set before any pane calls
     * setBreakingNewsSwitch, which then replaces it with the visible one.
     */
    lateinit var breakingnews_switch: SwitchCompat

    override fun onBuildHeaders(target: List<Header2>) {
        loadHeadersFromResource(R.xml.pref_headers, target)
    }

    /**
     * Only the listed fragments may be loaded into this activity;
     * any unknown fragment is denied.
     */
    override fun isValidFragment(fragmentName: String): Boolean {
        // Compares fully qualified class names, so a subclass or same-named class in another
        // package is refused.
        return (PreferenceFragmentCompat::class.java.name == fragmentName
                || LetterSettingPreferenceFragment::class.java.name == fragmentName
                || BreakingNewsNotificationPreferenceFragment::class.java.name == fragmentName
                || CustomerSupportPreferenceFragment::class.java.name == fragmentName
                || AppInformaitionPreferenceFragment::class.java.name == fragmentName)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        // The inflated layout is never attached; this only ensures the lateinit field is
        // initialized.
        breakingnews_switch =
            layoutInflater.inflate(R.layout.tablet_setting_breakingnews_notification, null)
                .findViewById<View>(R.id.breakingnews_switch) as SwitchCompat
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.article_back)
        val appPreferences = AppPreferences(baseContext)
        mUserId = appPreferences.loginId ?: ""
        selectedArticleSizeIdx = appPreferences.settingArticleTextSizeIdx
        selectedFontIdx = 0
        // These stored values must be non-null, or the !! throws here and the activity fails to
        // start.
        mBreakingNews = appPreferences.settingBreakingNews!!
        mCreatedDate = appPreferences.createdDate!!
        mModifiedDate = appPreferences.modifiedDate!!
        // Must come before any onResume, which registers this receiver.
        createRegistrationReceiver()
        mDialog = AlertDialog.Builder(this, R.style.DialogTheme)
            .setCancelable(false)
            .setView(R.layout.dialog_progress)
            .create()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Unregistering first keeps a repeated onResume from adding the receiver twice; removing a
        // receiver that is not registered does nothing.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver)
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mRegistrationBroadcastReceiver,
            IntentFilter("unRegistrationComplete")
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Return from the system notification settings opened by openNotificationSettings: if the
        // user enabled notifications, registration proceeds; otherwise the switch is turned back
        // off by code, which only stores "N".
        if (requestCode == SettingActivity.Companion.REQUEST_NOTIFICATION) {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                setFcmSetting()
            } else {
                breakingnews_switch.isChecked = false
            }
        }
    }

    override fun onIsMultiPane(): Boolean {
        // The infix and binds tighter than >=, so the size bits are masked first; e.g. an xlarge
        // screen gives 4 >= 3, true, while normal gives 2, false.
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Shows the progress dialog; every path that ends in showProgressMessage closes it a second
     * later.
     */
    fun setFcmSetting() {
        mDialog.show()
        val fcmDeviceToken = CApplication.prefs!!.fcmDeviceToken
        // A token of "0" is treated as unregistered, so a new token is fetched and registered; any
        // other value starts the unregistration service, whose result arrives as an
        // "unRegistrationComplete" broadcast.
        if (fcmDeviceToken == "0") {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
                handleFcmTokenResult(task)
            }
        } else {
            this.startService(
                Intent(
                    this@TabletSettingActivity,
                    UnRegistrationIntentService::class.java
                )
            )
        }
    }

    private fun handleFcmTokenResult(task: Task<String>) {
        // On failure, the failure message is shown and showProgressMessage reverses the switch.
        if (!task.isSuccessful) {
            showProgressMessage("기사 알림을 등록을 실패하였습니다.", false)
            DebugLog.w("FirebaseMsgService", "Fetching FCM registration token failed", task.exception!!)
            return
        }
        val token = task.result
        if (!token.isNullOrBlank()) {
            // The token is sent in a background coroutine; the success message is shown without
            // waiting for that send.
            GlobalScope.launch { CommonUtils.sendRegistrationToServer(token) }
            showProgressMessage("기사 알림을 등록하였습니다.", true)
        }
    }

    /** The pane's switch becomes breakingnews_switch, shown as SettingActivity.setUi shows it on a phone. */
    fun setBreakingNewsSwitch(switch: SwitchCompat) {
        // Later callbacks and roll-backs then act on this visible switch instead of the detached
        // one from onCreate.
        breakingnews_switch = switch
        // The listener is removed first so setting the initial state does not store or re-register
        // anything.
        switch.setOnCheckedChangeListener(null)
        // Checked only when the stored setting is "Y", a token is held and system notifications
        // are on; e.g. "Y" with token "0" shows off.
        switch.isChecked = mBreakingNews == "Y" && CApplication.prefs!!.fcmDeviceToken != "0"
                && NotificationManagerCompat.from(this).areNotificationsEnabled()
        switch.setOnCheckedChangeListener { btn, enabled -> onBreakingNewsChanged(btn, enabled) }
    }

    private fun onBreakingNewsChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // As on a phone: only a user tap starts registration; a roll-back by the code is only stored.
        if (buttonView.isPressed) {
            if (isChecked && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                setSystemSetting()
            } else {
                setFcmSetting()
            }
        }
        // E.g. the user turns it on, registration fails and the switch flips off: the first call
        // stores "Y", the roll-back stores "N".
        mBreakingNews = if (isChecked) "Y" else "N"
        AppPreferences(baseContext).settingBreakingNews = mBreakingNews
    }

    fun setSystemSetting() {
        val builder = AlertDialog.Builder(this, R.style.DialogTheme)
        builder.setPositiveButton(
            R.string.title_activity_setting
        ) { di, which -> openNotificationSettings(di, which) }
        builder.setNegativeButton(
            R.string.pdf_popup_close
        ) { di, which -> onSystemSettingDeclined(di, which) }
        builder.setCancelable(false)
        builder.setMessage(resources.getString(R.string.setting_breakingnews_system_msg))
        builder.create()
        // The message asks the user to enable notifications; the negative button unchecks the
        // switch.
        builder.show()
    }

    private fun openNotificationSettings(di: DialogInterface, which: Int) {
        val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
        // From Android O the settings screen reads the package from the standard extra; older
        // versions read the package and uid extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(
                "android.provider.extra.APP_PACKAGE",
                packageName
            )
        } else {
            intent.putExtra(
                "app_package",
                packageName
            )
            intent.putExtra("app_uid", applicationInfo.uid)
        }
        // The request code routes the return to onActivityResult.
        startActivityForResult(intent, SettingActivity.Companion.REQUEST_NOTIFICATION)
    }

    private fun onSystemSettingDeclined(di: DialogInterface, which: Int) {
        di.cancel()
        // Not a user press, so onBreakingNewsChanged only stores "N".
        breakingnews_switch.isChecked = false
    }

    private fun createRegistrationReceiver() {
        mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only the unregistration result is handled; a broadcast with no message leaves
                // the dialog untouched.
                if (intent.action == "unRegistrationComplete") {
                    val message = intent.getStringExtra("message")
                    if (message != null) {
                        showProgressMessage(message, intent.getBooleanExtra("success", false))
                    }
                }
            }
        }
    }

    private fun showProgressMessage(message: String, success: Boolean) {
        // The view may be null if the dialog layout is not yet built; the text is then not set.
        val dlgMessage = mDialog.findViewById<TextView>(R.id.loading_msg)
        dlgMessage?.text = message
        val timer = Timer()
        // The dialog closes one second later, from the timer's thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                mDialog.dismiss()
            }
        }, 1000)
        if (!success) {
            // Flipping by code fires onBreakingNewsChanged without isPressed, so the reversed
            // state is stored but no new registration starts.
            breakingnews_switch.isChecked = !breakingnews_switch.isChecked
        }
    }

    /**
     * This fragment shows letter setting preferences only.
     */
    class LetterSettingPreferenceFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.pref_letter_setting)
        }
    }

    /**
     * This fragment shows notification preferences only.
     */
    class BreakingNewsNotificationPreferenceFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.pref_notification)
        }
    }

    /**
     * This fragment shows customer support preferences only.
     */
    class CustomerSupportPreferenceFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.pref_customer_support)
        }
    }

    /**
     * This fragment shows app information preferences only.
     */
    class AppInformaitionPreferenceFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.pref_app_information)
        }
    }

    /**
     * Static state shared by all instances, set in onCreate; selectedFontIdx is always reset to 0
     * there regardless of the initializer.
     */
    companion object {
        private val TAG = TabletSettingActivity::class.java.simpleName
        var selectedArticleSizeIdx = 1
        var selectedFontIdx = 1
        var mUserId = ""
        /**
         * Holds "Y" or "N" once the switch has changed; only "Y" can show the switch as on.
         */
        var mBreakingNews = ""
        var mCreatedDate = ""
        var mModifiedDate = ""
    }
}
