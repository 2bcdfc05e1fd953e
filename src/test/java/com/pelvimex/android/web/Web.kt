/*
 * Test helpers for the web screens. webViews walks an activity's view tree to its WebViews, and
 * page reaches the first one through its Robolectric shadow. signIn hands an AesCrypto-encrypted
 * login JSON to the JsBridge registered as "android", so the app handles it as a page sign-in.
 * signedOut and offline change state that lasts beyond one call: signedOut resets the static
 * CApplication login fields, and offline clears mobile and Wi-Fi network info and returns a
 * function that restores them. content builds a temporary copy of AppHost.SAMPLE with chosen files
 * overwritten or deleted.
 */
package com.pelvimex.android.web

import android.app.Activity
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.platform.app.InstrumentationRegistry
import app.util.AesCrypto
import app.util.JsBridge
import com.pelvimex.android.AppHost
import com.pelvimex.android.CApplication
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.io.File

/** What the web screens' tests share: the pages' side of the WebView, and content folders. */
object Web {
    /** The sign-in answer a sign-in page hands to the app, encrypted as the page does with the app's key. */
    const val LOGIN = """{"refreshToken":"refresh-1","accessToken":"access-1","uuid":"user-1","username":"reader@example.com","password":"secret","returnService":"section"}"""
    /**
     * The !! makes a test fail at once if AesCrypto.encrypt returns null, instead of handing null
     * to the bridge.
     */
    fun encrypted(json: String = LOGIN): String = AesCrypto.encrypt(json)!!

    /**
     * This is a depth-first search. The WebView check comes first, so a WebView is returned alone
     * and its own children are not searched. A ViewGroup yields its children's WebViews in child
     * order, and any other view gives an empty list.
     */
    fun webViews(v: View): List<WebView> = if (v is WebView) listOf(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } } ?: emptyList()

    /** The shadow of the activity's (first) WebView: what it loaded and the interfaces it offers the page. */
    fun page(activity: Activity): ShadowWebView = shadowOf(webViews(activity.window.decorView).first())

    /** The page of [activity] signs in through the "android" bridge; returns the screen on top afterwards. */
    fun signIn(activity: Activity, json: String = LOGIN): Activity {
        (page(activity).getJavascriptInterface("android") as JsBridge).setLoginData(encrypted(json))
        return AppHost.settle(5000)
    }

    /** The activity comes back to the front (the host leaves callers resumed while others run on top). */
    fun resume(activity: Activity) = InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity)

    /** Nobody signed in: the login state lives in static fields that outlast one test. */
    fun signedOut() {
        // All four login fields are reset together, so no uuid or member code from an earlier
        // sign-in survives with isLogin false.
        CApplication.isLogin = false; CApplication.uuid = null; CApplication.memberCode = 0
        // The !! requires the application to have created its prefs before this is called.
        CApplication.isCheckSubscribe = false; CApplication.prefs!!.confirmPermission = true
    }

    /** The network goes away; the returned function brings it back. */
    fun offline(): () -> Unit {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Each type's current NetworkInfo, including a null one, is saved before clearing, so the
        // restorer puts back exactly what was there.
        val saved = listOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI).map { it to cm.getNetworkInfo(it) }
        // With null info for both mobile and Wi-Fi, the shadowed ConnectivityManager reports
        // neither network.
        for ((type, _) in saved) shadowOf(cm).setNetworkInfo(type, null)
        // Calling the returned function restores both saved entries; calling it more than once
        // just sets them again.
        return { for ((type, info) in saved) shadowOf(cm).setNetworkInfo(type, info) }
    }

    /** The sample content with files replaced (text) or removed (null). */
    fun content(temp: TemporaryFolder, vararg files: Pair<String, String?>): File {
        // newFolder gives a fresh directory on each call, so two content() calls in one test never
        // share files.
        val dir = temp.newFolder()
        AppHost.SAMPLE.copyRecursively(dir)
        // A null text deletes the file, and a path that does not exist is simply left absent.
        // Otherwise the parent folders are created first, so a nested path such as "a/b.json" can
        // be written into the copy.
        for ((path, text) in files) File(dir, path).run { if (text == null) delete() else { parentFile.mkdirs(); writeText(text) } }
        return dir
    }

    const val IDENTITY = "api-newsportal-prod.cdn.arcpublishing.example/identity/public/v1/membership/"
    const val MEMBER_CODE = "api-gateway.newsportal.example/membership/code"
}
