/*
 * Entry activity that gates startup and then hands off to another screen. onCreate stops at a
 * blocking dialog on rooted devices; otherwise initContent runs, either at once or after the
 * notification permission result. initContent prepares caches, billing, the ad cookie and the
 * daily reset flag, then downloads the version XML, whose parsed result reaches appversionCheck.
 * Every path that doesn't stop at a forced update ends in refreshWidgetAndLnb, which starts the
 * widget data download and the LNB fetch. All navigation goes through the overridden
 * startActivity, which forwards launch extras and deep-link data and then finishes this activity.
 */
package com.pelvimex.android.view

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.webkit.CookieManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.pelvimex.android.CApplication
import com.pelvimex.android.CApplication.Companion.prefs
import com.pelvimex.android.R
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import app.article.model.AppVersionDataSet
import app.article.model.ArticleBase
import app.article.model.SplashResponse
import app.download.DataDownload
import app.download.DownloadXml
import app.download.RetrofitClient
import app.feed2.XmlVersionParser
import app.util.CacheFolder
import app.util.AppUrls as UrlConstants
import app.util.CommonUtils
import app.util.DateUtils
import app.util.PermissionHelper
import app.util.WidgetConstants
import billing.BillingManager
import io.branch.referral.Branch
import java.io.File
import java.io.IOException
import kotlin.math.min
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Captured from the launch intent in initContent and forwarded as "param_data" by
     * startActivity when not empty.
     */
    private var extras: Bundle? = null
    /**
     * Written by showPermission before the intro screen starts, then read by introLauncher's
     * result handler and passed on to HomeActivity.
     */
    private var topLogoUrl = ""

    /**
     * Assigned only in initContent; compareSplash reads it, so running that before initContent
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mApplication : CApplication
    private val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity starts; result codes other than OK and CANCELED are ignored.
     */
    private val introLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    val intent = Intent(this, HomeActivity::class.java)
                    intent.putExtra("TOP_LOGO_URL", topLogoUrl)
                    // This goes through the overridden startActivity, so HomeActivity receives the
                    // forwarded extras and this activity finishes.
                    startActivity(intent)
                }
                Activity.RESULT_CANCELED -> finish()
            }
        }

    /**
     * Handles the parsed version file; only the first entry is used, and it must be an
     * AppVersionDataSet for an update prompt to be considered.
     */
    fun appversionCheck(articleBases: List<ArticleBase?>?) {
        // With no version data the update check is skipped and startup continues.
        if (articleBases.isNullOrEmpty()) {
            refreshWidgetAndLnb()
            return
        }

        val articleBase = articleBases[0]
        if (articleBase is AppVersionDataSet) {
            val xmlVersion = articleBase.version
            val appVersion: String = packageManager.getPackageInfo(packageName, 0).versionName
            val versionComparisonResult = compareVersions(xmlVersion, appVersion)

            // Only a strictly newer remote version prompts; for example "2.10" against an
            // installed "2.9" compares 10 > 9 and returns 1.
            if (versionComparisonResult == 1) {
                // A forced update ("Y") always prompts; an optional one ("N") prompts only once
                // per version, since updateVersion is recorded when the user answers yes. Any
                // other isForce value continues startup with no prompt.
                if (articleBase.isForce.equals("Y") || (articleBase.isForce.equals("N") && !prefs!!.updateVersion.equals(articleBase.version))) {
                    // Skips showing a dialog on an activity that is already going away.
                    if (this.isFinishing) {
                        return
                    }
                    val ctx = this
                    // The first dialog has only a positive button, so backing out of it runs the
                    // cancel listener instead.
                    AlertDialog.Builder(this).setTitle(getString(R.string.version_update_title))
                        .setMessage(getString(R.string.version_newupdate))
                        .setPositiveButton(
                            getString(R.string.yes)
                        ) { _: DialogInterface?, _: Int ->
                            if (articleBase.isForce.equals("Y")) {
                                // A forced update asks again: install opens the store, and cancel
                                // finishes the activity, so startup never continues without
                                // updating.
                                AlertDialog.Builder(ctx)
                                    .setTitle(ctx.getString(R.string.version_update_title))
                                    .setMessage(ctx.getString(R.string.version_update_msg))
                                    .setPositiveButton(
                                        ctx.getString(R.string.install)
                                    ) { _: DialogInterface?, _: Int ->
                                        try {
                                            // Tries the store app's market scheme first and falls
                                            // back to the web store page when no app can handle
                                            // it.
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.pelvimex.android")
                                                )
                                            )
                                        } catch (anfe: ActivityNotFoundException) {
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.pelvimex.android")
                                                )
                                            )
                                        }
                                    }
                                    .setNegativeButton(
                                        ctx.getString(R.string.cancle)
                                    ) { _: DialogInterface?, _: Int -> finish() }
                                    .show()
                            } else {
                                // Recording the version suppresses this optional prompt until a
                                // newer version appears.
                                prefs!!.updateVersion = articleBase.version
                                refreshWidgetAndLnb()
                            }
                        }
                        .setOnCancelListener {
                            // Cancelling a forced update does not continue startup; cancelling an
                            // optional one does, without recording the version.
                            if (!articleBase.isForce.equals("Y")) {
                                refreshWidgetAndLnb()
                            }
                        }.show()
                } else {
                    refreshWidgetAndLnb()
                }
            } else {
                refreshWidgetAndLnb()
            }
        } else {
            refreshWidgetAndLnb()
        }
    }

    /**
     * Enqueues an async LNB menu request whose result LnbMenuCallback handles; if the Retrofit
     * object is null, nothing is sent.
     */
    fun compareLNB() {
        val call = RetrofitClient("https://image.newsportal.example/app/conf/").retrofitObject?.getLnbMenu()
        call?.enqueue(LnbMenuCallback())
    }

    /**
     * Fetches the splash config. When its version is higher than the stored one, a coroutine
     * downloads each listed image into the splash cache folder and then records the version.
     */
    fun compareSplash() {
        RetrofitClient("http://msvr2.newsportal.example/test/").retrofitObject?.getSplash()?.enqueue(object : Callback<SplashResponse> {
            override fun onResponse(
                call: Call<SplashResponse>,
                response: Response<SplashResponse>
            ) {
                if (response.isSuccessful) {
                    val splashResponse = response.body()
                    splashResponse?.let {
                        val xmlVersion = it.version.toInt()
                        if (xmlVersion > prefs!!.splashVersion) {
                            GlobalScope.launch {
                                val dirPath = CommonUtils.getDirectory(mApplication, CacheFolder.SPLASH, null)
                                val dir = File(dirPath)
                                if (dir.exists()) {
                                    dir.deleteOnExit()
                                }
                                val urlList = it.url!!
                                urlList.forEach { url ->
                                    val splashDirPath = CommonUtils.getDirectory(mApplication, CacheFolder.SPLASH, null)
                                    // The file name is the text after the last "/", and a name is
                                    // saved only if it resolves directly inside the splash folder.
                                    // A URL ending in "/.." or "/" gives ".." or an empty name,
                                    // whose canonical parent is not the folder, so it is skipped.
                                    val fileName = url.substringAfterLast("/")
                                    if (File(splashDirPath, fileName).canonicalFile.parentFile == File(splashDirPath).canonicalFile) {
                                        CommonUtils.saveFileFromURL(url, splashDirPath+"/"+fileName, true)
                                    }
                                }

                                // The version is stored only after the downloads and only if the
                                // activity is still alive; otherwise the next run retries.
                                if (this@MainActivity.isFinishing) return@launch
                                prefs!!.splashVersion = it.version.toInt()

                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<SplashResponse>, t: Throwable) {
            }
        })
    }

    /**
     * Compares dotted versions part by part as integers and returns 1, 0 or -1. A non-numeric part
     * throws NumberFormatException.
     */
    private fun compareVersions(version1: String, version2: String): Int {
        val v1Components =
            version1.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        val v2Components =
            version2.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        // Only the shared leading parts are compared here; for example "1.2" and "1.2.0" compare
        // on "1" and "2" alone.
        val length = min(v1Components.size, v2Components.size)

        for (i in 0 until length) {
            val v1Part = v1Components[i].toInt()
            val v2Part = v2Components[i].toInt()
            if (v1Part < v2Part) {
                return -1
            } else if (v1Part > v2Part) {
                return 1
            }
        }

        // When the shared parts are equal, the longer version counts as newer, so "1.2" against
        // "1.2.0" returns -1.
        return if (v1Components.size == v2Components.size) {
            0
        } else if (v1Components.size > v2Components.size) {
            1
        } else {
            -1
        }
    }

    /**
     * 위젯 데이터를 새롭게 수정하고 LNB메뉴 조회
     */
    private fun refreshWidgetAndLnb() {
        // Widget data is driven by the URL and live-blogging extras of the launch intent, and the
        // LNB fetch starts alongside the widget download.
        val dataDownload = DataDownload(this@MainActivity)
        dataDownload.setWidgetData(getUrlExtra(intent), getLiveBloggingExtra(intent))
        dataDownload.start()

        compareLNB()
    }

    /**
     * intent extra, LIVEBLOGGING 값 세팅
     */
    private fun getLiveBloggingExtra(intent: Intent?) : Boolean {
        // A missing extra and a false value both give false.
        return if (intent?.hasExtra(WidgetConstants.LIVEBLOGGING) == true) {
            intent.getBooleanExtra(WidgetConstants.LIVEBLOGGING, false)
        } else {
            false
        }
    }

    private fun getUrlExtra(intent: Intent?) : String {
        return if (intent?.hasExtra(WidgetConstants.URL) == true) {
            // getStringExtra returns null when the extra is not a String, so toString then yields
            // the text "null" and not "".
            intent.getStringExtra(WidgetConstants.URL).toString()
        } else {
            ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val permissionHelper = PermissionHelper(this, permissions)
        //루팅 여부 체크
        if (CommonUtils.checkRooting()) {
            // The dialog can't be cancelled and its only button finishes the activity, so
            // initContent never runs on a rooted device.
            val listener = DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> finish() }
            val errorDialog = AlertDialog.Builder(this).setMessage(R.string.msg_error_rooting)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, listener)
                .create()
            errorDialog.show()

        } else {
            // With permission already granted, content starts now; otherwise it starts from
            // onRequestPermissionsResult.
            if (permissionHelper.checkPermission()) {
                initContent()
            } else {
                permissionHelper.requestPermission()
            }
        }
        //초기값 세팅
        CApplication.mAudioTabCheck = false
        // Audio state is reset on every launch, whichever branch ran above.
        CApplication.mArticleAudioMetaId = ""
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 권한 수락 or 거절
        when(requestCode){
            // initContent runs for this request whether or not the permission was granted, so a
            // denial does not block startup.
            1001 -> {
                if (grantResults.isNotEmpty()) {
                    // 알림 권한 수락 시 FCM Token 값 생성
                    for (i in permissions.indices) {
                        if (permissions[i].contains("POST_NOTIFICATIONS") && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // The FCM token is requested only for a granted notification
                            // permission.
                            FirebaseMessaging.getInstance().token
                        }
                    }
                }
                initContent()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Set on every start so Branch waits for an explicit session initialization; startActivity
        // later asks for a new session through "branch_force_new_session".
        Branch.expectDelayedSessionInitialization(true)
    }

    /**
     * Removes the ePaper article and image caches on each startup.
     */
    private fun clearCachedFolders() {
        CommonUtils.deleteFolder(this, CacheFolder.EPAPER, CacheFolder.ARTICLE)
        CommonUtils.deleteFolder(this, CacheFolder.EPAPER, CacheFolder.IMAGE)
    }

    private fun setAdCookies() {
        // Runs on a separate thread because AdvertisingIdClient must not be called on the main
        // thread. Any of the caught failures leaves adInfo null.
        val adidCookieTask = Thread {
            var adInfo: AdvertisingIdClient.Info? = null
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
            } catch (io: IOException) {
                io.printStackTrace()
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
            }

            val cookieManager = CookieManager.getInstance()
            cookieManager.acceptCookie()

            // The advertising ID is used only when it was fetched and ad tracking is not limited;
            // otherwise the Firebase app instance ID is set asynchronously through
            // CookieAdidCallback.
            if (adInfo != null && !adInfo.isLimitAdTrackingEnabled) {
                cookieManager.setCookie(UrlConstants.CHOSUN_DOMAIN, "adid=" + adInfo.id)
            } else {
                FirebaseAnalytics.getInstance(this@MainActivity).appInstanceId
                    .addOnCompleteListener(CookieAdidCallback(cookieManager));
            }
        }

        adidCookieTask.start()
    }

    private fun initContent() {
        // The layout is set only here, so the rooted and permission-pending paths show just the
        // dialog.
        setContentView(R.layout.activity_main)

        //잠금 화면 위 표시, 화면 켜짐 유지
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Caches are cleared before any download that this method starts.
        clearCachedFolders()

        //구독권 상품
        BillingManager.getInstance().getPurchasesInfo()

        // mApplication must be set before compareSplash or anything else that reads it.
        mApplication = application as CApplication
        CApplication.setContext(baseContext)

        setAdCookies()

        //구데이터 삭제 체크. 날짜 비교
        val currentDate = DateUtils.getDateFormattedString("yyyyMMdd", System.currentTimeMillis())
        val resetDate = prefs!!.lastRunDate
        // dataReset is true only on the first run of a calendar day: a stored yyyyMMdd equal to
        // today gives false, and anything else stores today and gives true.
        if (resetDate != null && resetDate.isNotEmpty() && resetDate == currentDate) {
            prefs!!.dataReset = false
        } else {
            prefs!!.lastRunDate = currentDate
            prefs!!.dataReset = true
        }

        // Saved so that startActivity can forward these extras to the next screen.
        extras = if (intent != null) intent.extras else null

        //앱버전체크
        val asyncTask = DownloadXml(XmlVersionParser(), object : DownloadXml.ScrapUrlCallback {
            override fun doPostHandler(result: List<ArticleBase?>?) {
                appversionCheck(result)
            }
        })
        asyncTask.execute("https://news.newsportal.example/smart/apps/apps_version.xml")
        CApplication.setAdMightyHive(this)

        //푸시 서비스 전 미리 토큰 생성
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            FirebaseMessaging.getInstance().token
        }

    }

    //닫힘 전에 권한설정 데이터를 받아옴
    fun showPermission(url: String) {
        // Must be set before launching, because the result handler reads it when the intro screen
        // returns.
        topLogoUrl = url
        introLauncher.launch(Intent(this, IntroActivity::class.java))
    }

    /**
     * Every launch from this activity ends by finishing it, including the store intents from the
     * update dialog. Non-empty launch extras are attached as "param_data", and the Chartbeat push
     * referrer is set.
     */
    override fun startActivity(intent: Intent?) {
        if (extras != null) {
            if (!extras!!.isEmpty) {
                intent?.putExtra("param_data", extras!!)
                com.chartbeat.androidsdk.Tracker.setPushReferrer("BreakingNews")
            }
        }

        //같은 앱 화면이면 딥링크 데이터를 넘기고 새 세션으로 재호출
        if(intent?.component?.packageName == application.packageName) {
            intent?.data = getIntent().data
            intent?.putExtra("branch_force_new_session", true)
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        super.startActivity(intent)
        finish()
    }

    fun checkSplashImg() {
    }



    companion object {
        /**
         * The simple class name, held as a shared tag.
         */
        val TAG = MainActivity::class.java.simpleName
    }


}
