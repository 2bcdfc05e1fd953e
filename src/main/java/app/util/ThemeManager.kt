/*
 * Sets the app-wide AppCompat night mode from a dark-mode flag and copies the system's current
 * night state into the stored preferences.
 */
package app.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.pelvimex.android.CApplication

object ThemeManager {

    fun changeTheme(isDarkmode: Boolean) {
        if (isDarkmode) {
            // Dark mode is forced only on Q and later. Older versions get MODE_NIGHT_AUTO_BATTERY,
            // so the theme follows battery saver there rather than always being dark.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    fun syncToSystemDarkmode(mContext: Context) {
        // The mask keeps only the night bits of uiMode, so other bits such as the UI type do not
        // affect the match.
        val nightModeFlags = mContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // The night state currently shown counts, whatever the system schedule is. If prefs is null,
        // nothing is saved.
        when (nightModeFlags) {
            Configuration.UI_MODE_NIGHT_YES -> CApplication.prefs?.settingDarkmode = true
            else -> CApplication.prefs?.settingDarkmode = false
        }

        // Records that the setting now mirrors the system.
        CApplication.prefs?.syncSystemDarkmode = true
    }
}
