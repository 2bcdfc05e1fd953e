/*
 * Shared helpers used across the app, all reached through the companion object: string encryption
 * with a key derived from a fixed passphrase, device registration calls to the push server, HTTP
 * downloads, building and deleting the app's private folder tree, e-paper page and hotspot
 * loading, HTML and date formatting, and screen, network and device checks. Several helpers read
 * or write shared state on CApplication, such as prefs, PdfDateState and the audio metadata id, so
 * the order of calls matters. For example, getEPaperList must fill PdfDateState.list before
 * setEPaperMapList can index into it. Failures are mostly caught inside each helper and turned
 * into null, false or an empty string rather than thrown.
 */
package app.util

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ScrollView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager

import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.CommonWebActivity

import app.article.model.Article2
import app.article.model.AudioItem
import app.article.model.AuthorProfile
import app.article.model.Hotspot
import app.article.model.PageData
import app.feed2.EPaperFeedParser

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Hashtable
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import app.util.AppUrls as SiteUrls
import app.util.NetworkStatus as NetworkUtils

class CommonUtils {
    companion object {

        /**
         * Tag passed to DebugLog by the audio-index helpers.
         */
        private val className = CommonUtils::class.java.simpleName
        /**
         * Remembers the last answer read from resources so isTablet can still answer when it is
         * given a null context; it stays false until a non-null context has been checked once.
         */
        var isTabletLastCheck = false

        /**
         * Reverses encrypt: Base64-decodes the input, decrypts it with the same derived key and
         * reads the bytes back as UTF-8.
         */
        fun decrypt(targetString: String): String? {
            try {
                val cipher = Cipher.getInstance("AES")
                cipher.init(Cipher.DECRYPT_MODE, createAesKey())
                return String(cipher.doFinal(Base64.decode(targetString.toByteArray(Charsets.UTF_8), Base64.DEFAULT)), Charsets.UTF_8)
            } catch (e:Exception){
                DebugLog.e("NEWSAPP", "AES decryption error")
            }
            return null
        }

        /**
         * Encrypts the UTF-8 bytes and returns them Base64-encoded with the DEFAULT flag, which
         * wraps long output with line breaks; decrypt accepts that form.
         */
        fun encrypt(targetString: String): String? {
            try {
                val cipher = Cipher.getInstance("AES")
                cipher.init(Cipher.ENCRYPT_MODE, createAesKey())
                return Base64.encodeToString(cipher.doFinal(targetString.toByteArray(Charsets.UTF_8)), Base64.DEFAULT).toString()
            } catch (e:Exception){
                DebugLog.e("NEWSAPP", "AES encryption error")
            }
            return null
        }

        /**
         * Derives a 128-bit AES key: the passphrase's SHA-1 digest is 20 bytes, and copyOf(16)
         * keeps the first 16 bytes. Both encrypt and decrypt call this, so they always share the
         * same key.
         */
        fun createAesKey(): SecretKeySpec? {
            var key: SecretKeySpec? = null
            try {
                val passwordText = "CIPHER_PASSPHRASE_PLACEHOLDER".toByteArray( Charset.forName("UTF-8"))
                val messageDigest = MessageDigest.getInstance("SHA-1")
                val passwordHash = messageDigest.digest(passwordText)
                val passwordHashCut16 = passwordHash.copyOf(16)
                key = SecretKeySpec(passwordHashCut16, "AES")

            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            return key
        }

        /**
         * Tells the push server to register or remove this device. It returns silently when the
         * network is down and swallows every exception.
         */
        fun callFCMServer(mode: String?, deviceId: String?) {
            try {
                val context = CApplication.applicationContext()

                if (NetworkUtils.checkNetworkStatus(context)) {
                    val packageName = context.packageName
                    // The query is built in a fixed order, for example mode "I" and token "t" give
                    // "?mode=I&device_id=t&app_id=<package>&android_id=<uuid>". With a null mode
                    // the string starts with "?&device_id".
                    val urlStr = StringBuilder()
                    urlStr.append("http://push.newsapp.example/breakingnews/device/gcmControl.action?")
                    if (mode != null) {
                        urlStr.append("mode=" + mode)
                    }

                    if (deviceId != null) {
                        urlStr.append("&device_id=" + URLEncoder.encode(deviceId, "UTF8"))
                    }

                    urlStr.append("&app_id=" + URLEncoder.encode(packageName, "UTF8"))
                    val deviceUid = getDeviceUUID(context)
                    // getDeviceUUID creates and stores the id on its first call, so the server
                    // always sees the same value for this install.
                    urlStr.append("&android_id=" + URLEncoder.encode(deviceUid, "UTF8"))
                    Log.e("pushLog", "callFCMServer mode=" + mode)
                    // A null file path makes saveFileFromURL only fire the request and discard the
                    // body.
                    saveFileFromURL(urlStr.toString(), null, true)
                }
            } catch (e: Exception) {
                println("pushLog callFCMServer $e")
            }
        }

        /**
         * Reports the new token under mode "I" first and then stores it in prefs, where
         * sendUnRegistrationToServer reads it later.
         */
        fun sendRegistrationToServer(token: String) {
            Log.d("FirebaseMsgService", "Refreshed token received")
            callFCMServer("I", token)
            CApplication.prefs!!.fcmDeviceToken = token
        }

        /**
         * Reads the stored token before overwriting it with "0". Swapping these two lines would
         * send "0" to the server instead of the real token.
         */
        fun sendUnRegistrationToServer() {
            callFCMServer("D", CApplication.prefs!!.fcmDeviceToken)
            CApplication.prefs!!.fcmDeviceToken = "0"
        }

        /**
         * Opens the address with a fixed cookie, using GET or, when isGet is false, POST. It
         * returns true only when a file was written from an HTTP 200 response. The null-path
         * branch and any IOException both return false.
         */
        @JvmStatic
        fun saveFileFromURL(address: String?, filePath: String?, isGet: Boolean): Boolean {
            try {
                val url = URL(address)
                val connection = url.openConnection() as HttpURLConnection
                connection.setRequestProperty("Cookie", "el_arc=EL_ARC_COOKIE_PLACEHOLDER")
                if (!isGet) {
                    connection.requestMethod = "POST"
                }

                connection.readTimeout = 10000
                connection.connectTimeout = 15000
                connection.doInput = true
                connection.useCaches = false
                connection.connect()
                if (filePath != null) {
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val file = File(filePath)
                        val inputStream = connection.inputStream
                        // The buffer is sized to the declared content length, or to 1024 bytes
                        // when the length is unknown (-1). The loop then copies in chunks of that
                        // size until read returns -1.
                        var totalSize = connection.contentLength
                        if (totalSize == -1) {
                            totalSize = 1024
                        }
                        val output: FileOutputStream = FileOutputStream(file)
                        val buff = ByteArray(totalSize)
                        var len = inputStream.read(buff)
                        while (len > 0) {
                            output.write(buff, 0, len)
                            len = inputStream.read(buff)
                        }

                        inputStream.close()
                        output.close()
                        return true
                    }
                } else {
                    // Reading content forces the request to complete; the result is ignored.
                    connection.content
                }
            } catch (e: IOException) {
                return false
            }

            return false
        }

        /**
         * Enables JavaScript, pop-up windows and DOM storage, and fits pages to the screen width
         * through the wide viewport and overview mode.
         */
        fun webviewSetting(webView: WebView) {
            val webSettings = webView.settings
            webSettings.javaScriptEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.setSupportMultipleWindows(true)
            webSettings.builtInZoomControls = false // 화면 확대 축소의 사용 여부
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            webSettings.domStorageEnabled = true
            webSettings.useWideViewPort = true
            webSettings.loadWithOverviewMode = true
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        }

        /**
         * Loads the hotspot XML for page index count of the current e-paper date, then groups its
         * rectangles by article id. For example, two hotspots with arcId "A" and one with "B" give
         * {"A": [r1, r2], "B": [r3]}. It does nothing when the XML file is missing.
         */
        fun setEPaperMapList(context: Context, count: Int) {
            // The file name is the page's id plus ".xml" inside the EPAPER folder named after
            // PdfDateState.date, so PdfDateState.list must already be loaded.
            val path = getDirectory(context, DirectoryType.EPAPER, CApplication.PdfDateState.date) + "/" + CApplication.PdfDateState.list?.get(count)?.id + ".xml"
            val file = File(path)
            if (file.exists()){
                val input: InputStream = FileInputStream(path)

                val obj = CApplication.PdfDateState.list?.get(count)
                // The parsed list is stored on the page object first because the loop below reads
                // it back from there.
                obj?.epaperMapList = EPaperFeedParser().parse(input) as ArrayList<Hotspot>

                val hashtable = Hashtable<String, ArrayList<Rect>>()
                var arrayList: ArrayList<Rect>

                CApplication.PdfDateState.list?.get(count)?.epaperMapList!!.forEach {

                    if (hashtable.containsKey(it.arcId)) {
                        arrayList = hashtable[it.arcId]!!
                        // Coordinates are truncated to Int when they are turned into a Rect.
                        arrayList.add(Rect(it.leftX.toInt(), it.leftY.toInt(), it.rightX.toInt(), it.rightY.toInt()))
                    } else {
                        arrayList = ArrayList()
                        arrayList.add(Rect(it.leftX.toInt(), it.leftY.toInt(), it.rightX.toInt(), it.rightY.toInt()))
                        hashtable[it.arcId] = arrayList
                    }
                }

                // Replaces any previous grouping for this page.
                CApplication.PdfDateState.list?.get(count)?.mapInfoDic = hashtable

                println("CApplication.EPaper.list?.get(count)?.mapInfoDic : ${CApplication.PdfDateState.list?.get(count)?.mapInfoDic}")
            }
        }

        /**
         * Parses pdfInfo.xml for the current e-paper date into PdfDateState.list and returns that
         * shared list. When the file is missing, any earlier list is kept. The result is never
         * null: an empty list is created when nothing was loaded.
         */
        fun getEPaperList(context: Context): ArrayList<PageData> {
            var file: File?
            val infoPath = getDirectory(context, DirectoryType.EPAPER, CApplication.PdfDateState.date) + "/" + "pdfInfo.xml"

            file = File(infoPath)
            if(file.exists()) {
                val pdfInfoInput: InputStream = FileInputStream(file)
                CApplication.PdfDateState.list = EPaperFeedParser().parse(pdfInfoInput) as ArrayList<PageData>
            }

            if(CApplication.PdfDateState.list == null){
                CApplication.PdfDateState.list = ArrayList()
            }

            return CApplication.PdfDateState.list!!
        }

        /**
         * Reads the R.bool.isTablet resource, which the resource system can vary by screen
         * configuration, and caches the answer for calls made without a context.
         */
        fun isTablet(context: Context?): Boolean {
            if(context == null) {
                return isTabletLastCheck
            }

            val resource = context.resources
            val isTablet = resource.getBoolean(R.bool.isTablet)
            isTabletLastCheck = isTablet
            return isTablet
        }

        /**
         * Converts dp to pixels with round-half-up for positive values. For example, 10.3 dp at
         * density 1.5 gives 15.45 + 0.5 = 15.95, which truncates to 15.
         */
        @JvmStatic
        fun getDpToPix(con: Context, d: Double): Int {
            return (d * con.resources.displayMetrics.density + 0.5).toInt()
        }

        /**
         * Returns a quarter of the display's real width on tablets and 0 otherwise. For example, a
         * 2560-pixel-wide display gives a margin of 640.
         */
        fun getTabletLandscapeMargin(context: Context, display: Display): Int {
            var size = Point()
            display.getRealSize(size)

            return if (isTablet(context)) {
                val w = size.x
                w / 4
            } else {
                0
            }
        }

        /**
         * Deletes each subfolder of path whose numeric name is smaller than date. For example,
         * with date "10", folders "5" and "12" give only "5" deleted. Folders with non-numeric
         * names, a missing path or an unparsable date are skipped silently.
         */
        fun deleteData(path: String?, date: String) {
            var folder: File?

            try {
                folder = File(path)
                val listFiles: Array<File> = folder.listFiles()!!
                for (f in listFiles) {
                    if (f.isDirectory) {
                        try {
                            val dateInt: Int = Integer.parseInt(f.name)
                            if (dateInt < Integer.parseInt(date)) {
                                deleteDirectory(f)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Deletes files depth-first so each directory is empty before it is removed. The result is
         * only that of deleting path itself, and it is false when path did not exist.
         */
        fun deleteDirectory(path: File): Boolean {
            if (path.exists()) {
                val files = path.listFiles()!!
                for (i in files.indices) {
                    if (files[i].isDirectory) {
                        deleteDirectory(files[i])
                    } else {
                        files[i].delete()
                    }
                }
            }
            return path.delete()
        }

        /**
         * Deletes the files directly inside <parentType>/<article|image>. The folder itself is
         * removed only when it was already empty at listing time, so a folder that held files is
         * emptied on one call and removed on a later call.
         */
        fun deleteFolder(context: Context, parentType: DirectoryType, dirType: DirectoryType){
            var folder: File?
            var folderType: String?

            folderType = when (dirType) {
                DirectoryType.ARTICLE -> "article"
                DirectoryType.IMAGE -> "image"
                else -> {
                    null
                }
            }
            val initPath = StringBuffer(getDirectory(context, parentType, ""))
                    .append("/")
                    .append(folderType)
                    .append("/")
            val path = initPath.toString()
            folder = File(path)
            val listFiles: Array<File>? = folder.listFiles()
            if (listFiles != null){
                for (f in listFiles) {
                    // File.delete does not remove a non-empty subdirectory, so nested folders
                    // survive here.
                    f.delete()
                }
                if(listFiles.isEmpty()){
                    folder.delete()
                }
            }
        }

        /**
         * Returns true as soon as any author on the article has the id "featured-columnist"; a
         * null author list gives false.
         */
        fun checkKimdaejoong(data: Article2): Boolean {
            val authorList = data.authorList
            var isKimdaejoong = false
            if(authorList != null) {
                for (i in authorList.indices) {
                    if (authorList[i].id == "featured-columnist") {
                        isKimdaejoong = true
                        break
                    }
                }
            }

            return isKimdaejoong
        }

        /**
         * Flattens text for display: it drops existing newlines, turns "<br>" (case-insensitive,
         * including a trailing space) into a newline, then strips all other tags. For example,
         * "a\n<BR> b<b>c</b>" becomes "a\nbc". Null gives "".
         */
        fun removeHtmlTag(text: String?): String {
            if(text != null) {
                var inputStr: String? = text
                if (text.contains("\n")) {
                    inputStr = text.replace("\n", "")
                }

                // "<br> " is replaced before plain "<br>" so that the space after a break does not
                // start the next line.
                var regex = "(?i)<br> ".toRegex()
                var matcher = regex.replace(inputStr!!, "\n")

                matcher = removeTag(Regex("(?i)<br>").replace(matcher, "\n")).toString()

                return matcher
            }
            return ""
        }

        @JvmStatic
        fun removeTag(input: String?): String {
            var input = input
            if(input != null) {
                // The first pass removes tags with letter-only names and optional attributes, such
                // as "<p>", "</div>" or "<img src=x/>".
                val tag = Regex("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>")
                input = tag.replace(input, "")
            }

            if(input != null) {
                // The second pass removes anything left between "<" and ">", using a lazy match so
                // each pair is removed on its own.
                val br = Regex("\\<.*?\\>")

                input = br.replace(input, "")
            }
            return input!!
        }

        /**
         * Reformats a compact 14-digit timestamp. A string that does not match throws
         * ParseException to the caller. The output uses the device's default locale.
         */
        fun sectionConvertDate(time: String):String {
            val incomingFormat: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA)
            val outgoingFormat: DateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm")
            val date: Date = incomingFormat.parse(time) // 20220630150417
            return outgoingFormat.format(date) // 2022.06.30 15:04
        }


        /**
         * Shortens counts above 999 to thousands with one truncated decimal. For example, 12345
         * gives k = 12 and m = 345 / 100 = 3, so "12.3K"; 1999 gives "1.9K". Values up to 999 are
         * returned unchanged, and non-numeric input throws from toInt.
         */
        fun changeCommentCntUnit(cnt: String): String {
            val number2 = cnt.toInt()
            var str = ""

            /* K로 표시되는 숫자 계산 */
            str = if (number2 > 999) {
                val k = number2 / 1000
                val m = number2 % 1000 / 100
                "$k.${m}K"
            } else {
                "$cnt"
            }

            return str
        }

        /**
         * Parses an ISO-8601 UTC timestamp and formats it in the device's default time zone. The
         * pattern with milliseconds is chosen only when the input contains ".". Any parse failure
         * returns "" instead of throwing.
         */
        @Throws(ParseException::class)
        fun convertTimeZone(time: String): String {
            var inputPattern = ""
            try {
                inputPattern = if (time.contains(".")) {
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                } else {
                    "yyyy-MM-dd'T'HH:mm:ss'Z'"
                }

                val inputFormat: DateFormat = SimpleDateFormat(inputPattern, Locale.KOREA)
                inputFormat.timeZone = TimeZone.getTimeZone("Etc/UTC")
                val outputFormat: DateFormat = SimpleDateFormat("yyyy.MM.dd. HH:mm")

                val date = inputFormat.parse(time)
                return outputFormat.format(date)
            } catch (e: Exception) {
            }

            return ""
        }

        /**
         * With leniency off, out-of-range fields such as month 13 are rejected instead of rolling
         * over into the next year.
         */
        fun dateValidator(format: String, value: String): Boolean {
            val sdf = SimpleDateFormat(format)
            sdf.isLenient = false

            return try {
                sdf.parse(value)
                true
            } catch (e: ParseException) {
                false
            }//If date is invalid
        }

        /**
         * Streams the URL's body straight into the file. The use blocks close both streams even on
         * failure, and every exception is swallowed, so the caller cannot tell whether it worked.
         */
        fun download(link: String, path: String) {
            try {
                val url = URL(link)
                url.openStream().use { inputStream ->
                    FileOutputStream(File(path)).use { fileOutputStream ->
                        inputStream.copyTo(fileOutputStream)
                    }
                }
            } catch (e: Exception) {

            }
        }

        fun getArticleDirectory(context: Context): String {
            return getDirectory(context, DirectoryType.ARTICLE, null)
        }

        /**
         * Returns the absolute path of the app-private "newsApp" directory from Context.getDir, or
         * "" for a null context.
         */
        fun getBaseDirectory(context: Context?): String {
            var baseDir: String = ""
            if (context != null) {
                val dirFile: File = context.getDir("newsApp", Context.MODE_PRIVATE)
                if (dirFile.exists()) {

                } else {
                    dirFile.mkdir()
                }
                baseDir = dirFile.absolutePath
            }
            return baseDir
        }

        /**
         * Downloads and decodes an image. It returns null on IOException, and BitmapFactory also
         * returns null when the bytes cannot be decoded. The finally block always disconnects and
         * closes the stream.
         */
        @JvmStatic
        fun getBitmapFromURL(src: String) : Bitmap?{
            var url: URL?
            var httpConn: HttpURLConnection? = null
            var `is`: InputStream? = null
            try {
                url = URL(src)
                httpConn = url.openConnection() as HttpURLConnection
                httpConn.doInput = true
                httpConn.connect()
                `is`= httpConn.inputStream
                val bitmap = BitmapFactory.decodeStream(`is`)
                return bitmap
            } catch (e: IOException) {
                return null
            } finally {
                httpConn?.disconnect()
                if (`is` != null) {
                    try {
                        `is`.close()
                    } catch (e: IOException) {
                    }
                }
            }
        }

        /**
         * Returns a stable id for this install. A value already in prefs is reused. Otherwise a
         * name-based UUID is built from ANDROID_ID, or a random UUID is used when ANDROID_ID
         * equals the fixed value compared below. The result is then saved so later calls agree.
         */
        @JvmStatic
        fun getDeviceUUID(context: Context): String {
            var tmpDevice: UUID? =null
            val deviceUid = CApplication.prefs!!.deviceId
            try{
                if (deviceUid == null || deviceUid.isEmpty()) {
                    var androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    if ("9774d56d682e549c" != androidId) {
                        tmpDevice = UUID.nameUUIDFromBytes(androidId.toByteArray(Charset.forName("utf8")));
                    } else {
                        tmpDevice = UUID.randomUUID();
                    }

                    CApplication.prefs!!.deviceId = tmpDevice.toString()
                } else {
                    // A stored value that is not a valid UUID makes fromString throw
                    // IllegalArgumentException, which this catch does not handle.
                    tmpDevice =  UUID.fromString(deviceUid)
                }
            }catch(e:UnsupportedEncodingException) {
                throw RuntimeException(e);
            }

            return tmpDevice.toString()
        }

        /**
         * Builds and creates <base>/<type folder>/<id>. For example, EPAPER with id "X" gives
         * ".../newsApp/pdf/X". Non-EPAPER types skip a blank id. The returned absolute path has no
         * trailing slash, and missing parent folders are created.
         */
        fun getDirectory(context: Context, dirType: DirectoryType, id: String?): String {
            val dir: String?
            var folderType: String? = null

            folderType = when (dirType) {
                DirectoryType.ARTICLE -> "article"
                DirectoryType.IMAGE -> "image"
                DirectoryType.EPAPER -> "pdf"
                DirectoryType.SPLASH -> "splash"
                else -> {
                    null
                }
            }

            val initPath = StringBuffer(getBaseDirectory(context))
            initPath.append("/")

            if(dirType == DirectoryType.EPAPER) {
                initPath.append(folderType).append("/")
                // For EPAPER an empty id still appends "/", which File collapses, so the result is
                // the same as without an id.
                if (id != null) {
                    initPath.append(id).append("/")
                }
            }else {
                initPath.append(folderType).append("/")
                if (id != null && !id.isBlank()) {
                    initPath.append(id).append("/")
                }
            }

            dir = initPath.toString() // base path

            val pathFile = File(dir)
            if (!pathFile.exists()) {
                pathFile.mkdirs()
            }

            return pathFile.absolutePath
        }

        /**
         * Nests an article or image folder under the parentType folder, for example
         * <base>/pdf/article, and creates it when it is missing.
         */
        fun getDirectory(context: Context, parentType: DirectoryType, dirType: DirectoryType): String {
            val folderType: String? = when (dirType) {
                DirectoryType.ARTICLE -> "article"
                DirectoryType.IMAGE -> "image"
                else -> {
                    null
                }
            }

            val initPath = StringBuffer(getDirectory(context, parentType, ""))
                    .append("/")
                    .append(folderType)
                    .append("/")

            val pathFile = File(initPath.toString())
            if (!pathFile.exists()) {
                pathFile.mkdirs()
            }

            return pathFile.absolutePath
        }

        /**
         * Loads the bundled Noto Sans KR font; the non-null assertion throws if the font resource
         * cannot be loaded.
         */
        fun getFont(context: Context): Typeface {
            return ResourcesCompat.getFont(context, R.font.notosans_kr_regular)!!
        }

        /**
         * Wraps body HTML in a viewport-fitted page with zero margin. When hasYouTube is set, the
         * content goes into a box whose 56.25% top padding (9/16) keeps a 16:9 shape, with the
         * iframe stretched over it. Content containing "div.ytb-temp" gets the plain wrapper
         * instead.
         */
        fun getHtmlLocal(content: String, hasYouTube: Boolean = false) : String {
            var paramHasYouTube = hasYouTube
            var html = ""

            if(hasYouTube == true) {
                if(content.contains("div.ytb-temp")){
                    paramHasYouTube = false
                }
            }

            if(paramHasYouTube) {
                html = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><style>body{margin: 0;}</style></head><body><style>.video_wrapper {position: relative;padding-top: 56.25%;}iframe{position: absolute;top: 0;left: 0;width: 100%;height: 100%;}</style><div class=\"video_wrapper\">${content}</div></body></html>";
            }else {
                html = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><style>body{margin: 0;}</style></head><body>${content}</body></html>";
            }

            return html
        }

        /**
         * Shared accumulator for getLocationViewInScroll, which makes that method unsafe to run
         * concurrently.
         */
        var mLocation: Int = 0
        /**
         * Sums the top offsets of view and each parent up to, but not including, scrollView,
         * giving the view's y position inside the scroll content. For example, a view at top 40
         * inside a parent at top 100 directly under the scroll view gives pos + 140.
         */
        fun getLocationViewInScroll(view: View?, scrollView: ScrollView?, pos: Int): Int {
            mLocation = pos
            if (view != null && view != scrollView) {
                mLocation += view.top
                val parentView: View = view.parent as View
                getLocationViewInScroll(parentView, scrollView, mLocation)
            }

            return mLocation
        }

        /**
         * Looks up the platform's navigation bar height dimension; it returns 0 when the resource
         * id is not found.
         */
        fun getNavigationBarHeight(context: Context): Int {
            val resources =  context.resources
            val id =  resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (id> 0) {
                resources.getDimensionPixelSize(id)
            } else 0
        }

        /**
         * True when NetworkUtils reports any one of the three named connection states.
         */
        fun getNetworkConnected(context: Context): Boolean  {
            val manager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            return NetworkUtils.isNetworkState(manager, "WIPI_Connected") || NetworkUtils.isNetworkState(manager, "MOBILE_Connected") || NetworkUtils.isNetworkState(manager, "WIMAX_Connected");
        }

        /**
         * Returns the position of the first item whose metadata_id equals
         * CApplication.mArticleAudioMetaId. For example, a match on the third item returns 2. When
         * there is no match, or the id is null or empty, it returns -1.
         */
        fun getPlayingIndexByMetaId(playList: ArrayList<AudioItem>): Int {
            var index = -1

            if (CApplication.mArticleAudioMetaId.isNullOrEmpty() != true) {
                var i = 0
                playList.forEach {
                    DebugLog.d(className, "0115 audioItem title : " + it.title + " - audioItem.metadata_id : " + it.metadata_id + " - CApplication.mArticleAudioMetaId : " + CApplication.mArticleAudioMetaId)

                    if (it.metadata_id == CApplication.mArticleAudioMetaId) {
                        index = i
                        DebugLog.d(className, "0115 index 1111: $index")

                        // Returning from inside forEach leaves the whole method, which stops the
                        // scan at the first match.
                        return index
                    }

                    i++
                }
            }

            return index
        }

        /**
         * Joins the first two dot-separated parts and drops the rest. For example, "ab.cd.ef"
         * gives "abcd", and input without a dot gives "".
         */
        fun getPubDate(pubDate: String): String {
            var result = ""

            val pubDateSplit = pubDate.split(".")

            if (pubDateSplit.isEmpty() != true && pubDateSplit.size > 1) {
                result = pubDateSplit[0] + pubDateSplit[1]
            }

            return result
        }

        /**
         * Same lookup as getNavigationBarHeight, for the status bar height.
         */
        fun getStatusBarHeight(context: Context): Int {
            val resources =  context.resources
            val id =  resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id> 0) {
                resources.getDimensionPixelSize(id)
            } else 0
        }

        /**
         * Ensures a "newsApp" folder on external storage and returns its path even when mkdir
         * fails.
         */
        fun getStorageBaseDirectory(): String {
            val dirFile = File("${Environment.getExternalStorageDirectory().absolutePath}/newsApp")

            if (dirFile.exists()) {

            } else {
                dirFile.mkdir()
            }

            val baseDir = dirFile.absolutePath

            return baseDir
        }

        /**
         * Adds a "newspaper" subfolder under getStorageBaseDirectory, with the same
         * create-if-missing behaviour.
         */
        fun getStorageDirectory(): String {
            var path = getStorageBaseDirectory()
            val dirFile = File("$path/newspaper")

            if (dirFile.exists()) {

            } else {
                dirFile.mkdir()
            }

            path = dirFile.absolutePath

            return path
        }

        /**
         * Formats today as yyyy.MM.dd and drops the first two characters, which leaves a two-digit
         * year such as "yy.MM.dd".
         */
        fun getTodayDate(): String {
            val currentTime = Calendar.getInstance().time
            val today = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(currentTime)

            return if (today.length > 0) {
                today.substring(2, today.length)
            } else {
                ""
            }
        }

        /**
         * Composes an email intent to one address. When issue is true, the body starts with the
         * login id (blank when logged out), device model, app version and OS release, followed by
         * text. Subject and body extras are added only when they are non-empty.
         */
        fun sendEmail(context: Context, address: String, subject: String?, text: String?, issue: Boolean?) {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))

            if (subject != null && subject.isNotEmpty()) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            var msg = ""
            if (issue == true) {
                if (CApplication.isLogin) {
                    msg += "뉴스닷컴 계정 : ${CApplication.prefs!!.loginId}" + "\n"
                } else {
                    msg += "뉴스닷컴 계정 : " + "\n"
                }

                msg += "디바이스 모델명 : ${android.os.Build.MODEL}" + "\n"
                msg += "뉴스일보 앱 버전 : 5.2.55" + "\n"
                msg += "OS 버전 : ${android.os.Build.VERSION.RELEASE}" + "\n" + "\n"
            }

            if (text != null && text.isNotEmpty()) {
                msg += text
            }

            if (msg.isNotEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, msg)
            }

            // only email apps should handle this
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }

        fun isCheckLogin(): Boolean {
            return CApplication.isLogin
        }

        /**
         * True when CApplication's subscribe flag is set or memberCode is 9.
         */
        fun isCheckSubscribe(): Boolean {
            var isCheckSubscribe = false
            if (CApplication.isCheckSubscribe || CApplication.memberCode == 9) {
                isCheckSubscribe = true
            }

            return isCheckSubscribe
        }

        /**
         * Opens an author page in CommonWebActivity. Authors without an email use their bioPage
         * path without its first character plus "&outputType=native". Others use the people/<id>/
         * path. When neither source yields a URL, it returns without starting anything.
         */
        fun goAuthorPage(
            context: Context,
            author: AuthorProfile
        ) {
            var authorUrl = ""

            val intent = Intent(context, CommonWebActivity::class.java)

            val author_email = author.email
            if (author_email == null || author_email.isEmpty()) {
                val bioPage = author.bioPage
                if (bioPage != null && bioPage.isNotEmpty()) {
                    authorUrl = SiteUrls.CHOSUN_DOMAIN + bioPage.substring(1) + "&outputType=native"
                }
            } else {
                authorUrl = SiteUrls.CHOSUN_DOMAIN + "people/" + author.id + "/" + "?outputType=native"
            }

            if(authorUrl.isEmpty()) return

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("COMMON_NAME", "")
            intent.putExtra("COMMON_URL", authorUrl)
            context.startActivity(intent)
        }

        /**
         * Prefers the platform's config_showNavigationBar value. When that resource is absent, it
         * reports software keys if the device lacks either a hardware Back or Home key.
         */
        fun isUseSoftNavigationBar(context: Context): Boolean {
            val resources = context.resources
            var hasSoftwareKeys = true
            val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
            hasSoftwareKeys = if (id > 0) {
                resources.getBoolean(id)
            } else {
                // check for keys
                val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                val hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
                !hasBackKey || !hasHomeKey
            }

            return hasSoftwareKeys
        }

        /**
         * Reports root when any of three checks hits: build tags containing "test-keys", any
         * listed su-related path existing, or "su" starting without throwing. The exec check runs
         * only when the first two found nothing.
         */
        @JvmStatic
        fun checkRooting(): Boolean {
            val paths = arrayOf("/sbin/su","/system/su","/system/bin/su","/system/sbin/su","/system/xbin/su","/system/xbin/mu","/system/bin/.ext/.su","/system/usr/su-backup","/data/data/com.noshufou.android.su","/system/app/Superuser.apk","/system/app/su.apk","/system/bin/.ext","/system/xbin/.ext","/data/local/xbin/su","/data/local/bin/su","/system/sd/xbin/su","/system/bin/failsafe/su","/data/local/su","/su/bin/su")
            var rooting = false;

            val buildTags = Build.TAGS
            if (buildTags != null && buildTags?.contains("test-keys")!!) {
                rooting= true;
            }
            // The range 0..18 covers all 19 entries of paths.
            for (i in 0..18) {
                val file = File(paths[i]);
                if (file.exists()) {
                    rooting = true;
                    break;
                }
            }

            if (!rooting) {
                try {
                    Runtime.getRuntime().exec("su")
                    rooting = true;
                } catch (e: java.lang.Exception) {

                }
            }

            return rooting;
        }

        /**
         * Stores the index in default shared preferences under "PLAYING_INDEX"; apply writes it
         * asynchronously.
         */
        fun setPlayingIndexPreference(context: Context, playingIndex: Int) {

            DebugLog.d(className, "0112 setPlayingIndexPreference()")

            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = sharedPreference.edit()
            editor.putInt("PLAYING_INDEX", playingIndex)
            editor.apply()

        }

        /**
         * Matches by substring of the service class name, so "Audio" would also match
         * "AudioPlayerService".
         */
        fun isMyServiceRunning(context: Context, serviceName: String): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (service.service.className.contains(serviceName)) {
                    return true
                }
            }
            return false
        }

        // 앱 실행, 설치되지 않았으면 마켓 상세 화면 열기
        fun startApplication(context: Context, packageName: String) {
            var intent = context.packageManager.getLaunchIntentForPackage(packageName)
            if (intent == null) {
                intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse("market://details?id=$packageName"))
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Reads the width of the default display through WindowManager metrics.
         */
        fun getWidthScreen(context: Context): Int {
            val displayMetrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                    .getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }

        /**
         * Checks READ_PHONE_STATE through ContextCompat. A null context throws from the non-null
         * assertion.
         */
        @RequiresApi(Build.VERSION_CODES.S)
        fun isReadPhoneStateGranted(context: Context?): Boolean {
            return ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        }

    }
}
