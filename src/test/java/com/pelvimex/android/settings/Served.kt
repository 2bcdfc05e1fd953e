/*
 * A JUnit TemporaryFolder rule that also copies stderr into a buffer, so a test can serve the
 * sample content plus its own files through AppHost and then count the request lines the server
 * logged. before sets an Android id and swaps System.err, and after restores it before the folder
 * is deleted. requests reads the whole log so far, so counts accumulate across a test.
 */
package com.pelvimex.android.settings

import com.pelvimex.android.AppHost
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.pelvimex.android.R
import org.json.JSONObject
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PrintStream

/**
 * The stand-in server on the sample content plus a test's own files, and the requests it answered
 * (the server writes one line a request to stderr: "standin: METHOD host/path?query status").
 */
class Served : TemporaryFolder() {
    /**
     * Guarded by its own lock, since writes can come from other threads while requests reads it.
     */
    private val log = ByteArrayOutputStream()
    private lateinit var err: PrintStream

    override fun before() {
        super.before()
        // a device's own id (Robolectric's has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e31")
        err = System.err
        System.setErr(PrintStream(object : OutputStream() {
            // Each byte goes to the buffer and then on to the original stderr, so output still
            // reaches the test log.
            override fun write(b: Int) { synchronized(log) { log.write(b) }; err.write(b) }
        }, true))
    }

    /**
     * Restores stderr first, so cleanup output doesn't land in the buffer.
     */
    override fun after() { System.setErr(err); super.after() }

    fun serve(vararg files: Pair<String, Any>) {
        // A new subfolder each call, so every serve starts from a clean copy.
        val dir = newFolder()
        AppHost.SAMPLE.copyRecursively(dir)
        // ByteArray bodies are written raw and anything else as its toString text, with parent
        // directories created for nested paths.
        for ((path, body) in files) File(dir, path).apply { parentFile.mkdirs() }
            .also { if (body is ByteArray) it.writeBytes(body) else it.writeText(body.toString()) }
        AppHost.serve(dir)
    }

    /** The request lines the server answered that contain [part]. */
    fun requests(part: String): List<String> = synchronized(log) { log.toString() }.lines()
        .filter { it.startsWith("standin: ") && part in it }

    companion object {
        /** Runs the main looper while background work goes on, until [done] holds (at most [ms]). */
        fun until(ms: Long = 10000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + ms
            // Tests done before each pass and sleeps 50 ms between passes; at the deadline it just
            // returns and leaves the next assertion to fail.
            while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        }

        /** A token FCM issued this device earlier, kept in firebase-messaging's own store (Play services, which issues new ones, is not on this host). */
        fun fcmIssued(token: String) {
            // commit writes synchronously, so the token is stored before the next read.
            RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|100000000000|*", JSONObject().put("token", token).put("appVersion", "1")
                    .put("timestamp", System.currentTimeMillis()).toString()).commit()
        }
        /**
         * Prefix of the push control request; tests append a mode and device_id to pick out one
         * kind.
         */
        const val PUSH = "push.newsapp.example/breakingnews/device/gcmControl.action?mode="
    }
}

/** A user's tap on a switch (pressed, as a finger leaves it; a change set by the code is not). */
fun SwitchCompat.tap() { isPressed = true; performClick(); isPressed = false }

/** The text of the latest progress dialog (R.layout.dialog_progress). */
fun progressMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.loading_msg).text.toString()

/** A story on the sample site (26-character id) and the JSON its path answers. */
object Story {
    const val ID = "STORYPUSHWIDGETLINK0000001"
    const val PATH = "national/2026/12/14/$ID/"
    const val URL = "https://www.newsdaily.example/$PATH"
    // Pairs the served path, ending in the JSON output file name, with a minimal story body; serve
    // writes it under that path.
    val file = "www.newsdaily.example/${PATH}index_outputType=json" to
        """{"_id":"$ID","type":"story","canonical_url":"/$PATH","headlines":{"basic":"기사"},
        "distributor":{"name":"Newsroom"},"first_publish_date":"2026-12-14T00:00:00Z","last_updated_date":"2026-12-14T00:00:00Z",
        "taxonomy":{"sections":[]},"credits":{"by":[]},"content_elements":[]}"""
}
