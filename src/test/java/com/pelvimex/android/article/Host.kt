package com.pelvimex.android.article

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.pelvimex.android.AppHost
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What these tests need from the host beyond AppHost (see the report to the lead). */
object Host {
    /**
     * On a device Retrofit hands its callbacks to the main thread; it tells a device by the VM name, so the
     * JVM host gets background callbacks (a Toast there throws). Its platform is chosen once, here.
     */
    fun mainThreadCallbacks() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        val platform = try { Class.forName("retrofit2.Platform", true, javaClass.classLoader) } finally { System.setProperty("java.vm.name", vm) }
        val chosen = platform.getDeclaredMethod("get").apply { isAccessible = true }.invoke(null)!!.javaClass.simpleName
        check(chosen == "Android") { "Retrofit chose its platform before this test ran (in the same sandbox)" }
    }

    /** AppHost.settle, with the main looper's clock let run (Picasso's batches and posted delays wait on it). */
    fun settle(): Activity {
        repeat(15) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(40) }
        return AppHost.settle()
    }

    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    inline fun <reified T : View> views(a: Activity): List<T> = all(a.window.decorView).filterIsInstance<T>()
}
