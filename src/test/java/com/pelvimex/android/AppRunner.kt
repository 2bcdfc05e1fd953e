/*
 * Customises the Robolectric runner in two steps. The class loader configuration names one extra
 * class per test class, so test classes never share a sandbox. beforeTest then prepares each
 * sandbox both before and after Robolectric's own setup. The app-side classes belong to the
 * sandbox, so they are reached through its class loader by reflection.
 */
package com.pelvimex.android

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric as the app's host: each test class is a new process; like Android, it installs the manifest's content providers (Firebase's
 * init provider among them) before the Application's onCreate, and Retrofit sees the Android platform,
 * so that its callbacks run on the main thread as on a phone (Retrofit picks its platform once, from
 * the VM's name; only Retrofit is shown Android's).
 */
class AppRunner(private val testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /** Each test class gets a sandbox of its own, so the app's statics start as a new process's. */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .addInstrumentedClass("process." + testClass.name).build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // Called by reflection, so that content providers are installed when Robolectric creates
        // the application.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        val loader = bootstrappedMethod.declaringClass.classLoader
        val vm = System.getProperty("java.vm.name")
        // Loading retrofit2.Platform with initialisation runs its static setup while the VM name
        // reads Dalvik; finally puts the real name back so no other code sees it.
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, loader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
        // The Firebase and AppCompat resets follow super, which sets up the application they use.
        super.beforeTest(sandbox, method, bootstrappedMethod)
        // A new process for each test: the libraries' statics that outlive a test's application
        // (Firebase's apps, FCM's token store, AppCompat's live activities) start afresh, and Firebase
        // is set up again for this application, as its provider does at a process's start.
        val app = loader.loadClass("org.robolectric.RuntimeEnvironment").getMethod("getApplication").invoke(null)
        val firebase = loader.loadClass("com.google.firebase.FirebaseApp")
        // clearInstancesForTest drops FirebaseApp instances left from an earlier test.
        firebase.getMethod("clearInstancesForTest").invoke(null)
        // Nulling the private static store field makes FirebaseMessaging build its token store
        // again.
        loader.loadClass("com.google.firebase.messaging.FirebaseMessaging").getDeclaredField("store")
            .apply { isAccessible = true }.set(null, null)
        // initializeApp registers a new default app for this test's application.
        firebase.getMethod("initializeApp", loader.loadClass("android.content.Context")).invoke(null, app)
        (loader.loadClass("androidx.appcompat.app.AppCompatDelegate").getDeclaredField("sActivityDelegates")
            .apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
    }
}
