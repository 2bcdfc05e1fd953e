/*
 * Runs the settings screen: the breaking-news push switch, the dark mode switch, contact and terms
 * links, and the app version. onCreate calls setUi, which copies preferences into the fields,
 * builds the progress dialog and wires the switches, and then initReceiver, which must run before
 * onResume and onDestroy touch the lateinit receiver. Turning breaking news on or off goes through
 * a system notification check into setFcmSetting, and the outcome comes back through
 * showProgressMessage, either directly or via the "unRegistrationComplete" broadcast. A failure
 * flips the switch back. finish pushes the stored settings to the server when the user is logged
 * in.
 */
package com.pelvimex.android.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.ui.BaseBindingActivity
import app.ui.PdfDeleteDialog
import app.util.AppPreferences
import app.util.CommonUtils
import app.util.DebugLog
import app.util.SettingManager
import app.util.ThemeManager
import app.article.model.Alarm
import app.article.model.ArticleFontSetting
import app.article.model.SettingInfo

import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.binding.SettingBinding as ActivitySettingBinding
import com.pelvimex.android.fcm.UnRegistrationIntentService
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.util.Timer
import java.util.TimerTask

@StabilityInferred(parameters = 0)
class SettingActivity : BaseBindingActivity<ActivitySettingBinding>() {
    /**
     * Assigned in initReceiver during onCreate. onResume registers it and onDestroy unregisters
     * it, so using it before onCreate throws an uninitialized-property error.
     */
    private lateinit var mRegistrationBroadcastReceiver: BroadcastReceiver
    /**
     * Built in setUi and shown by setFcmSetting. showProgressMessage dismisses it one second after
     * writing a message.
     */
    private lateinit var mDialog: AlertDialog
    /**
     * An empty string when no login id is stored. It is passed to lookUpSettingInfo and put into
     * the SettingInfo sent on finish.
     */
    var mUserId: String = ""
    /**
     * Set to "Y" or "N" by onBreakingNewsChanged each time the switch changes, then written back
     * to preferences.
     */
    var mBreakingNews: String = ""
    var mDarkmode: Boolean = false
    var mCreatedDate: String = ""
    var mModifiedDate: String = ""

    override val bindingInflater: (LayoutInflater) -> ActivitySettingBinding get() {
        return ActivitySettingBinding::inflate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarTitle?.text = "설정"
        setUi()
        initReceiver()
        // Logged in, the server's copy of the settings comes down (SettingManager applies it).
        if (CommonUtils.isCheckLogin()) SettingManager.lookUpSettingInfo(this, mUserId)
        // If the package lookup fails, the stack trace is printed and the text keeps whatever the
        // layout holds.
        val txtVersion = findViewById<TextView>(R.id.version_text)
        try {
            val i = packageManager.getPackageInfo(packageName, 0)
            txtVersion.text = i.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Pairs with the registration in onResume.
        localBroadcastManager.unregisterReceiver(mRegistrationBroadcastReceiver)
    }

    override fun onResume() {
        super.onResume()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Unregistering before registering keeps a single registration when onResume runs more
        // than once.
        localBroadcastManager.unregisterReceiver(mRegistrationBroadcastReceiver)
        localBroadcastManager.registerReceiver(mRegistrationBroadcastReceiver, IntentFilter("unRegistrationComplete"))
    }

    override fun finish() {
        DebugLog.e("darkmode", "setting finished $this")
        // This also runs on the finish that recreate triggers, so a dark mode change syncs the
        // settings too.
        if (CommonUtils.isCheckLogin()) sendSettingInfo()
        super.finish()
    }

    /**
     * Logged in, leaving the screen sends the settings to the server: added while the server has
     * no record of them (no created date), modified afterwards.
     */
    private fun sendSettingInfo() {
        // settingBreakingNews, createdDate and modifiedDate are force-unwrapped, so a null in any
        // of them throws here while the screen closes.
        val prefs = AppPreferences(baseContext)
        val info = SettingInfo(mUserId, Alarm(prefs.settingBreakingNews!!),
            ArticleFontSetting(prefs.settingArticleTextSizeIdx.toString(), prefs.settingFontTypeIdx.toString()),
            prefs.createdDate!!, prefs.modifiedDate!!)
        SettingManager.changeSettingValue(1, info)
        if (info.createdDate.isEmpty()) SettingManager.addSettingInfo(this, info) else SettingManager.modifySettingInfo(this, info)
    }

    /**
     * Restarts the screen by finishing, which also triggers the settings upload, then starting the
     * same intent with a fade. This is how a dark mode change takes effect.
     */
    override fun recreate() {
        finish()
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
        startActivity(intent)
    }

    fun setUi() {
        mUserId = AppPreferences(baseContext).loginId ?: ""

        mBreakingNews = AppPreferences(baseContext).settingBreakingNews!!
        mDarkmode = AppPreferences(baseContext).settingDarkmode

        mCreatedDate = AppPreferences(baseContext).createdDate!!
        mModifiedDate = AppPreferences(baseContext).modifiedDate!!

        // Stored "Y" shows the switch on only when the token is not "0" and system notifications
        // are allowed. For example, "Y" with token "0" sends an unregistration in the background
        // and shows the switch off. The listener is attached further down, so these isChecked
        // writes don't change the stored preference.
        if (mBreakingNews == "Y") {
            if (CApplication.prefs!!.fcmDeviceToken != "0" && NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                binding.includeArea.breakingnewsSwitch.isChecked = true
            } else {
                GlobalScope.launch {
                    CommonUtils.sendUnRegistrationToServer()
                }
                binding.includeArea.breakingnewsSwitch.isChecked = false
            }
        } else {
            binding.includeArea.breakingnewsSwitch.isChecked = false
        }
        // Non-cancelable, so it stays up until showProgressMessage's timer dismisses it. Its
        // layout supplies the loading_msg text view.
        val progressBuilder = AlertDialog.Builder(this)
        progressBuilder.setCancelable(false)
        progressBuilder.setView(R.layout.dialog_progress)
        this.mDialog = progressBuilder.create()

        // When offline, the switch is not clickable and gets no listener, so nothing is registered
        // or stored from it.
        if (CommonUtils.getNetworkConnected(this)) {
            binding.includeArea.breakingnewsSwitch.isClickable = true
            binding.includeArea.breakingnewsSwitch.setOnCheckedChangeListener { btn, enabled -> onBreakingNewsChanged(btn, enabled) }
        } else {
            binding.includeArea.breakingnewsSwitch.isClickable = false
        }

        // The dark mode row is hidden below Android 10 (Q), and only there does the switch get its
        // listener.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            findViewById<View>(R.id.darkmode_line).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.darkmode_container).visibility = View.GONE
        } else {
            binding.includeArea.darkmodeSwitch.isChecked = mDarkmode
            binding.includeArea.darkmodeSwitch.setOnCheckedChangeListener { btn, enabled -> onDarkmodeChanged(btn, enabled) }
        }
    }

    fun initReceiver() {
        mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only broadcasts carrying a "message" extra update the dialog. A missing
                // "success" extra counts as false, so the switch is flipped back.
                if (intent.action == "unRegistrationComplete") {
                    val message = intent.getStringExtra("message")
                    if (message != null) {
                        showProgressMessage(message, intent.getBooleanExtra("success", false))
                    }
                }
            }
        }

    }

    /**
     * Registration / UnRegistration FCM, FCM 등록/해제
     */
    fun setFcmSetting() {
        // A token of "0" means not registered, so a fresh token is fetched and registered. Any
        // other value means registered, so the unregistration service runs and reports back
        // through the broadcast that the receiver handles.
        this.mDialog.show()
        if (CApplication.prefs!!.fcmDeviceToken == "0") {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        showProgressMessage("기사 알림을 등록을 실패하였습니다.", false)
                        DebugLog.w("FirebaseMsgService", "Fetching FCM registration token failed", task.exception!!)
                        return@addOnCompleteListener
                    }

                    // Get new FCM registration token
                    val deviceToken = task.result

                    // A null or blank token produces no message here.
                    if (!deviceToken.isNullOrBlank()) {
                        GlobalScope.launch {
                            // Registration runs on GlobalScope, and the success message below is
                            // shown without waiting for the server call to finish.
                            CommonUtils.sendRegistrationToServer(deviceToken)
                        }
                        showProgressMessage("기사 알림을 등록하였습니다.", true)
                    }
                }
        } else {
            val msg1 = "alex 기사 알림 취소 ${CApplication.prefs!!.fcmDeviceToken}"
            println(msg1)
            this.startService(Intent(this, UnRegistrationIntentService::class.java))
        }
    }

    /**
     * Shown when the user turns breaking news on while system notifications are off. Positive
     * opens the app's notification settings; negative turns the switch back off.
     */
    fun setSystemSetting() {
        val settingBuilder = AlertDialog.Builder(this)
        settingBuilder.setPositiveButton(R.string.title_activity_setting) { dialog: DialogInterface, which: Int ->
            openNotificationSettings(
                dialog,
                which
            )
        }
        settingBuilder.setNegativeButton(R.string.pdf_popup_close) { dialog: DialogInterface, which: Int ->
            onSystemSettingCancel(
                dialog,
                which
            )
        }
        settingBuilder.setCancelable(false)
        settingBuilder.setMessage(resources.getString(R.string.setting_breakingnews_system_msg))
        settingBuilder.create()
        settingBuilder.show()
    }

    private fun openNotificationSettings(dialog: DialogInterface, which: Int) {
        // Links to this app's notification settings
        val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
        // Android O and later read the package from EXTRA_APP_PACKAGE. Older versions use the
        // app_package and app_uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
        } else {
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        }
        // The result comes back in onActivityResult under REQUEST_NOTIFICATION.
        startActivityForResult(intent, REQUEST_NOTIFICATION)
    }

    private fun onSystemSettingCancel(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        // This programmatic change reaches onBreakingNewsChanged with isPressed false, so it only
        // stores "N".
        binding.includeArea.breakingnewsSwitch.isChecked = false
    }

    private fun onBreakingNewsChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // isPressed separates user taps from changes made in code (failure reverts, cancel,
        // onActivityResult). Only taps start FCM work, but every change is stored below. For
        // example, a failed registration flips on to off and stores "N" with no second FCM call.
        if (buttonView.isPressed) {
            if (isChecked) { //ON
                // 설정 비교
                if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    setFcmSetting()
                } else {
                    setSystemSetting()
                }
            } else { // OFF
                setFcmSetting()
            }
        }
        if (isChecked) {
            mBreakingNews = "Y"
        } else {
            mBreakingNews = "N"
        }
        AppPreferences(baseContext).settingBreakingNews = mBreakingNews
    }

    private fun onDarkmodeChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Ignores changes made in code. A tap applies the theme, saves both dark mode preferences
        // and restarts the screen through recreate.
        if (buttonView.isPressed) {
            mDarkmode = isChecked
            ThemeManager.changeTheme(mDarkmode)
            AppPreferences(baseContext).settingDarkmode = mDarkmode
            AppPreferences(baseContext).settingDarkmodeEnable = true
            recreate()
        }
    }

    fun showProgressMessage(message: String, isSuccess: Boolean) {
        // Null if the dialog's view is not available, in which case the text is skipped but the
        // dismiss timer still starts.
        val loadingMsg = mDialog.findViewById<TextView>(R.id.loading_msg)
        if (loadingMsg != null) {
            loadingMsg.text = message
        }
        // The dismiss runs after 1000 ms on the Timer's own background thread.
        val taskTime = Timer()
        taskTime.schedule(object : TimerTask() {
            override fun run() {
                mDialog.dismiss()
            }
        }, 1000)

        if (binding.includeArea.breakingnewsSwitch != null) {
            // On failure the switch is inverted. For example, a tap to turn on whose token fetch
            // fails returns the switch to off, and the listener then stores "N".
            if (!isSuccess) {
                binding.includeArea.breakingnewsSwitch.isChecked = !binding.includeArea.breakingnewsSwitch.isChecked
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After returning from the system settings, registration starts only if notifications are
        // now allowed; otherwise the switch is turned off and "N" is stored.
        if (requestCode == REQUEST_NOTIFICATION) {
            // Set the switch
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                setFcmSetting()
            } else {
                binding.includeArea.breakingnewsSwitch.isChecked = false
            }
        }
    }

    fun clickLayout(v: View) {
        // Dispatches row clicks by view id. Ids not listed are ignored.
        when (v.id) {
            R.id.call_area -> {
                val intent = Intent(
                    Intent.ACTION_DIAL, Uri.parse("tel:" + baseContext.resources.getString(R.string.setting_question_phonenumber)
                    )
                )
                startActivity(intent)
            }
            R.id.email_area -> {
                val recipient = getString(R.string.setting_question_email_address)
                val subject = getString(R.string.setting_question_email_title)
                val message = getString(R.string.send_email_from)
                CommonUtils.sendEmail(this, recipient, subject, message, true)
            }
            R.id.pdf_delete_data_area -> {
                PdfDeleteDialog(this).show()
            }
            R.id.home_textsize_area -> {
                val intent = Intent(this, TextSizeSettingActivity::class.java)
                startActivity(Intent(intent))
            }
            R.id.terms_area -> {
                val intent = Intent(this, WebviewLayerActivity::class.java)
                // replace(" ", "") strips any spaces from the URL before it is passed as
                // param_url.
                val termsUrl = "http://members.portal.example/cms_user/term/index.jsp".replace(" ", "")
                intent.putExtra("param_url", termsUrl)
                startActivityForResult(intent, REQUEST_CLICK_TERMS_PRIVACY)
            }
            R.id.privacy_area -> {
                val intent = Intent(this, WebviewLayerActivity::class.java)
                val privacy = "http://members.portal.example/cms_user/privacy/web/index.jsp".replace(" ", "")
                intent.putExtra("param_url", privacy)
                startActivityForResult(intent, REQUEST_CLICK_TERMS_PRIVACY)
            }
            else -> {}
        }
    }

    companion object {
        private val TAG: String = SettingActivity::class.java.simpleName
        /**
         * Request codes that tell apart the notification-settings result from the terms and
         * privacy web views. Only REQUEST_NOTIFICATION is handled in onActivityResult.
         */
        val REQUEST_NOTIFICATION = 2000
        val REQUEST_CLICK_TERMS_PRIVACY = 3000
    }
}
