/*
 * Launches the app under Robolectric, or one named activity with extras parsed from a system
 * property, and taps through the consent screen if it shows. It then writes a screenshot and
 * prints the final screen's class and its on-screen texts. The content directory, activity, extras
 * and screenshot path all come from system properties, and each falls back to a default when it is
 * missing or empty.
 */
package com.pelvimex.android

import android.widget.Button
import com.pelvimex.android.view.IntroActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): launches the app as its launcher icon does against the stand-in server,
 * or the activity that start.activity names with am-style start.extras, and reports the screen it
 * ends on. Not a test: surefire runs it only when asked by name (-Dtest=StartApp).
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {
    @Test
    fun start() {
        // An empty start.content counts as unset, so the bundled sample is served. Serving comes
        // before launch here, as in every test.
        AppHost.serve(System.getProperty("start.content")?.takeIf { it.isNotEmpty() }?.let { File(it) } ?: AppHost.SAMPLE)
        val name = System.getProperty("start.activity")?.takeIf { it.isNotEmpty() }
        // With no name, launch gets null and starts the app as its icon does. With a name, the
        // extras are parsed onto that activity's intent, and an unset start.extras adds none.
        var screen = AppHost.launch(name?.let { extras(AppHost.intentFor(it), System.getProperty("start.extras") ?: "") })
        if (screen is IntroActivity) {
            // The first run's consent screen: the user taps its button.
            findButton(screen.window.decorView)?.performClick()
            screen = AppHost.settle(15000)
        }
        val shot = File(System.getProperty("start.screenshot") ?: "target/start-screen.png").absoluteFile
        AppHost.screenshot(shot, screen)
        println("== screen: ${screen.javaClass.name}")
        AppHost.texts(screen, onScreen = true).forEach { println(it) }
        println("== screenshot: $shot")
    }

    /**
     * Searches depth-first with children in index order, so the first Button in layout order wins.
     * Returns null when the tree has no button.
     */
    private fun findButton(v: android.view.View): Button? = when (v) {
        is Button -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findButton(v.getChildAt(it)) }
        else -> null
    }

    /** am start's extras: --es key text, --ez key true|false, --ei key number. */
    private fun extras(intent: android.content.Intent, args: String): android.content.Intent {
        // Trimming and dropping empty words means blank or empty args give no words and no extras.
        val words = args.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        var i = 0
        // Reads whole triples only, so a flag with fewer than two words after it is ignored.
        // Example: "--es q hi --ez live true" puts q = "hi" and then live = true, and the loop
        // stops at i = 6.
        while (i + 2 < words.size) {
            // An unknown flag still uses up three words. --ez gives true only for "true" in any
            // letter case, and --ei throws NumberFormatException on a value that is not a number.
            when (words[i]) {
                "--es" -> intent.putExtra(words[i + 1], words[i + 2])
                "--ez" -> intent.putExtra(words[i + 1], words[i + 2].toBoolean())
                "--ei" -> intent.putExtra(words[i + 1], words[i + 2].toInt())
            }
            i += 3
        }
        return intent
    }
}
