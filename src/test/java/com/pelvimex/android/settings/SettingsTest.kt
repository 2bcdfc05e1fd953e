/*
 * Opens SettingActivity on the served sample content and checks its breaking-news registration
 * through FCM tokens, dark mode, row intents, e-paper data deletion and the settings sync for a
 * logged-in user. Server effects are checked by polling with Served.until and then counting logged
 * push or POST lines through Served.requests. CApplication.prefs carries state between app and
 * test, so tests set preferences before opening the screen and read them afterwards.
 */
package com.pelvimex.android.settings

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import app.util.CommonUtils
import app.util.DirectoryType
import app.util.ThemeManager
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.fcm.UnRegistrationIntentService
import com.pelvimex.android.view.SettingActivity
import com.pelvimex.android.view.TextSizeSettingActivity
import com.pelvimex.android.view.WebviewLayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The phone settings screen: its switches and the server calls behind them, its rows. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class SettingsTest {
    @get:Rule val served = Served()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Waits up to 3000 ms and casts, so a different front activity fails with ClassCastException.
     */
    private fun open(): SettingActivity = AppHost.launch(AppHost.intentFor(".view.SettingActivity"), 3000) as SettingActivity

    private fun SettingActivity.breaking() = findViewById<SwitchCompat>(R.id.breakingnews_switch)

    @Test
    fun breakingNewsOnRegistersTheFcmTokenAndOffUnregistersIt() {
        served.serve()
        // a first run: breaking news on ("Y") but no token registered, so the server is told to drop it
        val setting = open()
        assertFalse(setting.breaking().isChecked)
        Served.until { served.requests(Served.PUSH).isNotEmpty() }
        // Exactly one drop request, with device_id 0, the value fcmDeviceToken holds when nothing
        // is registered.
        assertEquals(1, served.requests(Served.PUSH + "D&device_id=0&").size)
        // no token from FCM: the switch goes back off
        setting.breaking().tap()
        Served.until { !setting.breaking().isChecked }
        assertFalse(setting.breaking().isChecked)
        // The progress dialog keeps its last message, read once the switch has settled.
        assertEquals("기사 알림을 등록을 실패하였습니다.", progressMessage())
        assertTrue(served.requests(Served.PUSH + "I").isEmpty())

        // With a token in the library's store, the same tap now registers it.
        Served.fcmIssued("tokA")
        setting.breaking().tap()
        Served.until { served.requests(Served.PUSH + "I").isNotEmpty() }
        assertTrue(setting.breaking().isChecked)
        assertEquals("기사 알림을 등록하였습니다.", progressMessage())
        assertEquals(1, served.requests(Served.PUSH + "I&device_id=tokA").size)
        assertEquals("tokA", CApplication.prefs!!.fcmDeviceToken)
        assertEquals("Y", CApplication.prefs!!.settingBreakingNews)

        // Turning off starts UnRegistrationIntentService, which Robolectric only records; the test
        // builds and runs it with that intent so the drop request is sent.
        setting.breaking().tap()
        val service = shadowOf(app).nextStartedService
        assertEquals(UnRegistrationIntentService::class.java.name, service.component!!.className)
        Robolectric.buildService(UnRegistrationIntentService::class.java, service).create().startCommand(0, 1)
        Served.until { progressMessage() == "기사 알림을 해지하였습니다." }
        assertEquals("기사 알림을 해지하였습니다.", progressMessage())
        assertEquals(1, served.requests(Served.PUSH + "D&device_id=tokA").size)
        // After dropping, the token is back to "0" and the setting is N.
        assertEquals("0", CApplication.prefs!!.fcmDeviceToken)
        assertEquals("N", CApplication.prefs!!.settingBreakingNews)
    }

    @Test
    fun darkModeSwitchRestartsTheScreenInTheNightTheme() {
        served.serve()
        val setting = open()
        setting.findViewById<SwitchCompat>(R.id.darkmode_switch).tap()
        // The switch restarts the activity: settle returns a new instance while the old one
        // finishes.
        val again = AppHost.settle(3000) as SettingActivity
        assertTrue(setting.isFinishing && again !== setting)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(again.findViewById<SwitchCompat>(R.id.darkmode_switch).isChecked)
        // The new instance's own configuration is night, not just the process default.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, again.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertTrue(CApplication.prefs!!.settingDarkmode)
        // AppCompatDelegate's default mode is process-wide, so the theme is reset to keep night
        // mode out of later tests.
        ThemeManager.changeTheme(false)
    }

    @Test
    fun rowsShowTheVersionAndOpenTheDialerMailTextSizeTermsAndPrivacy() {
        served.serve()
        val setting = open()
        assertEquals("1.0.0", setting.findViewById<TextView>(R.id.version_text).text.toString())
        val mail = ComponentName("mail.example", "mail.example.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        // A mail activity with a mailto SENDTO filter gives the email row something to resolve to.
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        // Each tap pops the next started activity, so every row tap is read before the next tap.
        fun tap(id: Int): Intent { setting.findViewById<View>(id).performClick(); return shadowOf(app).nextStartedActivity }

        val dial = tap(R.id.call_area)
        assertEquals(Intent.ACTION_DIAL to "tel:02-000-0000", dial.action to dial.dataString)
        assertEquals("help@newsdaily.example", tap(R.id.email_area).getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals(TextSizeSettingActivity::class.java.name, tap(R.id.home_textsize_area).component!!.className)
        // Terms and privacy share WebviewLayerActivity and differ only in the page path.
        for ((row, page) in listOf(R.id.terms_area to "term/index.jsp", R.id.privacy_area to "privacy/web/index.jsp")) {
            val layer = tap(row)
            assertEquals(WebviewLayerActivity::class.java.name, layer.component!!.className)
            assertEquals("http://members.portal.example/cms_user/$page", layer.getStringExtra("param_url"))
        }
    }

    @Test
    fun pdfDataDeleteReportsTheSizeAndDeletesTheEPaperFiles() {
        served.serve()
        val pdf = File(CommonUtils.getDirectory(app, DirectoryType.EPAPER, null), "20261212").apply { mkdirs() }
        // 1572864 bytes is 1.5 times 1048576, which the dialog shows as 1.5MB.
        File(pdf, "1212_01.PDF").writeBytes(ByteArray(1572864))
        val setting = open()
        setting.findViewById<View>(R.id.pdf_delete_data_area).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("저장된 지면 데이터 1.5MB를 삭제하시겠습니까?", dialog.findViewById<TextView>(R.id.tv_dialog_msg).text.toString())
        dialog.findViewById<View>(R.id.dialog_confirm_btn).performClick()
        assertFalse(pdf.exists())
        // After deletion, PDF_DATE in the Pref file holds the marker text.
        assertEquals("data deleted", app.getSharedPreferences("Pref", 0).getString("PDF_DATE", null))
    }

    @Test
    fun loggedInTheServersSettingsComeDownAndLeavingSendsThemBack() {
        served.serve()
        Served.fcmIssued("tokB")
        CApplication.prefs!!.settingBreakingNews = "N"
        CApplication.prefs!!.loginId = "reader@example.com"
        // isLogin is a static flag, so the finally block clears it even when an assertion fails.
        CApplication.isLogin = true
        try {
            val setting = open()
            // the server has breaking news on: this device registers its token
            Served.until { served.requests(Served.PUSH).isNotEmpty() }
            assertEquals(1, served.requests(Served.PUSH + "I&device_id=tokB&").size)
            assertEquals("Y", CApplication.prefs!!.settingBreakingNews)
            // createdDate arrives with the server's settings.
            assertEquals("2026-12-01 09:00:00", CApplication.prefs!!.createdDate)
            setting.finish() // back ends here (Robolectric's finishAfterTransition would skip it)
            // Finishing sends the settings back as a POST, with the login id URL-encoded in
            // userId.
            Served.until { served.requests("POST").isNotEmpty() }
            assertEquals(1, served.requests("POST api-gateway.news.example/setting/modify?userId=reader%40example.com").size)
        } finally {
            CApplication.isLogin = false
        }
    }
}
