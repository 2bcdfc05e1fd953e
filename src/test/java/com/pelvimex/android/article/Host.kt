package com.pelvimex.android.article

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/** Finding the views of a screen. */
object Host {
    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    inline fun <reified T : View> views(a: Activity): List<T> = all(a.window.decorView).filterIsInstance<T>()
}
