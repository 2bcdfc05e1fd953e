/*
 * Shows and refreshes a foreground media notification for AudioService, using custom collapsed and
 * expanded layouts whose buttons send TOGGLE, SKIP_BACK and SKIP_FWD intents back to the service.
 * Each update cancels the previous NotificationBuilderTask and launches a new one. On the main
 * thread it builds a base notification and, the first time, creates the channel and calls
 * startForeground. It then fills icons and texts on the IO dispatcher and posts the result with
 * notify. The foreground flag, the pending action string and notification id 989 link these steps,
 * and removeNotificationPlayer undoes the foreground state.
 */
package app.audio.coachmark

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.article.model.AudioItem
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.audio.AudioService
import com.squareup.picasso.Picasso
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationPlayer(private val mService: AudioService) {
    private val notificationManager = mService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Only the newest task is kept; cancelTask cancels and drops the earlier one before a new one
     * is stored.
     */
    private var task: NotificationBuilderTask? = null

    /**
     * Set by the first showNotification so channel creation and startForeground run once, until
     * removeNotificationPlayer clears it.
     */
    var isForeground = false

    /**
     * Read by updateViews to choose the pause icon for "AUDIO_START" or "START"; reset to an empty
     * string after each background build.
     */
    private var action: String = ""

    companion object {
        private val logTag = NotificationPlayer::class.java.simpleName
    }

    /**
     * Cancels pending work before leaving the foreground, so the next update enters the foreground
     * again.
     */
    fun removeNotificationPlayer() {
        cancelTask()
        mService.stopForeground(true)
        isForeground = false
    }

    fun setAction(action: String) {
        this.action = action
    }

    fun updateNotificationPlayer(audioItem: AudioItem) {
        cancelTask()
        task = NotificationBuilderTask(audioItem)
        task!!.execute()
    }

    private fun cancelTask() {
        if (task != null) {
            task!!.cancel()
            task = null
        }
    }

    /**
     * Builds and posts the notification for one item inside a coroutine tied to its own Job, so
     * cancelling one task does not touch others.
     */
    inner class NotificationBuilderTask(var audioItem: AudioItem) : CoroutineScope {
        private lateinit var expandedViews: RemoteViews
        private lateinit var collapsedViews: RemoteViews
        private lateinit var builder: NotificationCompat.Builder
        private lateinit var contentIntent: PendingIntent // 알림 클릭 시 이동할 부분.
        /**
         * Cancelling this Job stops execute's coroutine at its next suspension and makes the
         * posted thumbnail load skip.
         */
        private var job = Job()

        fun loadThumnail(remoteViews: RemoteViews?, notification: Notification) {
            // A null or blank image skips loading and leaves the thumbnail view unchanged.
            if (!audioItem.image.isNullOrBlank()) {
                val request = Picasso.get().load(audioItem.image).resize(400, 400)
                // Picasso loads the image scaled to 400x400, sets it into noti_thumnail and
                // re-notifies under id 989, the same id used by startForeground and notify.
                request.into(remoteViews!!, R.id.noti_thumnail, 989, notification)
            }
        }

        /**
         * 알림으로 넘길 리모트 뷰를 생성하고 반환 해주는 메소드.
         * @param layoutId 레이아웃 설정.
         */
        fun createRemoteViews(layoutId: Int): RemoteViews {
            // Called once per layout, so both layouts get the same three service intents and must
            // contain noti_toggle, noti_skip_back and noti_skip_fwd.
            val rv = RemoteViews(mService.packageName, layoutId)

            // 각각의 액션 버튼에 대하여 인텐트 생성 및 등록
            var intent = Intent(mService, AudioService::class.java).setAction("TOGGLE")
            // All three use request code 0. They stay separate PendingIntents only because each
            // Intent has a different action. A service starts only from an explicit intent.
            var pendingIntent = PendingIntent.getService(mService, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            rv.setOnClickPendingIntent(R.id.noti_toggle, pendingIntent)
            intent = Intent(mService, AudioService::class.java).setAction("SKIP_BACK")
            pendingIntent = PendingIntent.getService(mService, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            rv.setOnClickPendingIntent(R.id.noti_skip_back, pendingIntent)
            intent = Intent(mService, AudioService::class.java).setAction("SKIP_FWD")
            pendingIntent = PendingIntent.getService(mService, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            rv.setOnClickPendingIntent(R.id.noti_skip_fwd, pendingIntent)

            return rv
        }

        /**
         * 알림을 생성하는 메소드.
         */
        fun showNotification() {
            // 인텐트 설정 및 등록 (알림 클릭시 어떤 클래스로 이동할 것인지)
            val intent = Intent(mService, HomeActivity::class.java).apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
                addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The launcher-style intent with these flags brings the existing HomeActivity task
            // forward when the notification is tapped.
            contentIntent = PendingIntent.getActivity(mService, 0, intent, PendingIntent.FLAG_IMMUTABLE)

            // 알림 제작
            collapsedViews = this.createRemoteViews(R.layout.view_notification_player)
            expandedViews = this.createRemoteViews(R.layout.view_big_notification_player)
            // This channel id must match the channel created below on Android O and later.
            builder = NotificationCompat.Builder(mService, mService.getString(R.string.default_notification_channel_id1))
                    .setOngoing(true)
                    .setContentIntent(contentIntent)
                    .setCustomBigContentView(expandedViews)
                    .setDefaults(0)
                    .setSmallIcon(R.drawable.n_icon)

            // The collapsed custom view is set only on Android S and later; on older versions,
            // buildNotificationInBackground's setContent with the expanded views fills the normal
            // content.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder?.setCustomContentView(collapsedViews)
            }

            // This first notification has no title, icons or thumbnail yet; it is only used for
            // startForeground, and notify later replaces it.
            val notification = builder.build()
            notification.priority = Notification.PRIORITY_LOW
            notification.contentIntent = contentIntent

            // Only the first task after start or removal enters the foreground; later tasks rely
            // on notify with the same id 989.
            if (!isForeground) {
                isForeground = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_LOW
                    val channel = NotificationChannel(mService.getString(R.string.default_notification_channel_id1), CApplication.applicationContext().getString(R.string.audio_player_text), importance)
                    channel.enableVibration(false)
                    notificationManager.createNotificationChannel(channel)
                }
                mService.startForeground(989, notification)
            }
        }

        /**
         * 일시정지/재생 버튼 아이콘을 변경해주는 메소드.
         * @param views 버튼을 변경해줄 리모트뷰
         */
        fun updateViews(views: RemoteViews?, notification: Notification) {
            // 썸네일 설정
            // Load image, modify the RemoteViews and explicitly update the Notification
            Handler(Looper.getMainLooper()).post {
                // Skips the thumbnail load if this task was cancelled before the posted block ran.
                if (job.isActive) {
                    loadThumnail(views, notification)
                }
            }

            // 일시정지/재생 버튼 이미지 설정.
            if (FocusedMediaPlayer.instance.isPlaying || action == "AUDIO_START" || action == "START") {
                // 재생 중이라면 일시정지 버튼 표시.
                views?.setImageViewResource(R.id.noti_toggle, R.drawable.ic_noti_pause_enable)
            } else {
                // 일시정지 중이라면 재생 버튼 표시.
                views?.setImageViewResource(R.id.noti_toggle, R.drawable.ic_noti_play_enable)
            }
            views?.setImageViewResource(R.id.noti_skip_back, R.drawable.ic_noti_skip_back_enable)
            views?.setImageViewResource(R.id.noti_skip_fwd, R.drawable.ic_noti_skip_fwd_enable)

            // Title, Category 설정.
            views?.setTextViewText(R.id.noti_title, this.audioItem.title)
            views?.setTextViewText(R.id.noti_category, this.audioItem.category)
        }

        /**
         * IO 스레드에서 확장 뷰로 알림을 만들고 리모트 뷰를 갱신한다.
         */
        suspend fun buildNotificationInBackground(): Notification {
            // Uses the builder and views set up by showNotification, so it must run after it,
            // which execute ensures.
            return withContext(Dispatchers.IO) {
                builder.setContent(expandedViews)
                builder.setContentIntent(contentIntent)
                builder.setPriority(NotificationCompat.PRIORITY_LOW)
                val notification = builder.build()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The collapsed views exist as a custom view only on S and later, matching the
                    // check in showNotification.
                    updateViews(collapsedViews, notification)
                }
                updateViews(expandedViews, notification)
                // Clearing action limits the start-command override to one rebuild; later updates
                // go by isPlaying alone.
                action = ""
                notification
            }
        }

        /**
         * 메인 스레드에서 만들어진 알림을 갱신한다.
         */
        suspend fun postNotification(notification: Notification) {
            // Any exception from notify is printed and swallowed, so the coroutine still ends
            // normally.
            withContext(Dispatchers.Main) {
                try {
                    notificationManager.notify(989, notification)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }


        override val coroutineContext: CoroutineContext get() {
            // Main plus this task's Job: launch runs on the main thread and stops when cancel()
            // cancels the Job.
            return Dispatchers.Main + job
        }

        fun cancel() {
            // The Picasso cancellation is posted to the main thread and guarded by isInitialized,
            // because cancel can come before showNotification created the views.
            job.cancel()
            Handler(Looper.getMainLooper()).post {
                if (this::collapsedViews.isInitialized) {
                    Picasso.get().cancelRequest(collapsedViews, R.id.noti_thumnail)
                }
                if (this::expandedViews.isInitialized) {
                    Picasso.get().cancelRequest(expandedViews, R.id.noti_thumnail)
                }
            }
        }

        fun execute() {
            // Show, background build and post run in strict sequence within one coroutine.
            launch(coroutineContext) {
                showNotification()
                val buildNotification = buildNotificationInBackground()
                postNotification(buildNotification)
            }
        }
    }
}
