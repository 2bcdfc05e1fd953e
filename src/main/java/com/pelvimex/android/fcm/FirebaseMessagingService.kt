/*
 * Turns incoming push data messages into news notifications. onMessageReceived passes the "msg"
 * entry to processMessage, which URL-decodes it and calls parseNewsPayload to fill the shared
 * newsDataSet field. NotifyMessageTask then reads that field and posts the notification from a
 * coroutine, so parsing must finish before execute is called. On devices older than Oreo,
 * processMessage also vibrates or plays the default notification sound, depending on the ringer
 * mode. onNewToken forwards a refreshed token to the server when the stored preferences allow it.
 */
package com.pelvimex.android.fcm

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.MainActivity
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.article.model.Article
import app.util.CommonUtils

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    lateinit var newsDataSet: Article

    /**
     * Queries the activities that handle MAIN with the LAUNCHER category and returns the class
     * name of the first one whose package matches this app's package, ignoring case, or null when
     * none matches.
     */
    fun getLauncherClassName(context: Context): String? {
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val resolveInfos = pm.queryIntentActivities(intent, 0)
        for (info in resolveInfos) {
            if (info.activityInfo.applicationInfo.packageName.equals(context.packageName, true)) {
                return info.activityInfo.name
            }
        }
        return null
    }

    fun processMessage(message: String?) {
        var message = message
        // A null or empty message returns before any decoding, so no notification, sound or
        // vibration follows.
        if (message == null || message.length == 0) return
        try {
            // Decoding runs before the split, so an encoded "%7C" inside a field becomes a
            // separator. If decoding or parsing throws, the error is printed and no
            // notification is shown.
            message = URLDecoder.decode(message, "UTF8")
            parseNewsPayload(message)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // Reached only after parsing succeeded, so newsDataSet is initialised when the task reads
        // it. The message argument is accepted by the task's constructor but not stored.
        NotifyMessageTask(this, message).execute()
        // On Oreo and later this block is skipped, and sound and vibration come only from the
        // posted notification and its channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val audio = getSystemService(AUDIO_SERVICE) as AudioManager

            when (audio.ringerMode) {
                AudioManager.RINGER_MODE_SILENT -> {
                }

                AudioManager.RINGER_MODE_VIBRATE -> {
                    // In vibrate mode the device gives one 500 ms pulse.
                    val vibe = getSystemService(VIBRATOR_SERVICE) as Vibrator
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        vibe.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                    else
                        vibe.vibrate(500)
                }

                AudioManager.RINGER_MODE_NORMAL -> {
                    // In normal mode the device's current default notification sound is played
                    // once on the notification stream. A null URI, when no default is set, skips
                    // playback.
                    val notifyMgr = RingtoneManager(this)
                    notifyMgr.setType(RingtoneManager.TYPE_NOTIFICATION)
                    val ringUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION)
                    val mp = MediaPlayer()
                    try {
                        if (!mp.isPlaying && ringUri != null) {
                            mp.setDataSource(this, ringUri)
                            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
                            mp.isLooping = false
                            mp.prepare()
                            mp.start()
                        }
                    } catch (e: IOException) {
                        mp.release()
                    }

                }
            }
        }
    }

    /**
     * Each call replaces newsDataSet with a fresh Article. For example, "T|short|long|u|p" gives
     * title "T", summary "long", url "u" and bigPicture "p". With no separator the title is "" and
     * the whole payload becomes the summary.
     */
    fun parseNewsPayload(payload: String) {
        val tokens = payload.split("|").toTypedArray()
        newsDataSet = Article()
        if (tokens.size == 1) {
            newsDataSet.title = ""
            newsDataSet.summary = payload
            return
        }

        newsDataSet.title = tokens[0]
        if (tokens.size > 1 && tokens[1] != "") {
            newsDataSet.summary = tokens[1]
        }
        // A non-empty third field overrides the second, so "T|a|b" gives summary "b" while "T|a|"
        // keeps "a".
        if (tokens.size > 2 && tokens[2] != "") {
            newsDataSet.summary = tokens[2]
        }
        if (tokens.size > 3 && tokens[3] != "") {
            newsDataSet.url = tokens[3]
        }
        if (tokens.size > 4 && tokens[4] != "") {
            newsDataSet.bigPicture = tokens[4]
        }
    }

    /**
     * A notification payload is only logged here; only the data map drives the notification built
     * by this class.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val from = remoteMessage.from

        Log.d(TAG, "From: $from")

        Log.d(TAG, "Message data payload: " + remoteMessage.data)
        // A data message without a "msg" entry is dropped by processMessage's own null check.
        processMessage(remoteMessage.data["msg"])

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }

    /**
     * Sends the token when the stored device token is not "0" or breaking news is set to "Y".
     * Nothing is sent while CApplication.prefs is null.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "onNewToken : $token")
        getSharedPreferences("Pref", MODE_PRIVATE)
        if (CApplication.prefs != null) {
            if (CApplication.prefs!!.fcmDeviceToken != "0" || CApplication.prefs!!.settingBreakingNews == "Y") {
                Log.d(TAG, "서버 등록 고고")
                CommonUtils.sendRegistrationToServer(token)
            }
        }
    }

    /**
     * Being an inner class, the task reads the outer newsDataSet field directly. Its scope
     * combines the Main dispatcher with a Job owned by this instance.
     */
    internal inner class NotifyMessageTask(val context: Context, dataSet: String?) : CoroutineScope {
        override val coroutineContext: CoroutineContext
            get() = Dispatchers.Main + job
        private val job: Job = Job()

        var newsIcon = R.drawable.n_icon
        var notiTitle = "샘플뉴스"
        var runningApp = true
        var badgeCount = 1

        /**
         * runningApp becomes false only when the most recent task's base and top activities have
         * the same class name. It stays true when that check does not apply, for example when no
         * task is returned.
         */
        init {
            // Check if app is running
            val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val taskList = activityManager.getRunningTasks(1)
            if (taskList.size > 0) {
                val bottomActivity = taskList[0].baseActivity
                val topActivity = taskList[0].topActivity

                val bottomActivityName = bottomActivity?.className
                val topActivityName = topActivity?.className

                if (bottomActivityName == topActivityName) {
                    runningApp = false
                }
            }
        }

        fun execute() {
             launch(coroutineContext) {
                // The whole body runs on the IO dispatcher, so fetching the big-picture bitmap and
                // posting the notification stay off the main thread.
                withContext(Dispatchers.IO) {
                    // Creates an intent that will start the main activity.
                    val mainIntent = Intent(context, MainActivity::class.java)
                    mainIntent.putExtra("param_noti", true)
                    mainIntent.putExtra("param_title", newsDataSet.title)
                    if (!newsDataSet.url.isNullOrEmpty())
                        mainIntent.putExtra("param_url", newsDataSet.url)
                    // NEW_TASK is required to start an activity from a service context. CLEAR_TASK
                    // makes MainActivity the root of a fresh task.
                    mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                    // The truncated millisecond clock serves as both the PendingIntent request
                    // code and the notification id, so notifications posted at different moments
                    // usually get separate ids and separate intents carrying their own extras.
                    val uniqueInt = System.currentTimeMillis().toInt()
                    val mIntent = PendingIntent.getActivity(context, uniqueInt, mainIntent, PendingIntent.FLAG_IMMUTABLE)
                    val channelId = context.getString(R.string.default_notification_channel_id1)

                    val contentText = newsDataSet.summary

                    // The visible title is the fixed notiTitle; the parsed title reaches
                    // MainActivity only through the "param_title" extra.
                    val builder =
                        NotificationCompat.Builder(context, channelId).setContentTitle(notiTitle).setContentText(contentText)
                            .setSmallIcon(newsIcon).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setContentIntent(mIntent)
                            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                            .setTicker(newsDataSet.summary)

                    val notification = builder.build()
                    val bigView = RemoteViews(context.packageName, R.layout.custom_notification)

                    // The expanded custom view is attached only when a picture URL was parsed. It
                    // is set on the already-built notification object, so it must happen before
                    // notify.
                    if (!newsDataSet.bigPicture.isNullOrEmpty()) {
                        // 큰 이미지 있을때
                        bigView.setImageViewBitmap(R.id.big_picture, CommonUtils.getBitmapFromURL(newsDataSet.bigPicture!!))
                        bigView.setImageViewResource(R.id.icon, newsIcon)
                        bigView.setTextViewText(R.id.title, notiTitle)
                        bigView.setTextViewText(R.id.text2, newsDataSet.summary)
                        bigView.setLong(R.id.time, "setTime", System.currentTimeMillis())
                        notification.bigContentView = bigView
                    }

                    val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    // Since android Oreo notification channel is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val channel = (context.getString(R.string.default_notification_channel_name))
                        val description = context.getString(R.string.app_name)
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        NotificationChannel(channelId, channel, importance).apply {
                            this.description = description
                            notificationManager.createNotificationChannel(this)
                        }
                    }
                    // The package name acts as the notification tag, so the tag and uniqueInt
                    // together identify this notification.
                    notificationManager.notify(context.packageName, uniqueInt, notification)
                }
            }
        }


    }

    companion object {
        private const val TAG = "FirebaseMsgService"
    }
}
