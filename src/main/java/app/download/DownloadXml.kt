/*
 * Loads a feed over HTTP or from a local file, parses it with the injected FeedParser on the IO
 * dispatcher, and passes the list to ScrapUrlCallback on the main thread. execute launches within
 * this scope's Main-plus-job context. doInBackground picks the source and turns failures into
 * empty or null results. onPostExecute then delivers the outcome. cancel stops any work still
 * running under the shared job.
 */
package app.download

import android.webkit.URLUtil
import app.article.model.ArticleBase
import app.feed2.FeedParser
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadXml(
    private val xmlParser: FeedParser,
    private val coroutineResult: ScrapUrlCallback,
) : CoroutineScope {

    interface ScrapUrlCallback {
        fun doPostHandler(parseResult: List<ArticleBase?>?)
    }

    /**
     * Parent job of every launch from execute, so cancelling it cancels all of them together.
     */
    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun execute(downloadUrl: String) {
        launch(coroutineContext) {
            val parseResult = doInBackground(downloadUrl)
            onPostExecute(parseResult)
        }
    }

    fun openHttpStream(url: String): InputStream? {
        var inputStream: InputStream? = null
        try {
            val urlConnection = URL(url).openConnection()
            // A connection that is not HTTP, such as one for a file or jar URL, leaves the stream
            // null.
            if (urlConnection is HttpURLConnection) {
                val httpConnection = urlConnection as HttpURLConnection
                // Reads time out after 10 seconds and connecting after 15. A timeout surfaces as
                // an IOException, so this returns null.
                httpConnection.readTimeout = 10000
                httpConnection.connectTimeout = 15000
                httpConnection.requestMethod = "GET"
                httpConnection.doInput = true
                httpConnection.useCaches = false
                httpConnection.connect()
                inputStream = httpConnection.inputStream
            }
        } catch (e: IOException) {
            println("IOException 발생 ${e.message}")
        }
        return inputStream
    }

    fun openFileStream(path: String): InputStream? {
        var inputStream: InputStream? = null
        try {
            val f = File(path)
            inputStream = FileInputStream(f)
        } catch (e: IOException) {
            println("IOException 발생 ${e.message}")
        }
        return inputStream
    }

    suspend fun doInBackground(url: String): List<ArticleBase?>? {
        return withContext(Dispatchers.IO) {
            try {
                var parseResult: List<ArticleBase?>?
                if (URLUtil.isValidUrl(url)) {
                    // A stream that failed to open gives an empty list rather than null.
                    val stream: InputStream = openHttpStream(url) ?: return@withContext emptyList<ArticleBase>()
                    // use closes the stream after parsing, even when parse throws.
                    stream.use {
                        parseResult = xmlParser.parse(it)
                    }
                } else {
                    val stream: InputStream = openFileStream(url) ?: return@withContext emptyList<ArticleBase>()
                    stream.use {
                        parseResult = xmlParser.parse(it)
                    }
                }
                return@withContext parseResult ?: emptyList<ArticleBase>()
            } catch (e: Exception) {
                println("XML Parsing 중 에러 ${e.message}")
                return@withContext null
            }
        }
    }

    fun cancel() {
        job.cancel()
    }

    suspend fun onPostExecute(result: List<ArticleBase?>?) {
        withContext(Dispatchers.Main) {
            // Null and empty both reach the callback as null, so the handler sees one no-data
            // case. For example, a missing file gives emptyList above and then null here.
            if (result.isNullOrEmpty()) {
                coroutineResult.doPostHandler(null)
            } else {
                coroutineResult.doPostHandler(result)
            }
        }
    }

}
