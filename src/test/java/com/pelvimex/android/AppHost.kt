/*
 * Simulates device hosting for Robolectric tests around a stack of Screen records. launch clears
 * earlier screens, sets device traits and the service binding, then opens the first activity.
 * settle pumps the main looper, answers permission requests, opens in-app activities the top one
 * starts, and tears down finishing screens while passing results back. open stops the screen
 * beneath before building the next; texts and screenshot inspect the window on top.
 */
package com.pelvimex.android

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelvimex.android.view.audio.AudioService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import standin.StandInServer
import java.io.File
import java.io.FileOutputStream

/**
 * The host's part of a run, as Android plays it on a device: the stand-in server on a content folder,
 * an ordinary release phone whose user grants the notification permission when asked, the launch of
 * an activity, and the activities it starts in turn (results go back to the one that asked).
 */
object AppHost {
    /** The sample content the stand-in server ships (the working directory is the app module). */
    val SAMPLE = File("../stubs/standin/content")
    /**
     * The one running server; serve stops it before starting another, so a test never has two.
     */
    private var server: StandInServer? = null

    fun serve(content: File = SAMPLE) {
        server?.stop()
        // Started on the folder's absolute path, then made the proxy by useAsProxy.
        server = StandInServer(content.absoluteFile.toPath()).also { it.start(); it.useAsProxy() }
    }

    /** A server that does not answer: the proxy points at a closed port. */
    fun stopServer() { server?.stop() }

    /**
     * One activity on the stack; caller and request are set only for a start for result, and
     * stopped records that pause and stop already ran, so they are not repeated.
     */
    private class Screen(val controller: ActivityController<out Activity>, val caller: Activity?, val request: Intent?) {
        var stopped = false
    }
    private val screens = ArrayList<Screen>()
    /**
     * Permission requests already answered; a request stays as lastRequestedPermission, so without
     * this set it would be granted on every pass.
     */
    private val answered = HashSet<Any>()

    /** The activity on top. */
    val top: Activity get() = screens.last().controller.get()

    /** The launcher's MAIN/LAUNCHER activity, or [intent] (an explicit in-app intent, as `am start` sends). */
    fun launch(intent: Intent? = null, settleMs: Long = 15000): Activity {
        // Build tags read release-keys, as on a release phone.
        ShadowBuild.setTags("release-keys")
        val app = RuntimeEnvironment.getApplication()
        // a new launch in the same test closes the screens of the earlier one (those of earlier tests are gone)
        screens.asReversed().filter { it.controller.get().application === app && !it.controller.get().isDestroyed }
            .forEach { if (!it.stopped) it.controller.pause().stop(); it.controller.destroy() }
        // The teardown above goes newest first and only destroys screens already stopped; clearing
        // then forgets them all.
        screens.clear()
        // a device has its own id (Robolectric's has none)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e31")
        // Binding the app's own service hands back what its onBind returns, as Android does.
        val audio = Robolectric.buildService(AudioService::class.java).create().get()
        // Any bindService for AudioService then connects to the binder of this separately created
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioService::class.java), audio.onBind(Intent(app, AudioService::class.java)))
        // With no intent the launcher intent is used; the !! throws if the app has no launcher
        // activity.
        val start = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(start, null, null)
        return settle(settleMs)
    }

    /** Runs the main looper while work goes on, follows started activities; returns the one on top. */
    fun settle(ms: Long = 5000): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Counts passes in a row with nothing to do; 20 of them, 50 ms apart, end the loop after
        // about a second of quiet, unless ms runs out first.
        var quiet = 0
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end && quiet < 20) {
            // Runs all main looper work due now before checking for requests and starts.
            shadowOf(Looper.getMainLooper()).idle()
            var changed = false
            val asked = shadowOf(top).lastRequestedPermission
            // add is false for a request already seen, so each is granted once, all its
            // permissions together.
            if (asked != null && answered.add(asked)) {
                shadowOf(app).grantPermissions(*asked.requestedPermissions)
                top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
                changed = true
            }
            val next = shadowOf(app).nextStartedActivity
            // Starts of activities in other packages are taken off the queue but not opened.
            if (next != null && next.component?.packageName == app.packageName) {
                val caller = top
                // a result goes back only to a start for result (a plain start is recorded with -1)
                val forResult = shadowOf(caller).nextStartedActivityForResult?.takeIf { it.requestCode >= 0 }
                open(next, caller, forResult?.intent)
                changed = true
            }
            // Pops finishing screens from the top but always keeps the last, so top stays valid.
            while (screens.size > 1 && top.isFinishing) {
                val done = screens.removeAt(screens.size - 1)
                val shadow = shadowOf(done.controller.get())
                done.controller.pause().stop().destroy()
                // The result code and intent go back only for a start for result whose caller is
                // not finishing.
                if (done.request != null && done.caller != null && !done.caller.isFinishing)
                    shadowOf(done.caller).receiveResult(done.request, shadow.resultCode, shadow.resultIntent)
                // the screen below comes back, as when the user returns to it
                screens.last().takeIf { it.stopped && !it.controller.get().isFinishing }?.let {
                    it.controller.restart().resume()
                    it.stopped = false
                }
                changed = true
            }
            // Finishing screens under the top are destroyed and dropped with no result delivered.
            screens.filter { it.controller.get().isFinishing && it !== screens.last() }.forEach {
                it.controller.destroy()
                screens.remove(it)
            }
            // Any change resets the quiet count, so the loop runs on while activities come and go.
            if (changed) quiet = 0 else { quiet++; Thread.sleep(50) }
        }
        return top
    }

    private fun open(intent: Intent, caller: Activity?, request: Intent?) {
        // The intent must name a component; its class is loaded by name.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // the screen underneath goes to the background
        screens.lastOrNull()?.takeIf { !it.stopped && !it.controller.get().isFinishing }?.let {
            it.controller.pause().stop()
            it.stopped = true
        }
        // setup takes the new activity through create, start and resume.
        screens.add(Screen(Robolectric.buildActivity(cls, intent).setup(), caller, request))
    }

    /** An explicit intent for an in-app activity named as the manifest does (".view.X" or the full name). */
    fun intentFor(name: String): Intent {
        val app = RuntimeEnvironment.getApplication()
        // ".view.X" becomes the package name plus ".view.X"; a full name is used as given.
        val cls = if (name.startsWith(".")) app.packageName + name else name
        return Intent().setComponent(ComponentName(app.packageName, cls))
    }

    /** The texts shown on the activity's window, top to bottom; [onScreen]: only those inside the screen. */
    fun texts(activity: Activity = top, onScreen: Boolean = false): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // A hidden view hides its whole subtree, so its children are skipped with it.
            if (!v.isShown) return
            // With onScreen, getGlobalVisibleRect rules out views that lie wholly outside the
            // window.
            if (v is TextView && v.text.isNotBlank() && (!onScreen || v.getGlobalVisibleRect(android.graphics.Rect())))
                out.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Draws the activity's window (Robolectric's native graphics) into a PNG file. */
    fun screenshot(file: File, activity: Activity = top) {
        val root = activity.window.decorView
        // Bitmaps need sizes of at least 1, so a window not yet laid out gives a 1 by 1 image.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Name of the notification permission, for tests to check against.
     */
    val NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS
}
