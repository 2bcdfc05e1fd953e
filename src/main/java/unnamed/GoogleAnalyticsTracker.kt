/*
 * Builds Google Analytics hits for screen views and events and posts them as form data to the
 * collect endpoint from background threads. setInitData fills a shared HitParams with device, app
 * and client-ID fields and seeds session-level custom dimensions. screenThread and eventThread
 * check the required keys, then start a thread that runs fillHitParams, then sendHit, then
 * dataSend. One-shot state, which is per-hit dimensions and metrics plus campaign values that
 * CampaignDataTracking parses from the install referrer, is merged into the next hit and then
 * cleared. No hit is posted until the Firebase app instance ID has arrived and been stored as cid.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.RemoteException
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.webkit.CookieManager
import com.pelvimex.android.CApplication
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import app.util.AppUrls as UrlConstants
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.Executors

/**
 * context must be an Activity at construction time because it is cast below; mTrackingId becomes
 * the tid field of every hit.
 */
class GoogleAnalyticsTracker(private val context: Context?, private val mTrackingId: String?) {

    /**
     * The cast throws if context is null or not an Activity; the activity supplies the
     * getPreferences store that holds the install-referrer flag.
     */
    private val activity: Activity? = context as Activity

    /**
     * Session-level values keyed by index as text, e.g. "5"; fillHitParams sends them on every hit
     * as cd5 and cm5 until they are overwritten.
     */
    private val customDimensions = HashMap<String, String>()
    private val customMetrics = HashMap<String, String>()
    /**
     * Per-hit values with the same key scheme; sendHit adds them after the session values, so an
     * index set in both uses the per-hit value, and then empties these maps.
     */
    private var hitCustomDimensions = HashMap<String, String>()
    private var hitCustomMetrics = HashMap<String, String>()
    /**
     * Keyed by hit parameter name (cs, cm, ck, cc, cn) rather than by index; CampaignDataTracking
     * fills it and sendHit empties it after the next hit.
     */
    private var campaignParams = HashMap<String, String>()
    private val installReferrerCheckedKey = "checkedInstallReferrer"
    /**
     * Fields shared by every hit; the setInitData thread and setUserId write them, and each hit
     * thread reads them in fillHitParams.
     */
    private var hitParams: HitParams? = HitParams()
    /**
     * Stays null when Play services fail or the user has limited ad tracking.
     */
    var advertisingId: String? = null
    var clientId: String? = null

    /**
     * One value per hit parameter name; fillHitParams copies only non-null fields, so a field left
     * null is left out of the request.
     */
    class HitParams {
        var v: String? = null
        var tid: String? = null
        var cid: String? = null
        var uid: String? = null
        var ds: String? = null
        var an: String? = null
        var av: String? = null
        var aid: String? = null
        var aip: String? = null
        var ul: String? = null
        var sr: String? = null
        var adid: String? = null
        var ate: String? = null
    }



    fun setInitData() {

        // Runs on its own thread because getAdvertisingIdInfo is a blocking call.
        val initThread = Thread {

            //애널리틱스에 나타나는 값들을 설정한다
            FirebaseAnalytics.getInstance(context!!).appInstanceId.addOnCompleteListener { task ->
                hitParams!!.cid = if (task.isSuccessful) task.result else null
                // The listener fires asynchronously, possibly after the rest of this thread has
                // finished; until then cid is null and sendHit drops every hit, and a failed task
                // leaves it null for good.
                clientId = hitParams!!.cid
                setCustomDimension(2, hitParams!!.cid)
                // clientId is assigned before these calls, which both read it: initChosun reads it
                // through CApplication.mGoogleAnalytics, and the cookie is only written when it is
                // non-null.
                initChosun()
                setWebviewClientId()
            }

            // Each Play services failure is only logged, leaving advertisingId null so that adid
            // and ate are not sent.
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context!!)

                // isLimitAdTrackingEnabled 가 값이 true일 경우는 구글 애널리틱스 입장에서 맞춤형게재를 off하는 상태의 디바이스이다.
                if (!adInfo.isLimitAdTrackingEnabled) {
                    advertisingId = adInfo.id
                }

            } catch (e: GooglePlayServicesNotAvailableException) {
                Log.e("GoogleAnalytics", "setInitData - Exception" + e.message)
            } catch (e: GooglePlayServicesRepairableException) {
                Log.e("GoogleAnalytics", "setInitData - Exception" + e.message)
            } catch (e: IOException) {
                Log.e("GoogleAnalytics", "setInitData - Exception" + e.message)
            }

            val dm = DisplayMetrics()
            (context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)

            //mtrackingid - 트래킹 아이디
            hitParams?.v = "1"
            hitParams?.tid = mTrackingId
            hitParams?.an = context!!.applicationContext.applicationInfo.loadLabel(context!!.packageManager).toString()
                    //패키지명
            hitParams?.aid = context!!.applicationContext.applicationInfo.packageName
                    //앱버전
            hitParams?.av = "5.2.55"
                    //IP정보 수집을 하지 않음
            hitParams?.aip = "1"
                    //디바이스의 언어셋
            hitParams?.ul = Locale.getDefault().toLanguageTag().lowercase()
                    //디바이스의 해상도
            hitParams?.sr = dm.widthPixels.toString() + "x" + dm.heightPixels
            hitParams?.ds = "web"

            //adid
            if (advertisingId != null) {
                // The blocking ID lookup above runs earlier on this same thread, so advertisingId
                // is already final here.
                hitParams?.adid = advertisingId
                //광고 ID가 있을 때 추가 데이터의 활용을 1로 나타낸다
                hitParams?.ate = "1"
            }

        }

        // Returns at once, so callers cannot tell when hitParams is complete.
        initThread.start()
    }

    fun screenThread(screenData: Map<String, String>) {

        // A screen hit needs both a title (dt) and a location (dl); if either is missing, the call
        // is ignored without a log entry.
        if (screenData["dt"] == null || screenData["dl"] == null)
            return

        Thread(Runnable { sendScreenHit(screenData) }).start()
    }


    fun eventThread(eventData: Map<String, String>) {

        // Events also need a category (ec) and an action (ea); a missing key drops the hit without
        // logging.
        if (eventData["ec"] == null || eventData["ea"] == null || eventData["dt"] == null || eventData["dl"] == null)
            return

        Thread(Runnable { sendEventHit(eventData) }).start()
    }


    /*
       사용자의 웹뷰 이용에 대한 애널리틱스 연동을 위해서 프라퍼티 설정
  */
    fun setWebviewClientId() {
        // Does nothing until the Firebase ID has arrived; the listener in setInitData calls it
        // again once the ID is known.
        if (clientId != null) {
            val tempClientId = clientId

            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Stores the client ID as a clientId cookie for the UrlConstants.CHOSUN_DOMAIN domain,
            // where pages loaded in a WebView can read it.
            cookieManager.setCookie(UrlConstants.CHOSUN_DOMAIN, "clientId=$tempClientId; path=/")
        }
    }



    //config 정보와 함께 콜렉션 요청
    fun sendHit(map: Map<String, String>, body: HashMap<String, String>) {
        // body arrives from fillHitParams already holding the shared fields; entries are added in
        // this order, so later puts win: per-hit dimensions and metrics, then campaign values,
        // then the caller's map.
        try {
            for (key in hitCustomDimensions.keys) {
                if (hitCustomDimensions[key] != null)
                    body.put("cd$key", hitCustomDimensions[key]!!)
            }

            for (key in hitCustomMetrics.keys) {
                if (hitCustomMetrics[key] != null)
                    body.put("cm$key", hitCustomMetrics[key]!!)
            }

            // campaign 정보를 body에 추가
            for (key in campaignParams.keys) {
                if (campaignParams[key] != null)
                    body.put(key, campaignParams[key]!!)
            }

            // Cleared even when the send below is skipped for lack of cid or fails, so one-shot
            // values reach at most one hit attempt.
            hitCustomDimensions.clear()
            hitCustomMetrics.clear()
            campaignParams.clear()


            //각 hit의 개별적으로 입력하는 값들을 설정한다
            for (key in map.keys) {
                // Keys outside this fixed list are dropped. The contains checks match substrings,
                // so "cd3", "cm1", "il1nm" and "pr2id" all pass, and a map key "cm" replaces a
                // campaign medium copied from campaignParams.
                if (key.contains("cd"))
                    body.put(key, map[key]!!)
                if (key.contains("cm"))
                    body.put(key, map[key]!!)
                if (key == "t")
                    body.put(key, map[key]!!)
                if (key == "dl")
                    body.put(key, map[key]!!)
                if (key == "dt")
                    body.put(key, map[key]!!)
                if (key == "ec")
                    body.put(key, map[key]!!)
                if (key == "ea")
                    body.put(key, map[key]!!)
                if (key == "el")
                    body.put(key, map[key]!!)
                if (key == "ev")
                    body.put(key, map[key]!!)
                if (key == "cn")
                    body.put(key, map[key]!!)
                if (key == "cs")
                    body.put(key, map[key]!!)
                if (key == "cm")
                    body.put(key, map[key]!!)
                if (key == "ck")
                    body.put(key, map[key]!!)
                if (key == "cc")
                    body.put(key, map[key]!!)
                if (key == "ci")
                    body.put(key, map[key]!!)
                if (key == "sr")
                    body.put(key, map[key]!!)
                if (key == "cu")
                    body.put(key, map[key]!!)
                if (key == "ni")
                    body.put(key, map[key]!!)
                if (key == "ul")
                    body.put(key, map[key]!!)
                if (key == "pa")
                    body.put(key, map[key]!!)
                if (key == "ti")
                    body.put(key, map[key]!!)
                if (key == "ta")
                    body.put(key, map[key]!!)
                if (key == "tr")
                    body.put(key, map[key]!!)
                if (key == "ts")
                    body.put(key, map[key]!!)
                if (key == "tt")
                    body.put(key, map[key]!!)
                if (key == "tcc")
                    body.put(key, map[key]!!)
                if (key == "pal")
                    body.put(key, map[key]!!)
                if (key == "cos")
                    body.put(key, map[key]!!)
                if (key == "col")
                    body.put(key, map[key]!!)
                if (key == "uid")
                    body.put(key, map[key]!!)
                if (key.contains("il"))
                    body.put(key, map[key]!!)
                if (key.contains("pr"))
                    body.put(key, map[key]!!)
            }


            // cid(clientId)가 없으면 전송하지 않는다
            val sendMap = TreeMap(body) //데이터 순서를 정렬

            // The TreeMap sorts keys alphabetically; a hit without cid is dropped without a log
            // entry.
            if (sendMap.get("cid") != null)
                dataSend(sendMap)

        } catch (e: Exception) {
            Log.e("GoogleAnalytics", "dataEntryset - Exception" + e.message)
        }

    }


    //구글애널리틱스에 콜렉션 데이터를 보내는 부분
    @Throws(IOException::class)
    fun dataSend(params: TreeMap<String, String>) {

        val postDataBuilder = StringBuilder()

        // Builds key=value& pairs and then trims the final &. params must be non-empty, because
        // trimming an empty builder would throw; the cid check in sendHit ensures at least one
        // entry.
        for ((key, value) in params) {
            postDataBuilder.append(URLEncoder.encode(key.toString(), "UTF-8"))
            postDataBuilder.append("=")
            postDataBuilder.append(URLEncoder.encode(value.toString(), "UTF-8"))
            postDataBuilder.append("&")
        }

        // 맨 끝 & 제거
        postDataBuilder.setLength(postDataBuilder.length - 1)

        // 주소 설정
        val url = URL("https://www.google-analytics.com/collect")
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        val postData = postDataBuilder.toString().toByteArray(Charsets.UTF_8)
        // URLEncoder output is ASCII, so the UTF-8 byte count equals what writeBytes sends, one
        // byte per char.
        connection.setRequestProperty("Content-Length", Integer.toString(postData.size))
        connection.doOutput = true
        val outputStream = DataOutputStream(connection.getOutputStream())
        outputStream.writeBytes(postDataBuilder.toString())
        outputStream.close()


        // Reading responseCode waits for the server reply. An IOException here or while writing
        // passes up to sendHit, which logs it.
        val responseStatus = connection.responseCode
        try {
            if (responseStatus == 200) {

                // The encoded body is split back into pairs only to log it decoded; URLEncoder
                // escapes & and = inside keys and values, so the splits follow the pair
                // boundaries.
                val pairs = postDataBuilder.toString().split("&".toRegex()).toTypedArray()

                var log = "GA Measurement Log \n"

                for (pair in pairs) {
                    val keyValue = pair.split("=".toRegex()).toTypedArray()
                    log = log + "  \"" + keyValue[0] + "\" : \"" + URLDecoder.decode(pair.split("=".toRegex()).toTypedArray()[1]) + "\",\n"
                }

                Log.v("GoogleAnalytics", log)
            } else {
                // A non-200 status is turned into an exception so that the shared catch logs it;
                // nothing is retried.
                throw Exception("Google Analytics tracking did not return OK 200")
            }
        } catch (e: Exception) {
            Log.e("GoogleAnalytics", "hitSend - Exception" + e.message)
        }

    }


    //screen hit 데이터를 설정한다
    private fun sendScreenHit(data: Map<String, String>) {

        // The LinkedHashMap keeps insertion order, but sendHit copies it into a TreeMap before
        // sending.
        val body = fillHitParams(LinkedHashMap())

        body["t"] = "pageview"

        sendHit(data, body)    //각 hit의 개별적으로 입력하는 값들을 설정한다
    }

    //event hit 데이터를 설정한다
    private fun sendEventHit(data: Map<String, String>) {

        val body = fillHitParams(LinkedHashMap())

        body["t"] = "event"

        sendHit(data, body)    //각 hit의 개별적으로 입력하는 값들을 설정한다
    }

    /**
     * Copies session dimensions and metrics as cdN and cmN, plus every non-null HitParams field,
     * into body and returns that same map; on failure the error is logged and the partly filled
     * body is still returned.
     */
    fun fillHitParams(body: HashMap<String, String>): HashMap<String, String> {

        try {
            for (key in customDimensions.keys) {
                if (customDimensions[key] != null)
                    body.put("cd$key", customDimensions[key]!!)
            }

            for (key in customMetrics.keys) {
                if (customMetrics[key] != null)
                    body.put("cm$key", customMetrics[key]!!)
            }

            // hitParams is read as it stands now, so a hit started before the setInitData thread
            // finishes can lack fields such as tid or sr.
            if (hitParams!!.v != null) body["v"] = hitParams!!.v!!
            if (hitParams!!.tid != null) body["tid"] = hitParams!!.tid!!
            if (hitParams!!.cid != null) body["cid"] = hitParams!!.cid!!
            if (hitParams!!.uid != null) body["uid"] = hitParams!!.uid!!
            if (hitParams!!.an != null) body["an"] = hitParams!!.an!!
            if (hitParams!!.av != null) body["av"] = hitParams!!.av!!
            if (hitParams!!.aid != null) body["aid"] = hitParams!!.aid!!
            if (hitParams!!.aip != null) body["aip"] = hitParams!!.aip!!
            if (hitParams!!.ul != null) body["ul"] = hitParams!!.ul!!
            if (hitParams!!.sr != null) body["sr"] = hitParams!!.sr!!
            if (hitParams!!.ds != null) body["ds"] = hitParams!!.ds!!
            if (hitParams!!.adid != null) body["adid"] = hitParams!!.adid!!
            if (hitParams!!.ate != null) body["ate"] = hitParams!!.ate!!

        } catch (e: Exception) {
            Log.e("GoogleAnalytics", "getData - Exception" + e.message)
        }

        return body
    }

    // these values are used in the non-hit specific context


    fun setCustomDimension(index: Int, value: String?) {
        // Null values are ignored, so this method cannot clear a dimension once it is set.
        if (value != null)
            customDimensions[index.toString()] = value
    }

    fun setCustomMetric(index: Int, value: Float) {
        // Stored in Float text form, e.g. 3f becomes "3.0".
        customMetrics[index.toString()] = value.toString()
    }

    // these values are used for hit specific context
    fun setHitCustomDimension(index: Int, value: String?) {
        // Unlike setCustomDimension, a null value throws here.
        hitCustomDimensions[index.toString()] = value!!
    }

    fun setHitCustomMetric(index: Int, value: Float) {
        hitCustomMetrics[index.toString()] = value.toString()
    }

    // 접속한 계정에 대해서 애널리틱스의 세분화에 관련된 필드를 채우는 용도
    fun setUserId(userId: String?) {
        // A null userId clears uid, but cd1 keeps its previous value because setCustomDimension
        // skips null.
        hitParams?.uid = userId
        setCustomDimension(1, userId)
    }

    /**
     * Setup custom dimensions
     */
    fun initChosun() {
        // ClientId
        setCustomDimension(2, CApplication.mGoogleAnalytics!!.clientId)
        // app or m
        setCustomDimension(5, "app")

        // These stay empty strings, which are not null, so cd6 and cd7 are still sent as empty
        // parameters when no login is stored.
        var loginMethod: String = ""
        var loginYn: String = ""

        // Counts as logged in only when the flag is set and a non-blank stored login ID exists.
        if (CApplication.isLogin && !CApplication.prefs?.loginId.isNullOrBlank()) {
            setUserId(CApplication.prefs!!.loginId)
            loginMethod = "Password"
            loginYn = "login"
        }

        // Login method
        setCustomDimension(6, loginMethod)
        // 로그인 여부
        setCustomDimension(7, loginYn)
        // Sent as an empty parameter on every hit, since only null values are filtered out.
        setCustomDimension(8, "")

        setCustomDimension(10, "newspaper.example")
        // 파트너사구분
        setCustomDimension(11, "newspaper")
        // DB Partner
        setCustomDimension(12, "Arc")
    }


    /**
     * Runs on the executor thread started by checkInstallReferrer; the listener reports back
     * asynchronously.
     */
    fun startReferrerConnection(referrerClient: InstallReferrerClient) {

        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {

                when (responseCode) {
                    // Only response code 0 reads the referrer; any other code leaves the stored
                    // flag unset, so checkInstallReferrer tries again on a later call.
                    0 -> {
                        var response: ReferrerDetails? = null

                        try {
                            response = referrerClient.installReferrer
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                            // Returns without setting the flag, so a later checkInstallReferrer
                            // call tries again.
                            return
                        }

                        val rawReferrerString = response?.installReferrer
                        // Parsed campaign values go into the tracker returned by
                        // CApplication.mGoogleAnalytics, and only its next hit carries them.
                        CApplication.mGoogleAnalytics!!.CampaignDataTracking(Uri.parse(rawReferrerString))

                        // The flag is written only after the campaign values are parsed, so one
                        // successful read is recorded and later checks skip the connection; commit
                        // writes synchronously on this background thread.
                        val sharedPreferences = activity!!.getPreferences(0)

                        sharedPreferences.edit().putBoolean(installReferrerCheckedKey, true).commit()

                        referrerClient.endConnection()
                    }

                    else -> {
                    }
                }
            }

            override fun onInstallReferrerServiceDisconnected() {

            }
        })
    }


    /**
     * Accepts either a full URI, whose query part is parsed, or a bare referrer string such as
     * utm_source=a&utm_medium=b, which is parsed whole.
     */
    fun CampaignDataTracking(uri: Uri) {

        try {
            var query = uri.toString()

            // Without "://" the whole string is taken as the query; a full URI with no query
            // leaves query null, and nothing is stored.
            if (uri.toString().contains("://"))
                query = uri.query

            if (query != null) {
                for (param in query.split("&")) {
                    // A param without "=" gives -1, so substring(0) keeps the whole param as the
                    // value.
                    val key = param.indexOf("=")

                    // Names match by contains, tested in this order; e.g. utm_source=news%20app
                    // sets cs to "news app" after decoding.
                    if (param.contains("utm_source")) {
                        campaignParams["cs"] = URLDecoder.decode(param.substring(key + 1), "UTF-8")
                    } else if (param.contains("utm_medium")) {
                        campaignParams["cm"] = URLDecoder.decode(param.substring(key + 1), "UTF-8")
                    } else if (param.contains("utm_term")) {
                        campaignParams["ck"] = URLDecoder.decode(param.substring(key + 1), "UTF-8")
                    } else if (param.contains("utm_content")) {
                        campaignParams["cc"] = URLDecoder.decode(param.substring(key + 1), "UTF-8")
                    } else if (param.contains("utm_campaign")) {
                        campaignParams["cn"] = URLDecoder.decode(param.substring(key + 1), "UTF-8")
                    }
                }
            }
        } catch (e: Exception) {
            // A failure stops parsing the remaining params but keeps the values already stored.
            Log.e("GoogleAnalytics", "CampaignDataTracking - Exception" + e.message)
        }

    }

    /**
     * Checks the flag in the activity's preferences; once it is set, the referrer is never read
     * again.
     */
    fun checkInstallReferrer() {
        val sharedPreferences = activity!!.getPreferences(0)
        if (sharedPreferences.getBoolean(installReferrerCheckedKey, false))
            return

        val referrerClient = InstallReferrerClient.newBuilder(context!!).build()

        // Each call that passes the check creates a new single-thread executor, so the connection
        // starts off the caller's thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { startReferrerConnection(referrerClient) }
    }

    companion object {

        private val LOG_TAG = GoogleAnalyticsTracker::class.java.simpleName

    }
}
