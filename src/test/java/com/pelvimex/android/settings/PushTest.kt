/*
 * Feeds Firebase Messaging events to the app's messaging service as intents, the way the library
 * delivers them. It checks the notification that gets posted, where its tap leads, and when a new
 * token reaches the push server. deliver builds a fresh service for each event, so only
 * preferences in CApplication.prefs and the served request log carry over between deliveries.
 * Notification checks poll with Served.until because the image is fetched while background work
 * runs.
 */
package com.pelvimex.android.settings

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.FrameLayout
import app.article.model.ArticleItem
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.fcm.FirebaseMessagingService
import com.pelvimex.android.view.ArticleActivity
import com.pelvimex.android.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.net.URLEncoder

/** FCM's events as the library hands them to the app's messaging service. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class PushTest {
    @get:Rule val served = Served()
    /**
     * Getters, so each read asks the current application for its service.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(manager)

    /** Delivers an FCM event intent (a data message or a new token) through the library's handler. */
    private fun deliver(action: String, vararg extras: Pair<String, String>) {
        val intent = Intent(action)
        for ((k, v) in extras) intent.putExtra(k, v)
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get().handleIntent(intent)
    }

    @Test
    fun messageNotifiesAndItsTapOpensTheArticle() {
        // A 4 by 4 PNG encoded in memory and served as the push image, so the big picture has a
        // drawable.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        served.serve(Story.file, "www.newsdaily.example/push.png" to png.toByteArray())
        CApplication.prefs!!.confirmPermission = true
        // Pipe-separated fields: title, two more text fields, article URL and image URL; the whole
        // message is sent URL-encoded under msg.
        val msg = "속보 제목|요약|요약 둘|${Story.URL}|https://www.newsdaily.example/push.png"
        deliver(RECEIVE, "msg" to URLEncoder.encode(msg, "UTF-8"))
        Served.until { notifications.size() > 0 }

        val n = notifications.allNotifications.single()
        // Breaking news goes to its own channel, which is created with its display name.
        assertEquals("breaking_news", n.channelId)
        assertEquals("속보 알림", manager.getNotificationChannel("breaking_news").name)
        // The big view is inflated to reach its ImageView, since layoutId only names the layout.
        val big = n.bigContentView.apply(app, FrameLayout(app))
        assertEquals(R.layout.custom_notification, n.bigContentView.layoutId)
        assertNotNull(big.findViewById<ImageView>(R.id.big_picture).drawable)
        // The saved intent is what a tap sends: MainActivity with the notification flag, title and
        // URL.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.getBooleanExtra("param_noti", false))
        assertEquals("속보 제목", tap.getStringExtra("param_title"))
        assertEquals(Story.URL, tap.getStringExtra("param_url"))

        // Launching it ends on ArticleActivity for the story, so MainActivity passes notification
        // taps onward.
        val article = AppHost.launch(tap)
        assertTrue(article is ArticleActivity)
        assertEquals(Story.ID, article.intent.getParcelableExtra<ArticleItem>("DATA")!!.mArticleId)
    }

    @Test
    fun dataMessageWithoutMsgShowsNothing() {
        deliver(RECEIVE, "other" to "x")
        // A condition that never holds, so this simply gives background work half a second to post
        // anything.
        Served.until(500) { false }
        assertEquals(0, notifications.size())
    }

    @Test
    fun newTokenIsRegisteredOnlyWhenBreakingNewsIsOnOrATokenIsRegistered() {
        served.serve()
        CApplication.prefs!!.settingBreakingNews = "N"
        deliver(NEW_TOKEN, "token" to "t1")
        // With the setting at N, the token is neither sent nor stored, and fcmDeviceToken stays
        // "0".
        assertTrue(served.requests(Served.PUSH).isEmpty())
        assertEquals("0", CApplication.prefs!!.fcmDeviceToken)

        CApplication.prefs!!.settingBreakingNews = "Y"
        deliver(NEW_TOKEN, "token" to "t2")
        assertEquals(1, served.requests(Served.PUSH + "I&device_id=t2&").size)
        assertEquals("t2", CApplication.prefs!!.fcmDeviceToken)
    }

    companion object {
        /**
         * The actions FCM's handler dispatches on: a received data message and a new token.
         */
        const val RECEIVE = "com.google.android.c2dm.intent.RECEIVE"
        const val NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
    }
}
