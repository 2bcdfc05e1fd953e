/*
 * Stores a successful task's result as an "adid" cookie on the app's domain constant; a failed
 * task sets nothing, so any existing cookie stays.
 */
package com.pelvimex.android.view

import android.webkit.CookieManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import app.util.AppUrls as UrlConstants

class CookieAdidCallback<TResult> constructor(private val cookieManager: CookieManager): OnCompleteListener<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (task.isSuccessful) {
            cookieManager.setCookie(
                UrlConstants.CHOSUN_DOMAIN,
                "adid=" + task.result
            )
        }
    }
}
