/*
 * Checks a fixed list of runtime permissions and asks the user for the missing ones.
 * checkPermission must run first, because it rebuilds the denied list that requestPermission
 * sends.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper(val mContext: Context, private val permissions: Array<String>) {
    private val deniedPermissions: ArrayList<String> = ArrayList()

    fun checkPermission(): Boolean {
        // Below API 23 permissions are granted at install time, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        } else {
            deniedPermissions.clear()
            permissions.forEach {
                if (ContextCompat.checkSelfPermission(mContext, it) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(it)
                }
            }

            // True only when no permission is missing; an empty permissions array also gives true.
            return !deniedPermissions.isNotEmpty()
        }
    }

    fun requestPermission() {
        // mContext must be an Activity or the cast throws. The result arrives in that Activity's
        // onRequestPermissionsResult with request code 1001.
        ActivityCompat.requestPermissions(mContext as Activity, deniedPermissions.toTypedArray(), 1001)
    }
}
