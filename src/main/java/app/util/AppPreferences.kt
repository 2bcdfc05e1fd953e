/*
 * Exposes one private SharedPreferences file as typed Kotlin properties, so callers read and write
 * app settings, cached JSON and version markers as plain fields. Every getter reads straight from
 * pref with its own default, and every setter opens an editor and commits with apply(), which
 * updates the in-memory copy at once and writes to disk in the background. The class keeps no
 * values of its own, so separate AppPreferences instances built from any Context in the process
 * share the same data through the same file name. No call order is needed; a key that was never
 * written reads as its default.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(context: Context) {

    /**
     * All stored values live under this file name; changing it leaves every saved value behind in
     * the old file, and each getter falls back to its default.
     */
    val PREFERENCES_NAME = "Pref"
    /**
     * MODE_PRIVATE limits the file to this app's own user id.
     */
    val pref: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * These strings are the on-disk identity of each value, and some differ from their property
     * names (deviceId uses "BREAKING_DEVICE_ID"). Renaming a string makes its getter return the
     * default as if nothing had been saved.
     */
    private val deviceIdKey = "BREAKING_DEVICE_ID"
    private val fcmDeviceTokenKey = "BREAKING_GCM_DEVICE_ID"
    private val authTokenKey = "AUTH_TOKEN"
    private val splashVersionKey = "SPLASH_VERSION"
    private val splashPathKey = "SPLASH_PATH"
    private val splashDateKey = "SPLASH_SHOWDATE"

    private val loginStatusKey = "LOGIN_STATUS"
    private val loginJsonKey = "LOGIN_JSON"
    private val loginAutoKey = "SETTING_LOGIN_AUTO"
    private val encryptionKey = "SETTING_ENCRYPTION"
    private val loginIdKey = "SETTING_LOGIN_ID"
    private val loginPwKey = "SETTING_LOGIN_PASS"

    private val updateVersionKey = "UPDATE_VERSION"
    private val categoryVersionKey = "CATEGORY_VERSION"
    private val categoryJsonKey = "CATEGORY_JSON"

    private val lnbVersionKey = "LNB_VERSION"
    private val lnbJsonKey = "LNB_JSON"
    private val categoryResetKey = "CATEGORY_RESET"

    private val fontSizeKey = "SETTING_FONTSIZE"
    private val fontTypeKey = "SETTING_FONTTYPE"
    /**
     * Holds four entries, reachable by index 0 to 3.
     */
    private val fontSizeOffsets = intArrayOf(-2, 0, 2, 4)
    private val homeFontSizeIdxKey = "HOME_FONTSIZE_IDX"
    private val articleFontSizeIdxKey = "ARTICLE_FONTSIZE_IDX"

    private val bookmarkActionNoSeeKey = "BOOKMARK_ACTION_NOSEE"

    private val createdDateKey = "SETTING_CREATEDDATE"
    private val modifiedDateKey = "SETTING_MODIFIEDDATE"
    private val breakingNewsKey = "SETTING_BREAKINGNEWS"

    private val darkmodeKey = "SETTING_DARKMODE"
    private val darkmodeEnableKey = "SETTING_DARKMODE_ENABLE"
    private val syncSystemDarkmodeKey = "CHECK_SYSTEM_DARKMODE"

    private val bookmarkMigrationKey = "BOOKMARK_MIGRATION_CHECK"

    private val adDateKey = "FRONT_AD_TODAY"

    private val topLogoVersionKey = "TOP_LOGO_VERSION"
    private val topLogoUrlKey = "TOP_LOGO_URL"

    private val lastRunDateKey = "LAST_LOGIN_DATE"
    private val dataResetKey = "DATA_RESET"

    private val uuidKey = "UUID"
    private val confirmPermissionKey = "CONFIRM"

    private val pdfGuideViewShowKey = "PDF_SELECT_PAST_DATE_GUIDE_SHOW"

    private val eventPopupDateKey = "EVENT_POPUP_DATE"  // 이벤트 팝업창 당일 창 열지 않기
    private val pdfEventPopupDateKey = "PDF_EVENT_POPUP_DATE"  // PdfEventModalActivity's "not today"

    private val dzNoKey = "DZ_NO"
    private val bizUnKey = "BIZ_UN"

    var deviceId: String?
        get() {
            // Returns null until a value has been stored.
            return pref.getString(deviceIdKey, null)
        }
        set(deviceToken) {
            // For nullable String properties, assigning null makes putString remove the key, so
            // the next read returns the getter's default again.
            pref.edit().putString(deviceIdKey, deviceToken).apply()
        }

    var fcmDeviceToken: String?
        get() {
            // Defaults to "0" rather than null, so code that tests for a missing token must
            // compare against "0". For example, after fcmDeviceToken = null removes the key,
            // reading it yields "0".
            return pref.getString(fcmDeviceTokenKey, "0")
        }
        set(deviceToken) {
            pref.edit().putString(fcmDeviceTokenKey, deviceToken).apply()
        }

    var authToken: String?
        get() {
            return pref.getString(authTokenKey, null)
        }
        set(token) {
            pref.edit().putString(authTokenKey, token).apply()
        }

    var splashVersion: Int
        get() {
            // Returns 1 before any splash version has been saved.
            return pref.getInt(splashVersionKey, 1)
        }
        set(version) {
            pref.edit().putInt(splashVersionKey, version).apply()
        }

    var splashPath: String?
        get() {
            // An empty string, not null, stands for "no path saved", so callers can test with
            // isEmpty().
            return pref.getString(splashPathKey, "")
        }
        set(path) {
            pref.edit().putString(splashPathKey, path).apply()
        }

    var splashDate: String?
        get() {
            return pref.getString(splashDateKey, "")
        }
        set(date) {
            pref.edit().putString(splashDateKey, date).apply()
        }

    var loginStatus: Boolean
        get() {
            return pref.getBoolean(loginStatusKey, false)
        }
        set(status) {
            pref.edit().putBoolean(loginStatusKey, status).apply()
        }

    var loginJson: String?
        get() {
            return pref.getString(loginJsonKey, null)
        }
        set(status) {
            pref.edit().putString(loginJsonKey, status).apply()
        }

    var loginAuto: Boolean
        get() {
            // Defaults to true, so auto login stays on until something stores false.
            return pref.getBoolean(loginAutoKey, true)
        }
        set(status) {
            pref.edit().putBoolean(loginAutoKey, status).apply()
        }

    var encryption: Boolean
        get() {
            return pref.getBoolean(encryptionKey, false)
        }
        set(status) {
            pref.edit().putBoolean(encryptionKey, status).apply()
        }

    var loginId: String?
        get() {
            return pref.getString(loginIdKey, null)
        }
        set(token) {
            pref.edit().putString(loginIdKey, token).apply()
        }

    var loginPw: String?
        get() {
            return pref.getString(loginPwKey, null)
        }
        set(token) {
            pref.edit().putString(loginPwKey, token).apply()
        }

    var updateVersion: String?
        get() {
            return pref.getString(updateVersionKey, "")
        }
        set(version) {
            pref.edit().putString(updateVersionKey, version).apply()
        }

    var categoryVersion: String?
        get() {
            // Reads as the string "0" until a category version has been written.
            return pref.getString(categoryVersionKey, "0")
        }
        set(version) {
            pref.edit().putString(categoryVersionKey, version).apply()
        }

    var categoryJson: String?
        get() {
            return pref.getString(categoryJsonKey, "")
        }
        set(json) {
            pref.edit().putString(categoryJsonKey, json).apply()
        }

    var lnbVersion: String
        get() {
            // The assertion holds because a non-null default is given and the setter only accepts
            // non-null strings, so the key is either absent or holds a string.
            return pref.getString(lnbVersionKey, "0")!!
        }
        set(version) {
            pref.edit().putString(lnbVersionKey, version).apply()
        }

    var lnbJson: String
        get() {
            // Same guarantee as lnbVersion: an absent key yields "" and never null.
            return pref.getString(lnbJsonKey, "")!!
        }
        set(json) {
            pref.edit().putString(lnbJsonKey, json).apply()
        }

    var categoryReset: Boolean
        get() {
            return pref.getBoolean(categoryResetKey, false)
        }
        set(reset) {
            pref.edit().putBoolean(categoryResetKey, reset).apply()
        }

    var settingFontTypeIdx: Int
        get() {
            // Font type index starts at 0 when unset.
            return pref.getInt(fontTypeKey, 0)
        }
        set(idx) {
            pref.edit().putInt(fontTypeKey, idx).apply()
        }

    var settingArticleTextSizeIdx: Int
        get() {
            // Article text size index defaults to 2, not 0, so a fresh install starts at the third
            // size step.
            return pref.getInt(articleFontSizeIdxKey, 2)
        }
        set(idx) {
            pref.edit().putInt(articleFontSizeIdxKey, idx).apply()
        }


    var bookmarkActionNoSee: Boolean
        get() {
            return pref.getBoolean(bookmarkActionNoSeeKey, false)
        }
        set(status) {
            pref.edit().putBoolean(bookmarkActionNoSeeKey, status).apply()
        }

    var createdDate: String?
        get() {
            return pref.getString(createdDateKey, "")
        }
        set(version) {
            pref.edit().putString(createdDateKey, version).apply()
        }

    var modifiedDate: String?
        get() {
            return pref.getString(modifiedDateKey, "")
        }
        set(version) {
            pref.edit().putString(modifiedDateKey, version).apply()
        }

    var settingBreakingNews: String?
        get() {
            // Stored as a "Y" string flag rather than a Boolean, and reads "Y" until another
            // string is saved.
            return pref.getString(breakingNewsKey, "Y")
        }
        set(status) {
            pref.edit().putString(breakingNewsKey, status).apply()
        }

    var settingDarkmode: Boolean//테마 저장값
        get() {
            // Both dark mode flags default to false.
            return pref.getBoolean(darkmodeKey, false)
        }
        set(status) {
            pref.edit().putBoolean(darkmodeKey, status).apply()
        }

    var settingDarkmodeEnable: Boolean//테마 적용유무
        get() {
            return pref.getBoolean(darkmodeEnableKey, false)
        }
        set(status) {
            pref.edit().putBoolean(darkmodeEnableKey, status).apply()
        }

    var syncSystemDarkmode: Boolean
        get() {
            return pref.getBoolean(syncSystemDarkmodeKey, false)
        }
        set(status) {
            pref.edit().putBoolean(syncSystemDarkmodeKey, status).apply()
        }

    var checkBookmarkMigration: String?
        get() {
            // String flag that reads "N" until something writes another value.
            return pref.getString(bookmarkMigrationKey, "N")
        }
        set(status) {
            pref.edit().putString(bookmarkMigrationKey, status).apply()
        }

    var adDate: String?
        get() {
            return pref.getString(adDateKey, null)
        }
        set(date) {
            pref.edit().putString(adDateKey, date).apply()
        }

    var topLogoVersion: String?
        get() {
            return pref.getString(topLogoVersionKey, "")
        }
        set(version) {
            pref.edit().putString(topLogoVersionKey, version).apply()
        }

    var lastRunDate: String?
        get() {
            // Stored under "LAST_LOGIN_DATE" despite the property name, and null until first
            // written.
            return pref.getString(lastRunDateKey, null)
        }
        set(version) {
            pref.edit().putString(lastRunDateKey, version).apply()
        }

    var dataReset: Boolean
        get() {
            return pref.getBoolean(dataResetKey, false)
        }
        set(reset) {
            pref.edit().putBoolean(dataResetKey, reset).apply()
        }

    var uuid: String?
        get() {
            // Null until a value is assigned; this class never creates one itself.
            return pref.getString(uuidKey, null)
        }
        set(uuid) {
            pref.edit().putString(uuidKey, uuid).apply()
        }

    var confirmPermission: Boolean
        get() {
            return pref.getBoolean(confirmPermissionKey, false)
        }
        set(confirmPermission) {
            pref.edit().putBoolean(confirmPermissionKey, confirmPermission).apply()
        }

    var pdfGuideViewShow: Boolean
        get() {
            // Starts false, so the PDF guide counts as not yet shown until set.
            return pref.getBoolean(pdfGuideViewShowKey, false)
        }
        set(pdfGuideViewShow) {
            pref.edit().putBoolean(pdfGuideViewShowKey, pdfGuideViewShow).apply()
        }

    var eventPopupDate: String?
        get() {
            // Null until a date is saved.
            return pref.getString(eventPopupDateKey, null)
        }
        set(date) {
            pref.edit().putString(eventPopupDateKey, date).apply()
        }
    var pdfEventPopupDate: String?
        get() = pref.getString(pdfEventPopupDateKey, null)
        set(date) = pref.edit().putString(pdfEventPopupDateKey, date).apply()
    // DZ_NO
    var dzNo: String?
        get() {
            // Null until a value is stored.
            return pref.getString(dzNoKey, null)
        }
        set(date) {
            pref.edit().putString(dzNoKey, date).apply()
        }

    // BIZ_UN
    var bizUn: String?
        get() {
            // Null until a value is stored.
            return pref.getString(bizUnKey, null)
        }
        set(date) {
            pref.edit().putString(bizUnKey, date).apply()
        }

}
