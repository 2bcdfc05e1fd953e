// Stand-in for the Kakao SDK v2's KakaoCustomTabsClient: opens a page in a browser activity
// through ACTION_VIEW (no custom-tabs session).
package com.kakao.sdk.common.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object KakaoCustomTabsClient {
    /** Opens [uri] in the default browser; throws UnsupportedOperationException when none is set. */
    fun openWithDefault(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val browser = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo?.packageName
        // "android" is the system chooser: there is no default browser.
        if (browser == null || browser == "android") throw UnsupportedOperationException("No default browser")
        context.startActivity(intent.setPackage(browser))
    }

    /** Opens [uri] in any browser; throws ActivityNotFoundException when there is none. */
    fun open(context: Context, uri: Uri) {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
