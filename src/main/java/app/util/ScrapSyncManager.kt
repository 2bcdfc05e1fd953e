/*
 * Moves locally saved scraps to a server. start checks for the scrap XML file and parses it into
 * articles. It then resolves each article's URL through a separate weblink download. Once every
 * download has answered, it posts the filtered list and reports the outcome to the
 * SyncResultListener. checkScrapPath must run before readScrapList because it is what sets mFile.
 */
package app.util

import android.content.Context
import app.article.model.Article3
import app.article.model.ArticleBase
import app.article.model.WebLink
import app.audio.BookmarkFragment.SyncResultListener
import app.download.DownloadXml
import app.download.RetrofitClient
import app.feed2.ArticleFeedParser
import app.feed2.WeblinkParser
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat

class ScrapSyncManager constructor(var context: Context, var syncResult: SyncResultListener) {
    companion object {
        val TAG = ScrapSyncManager::class.java.simpleName
    }

    val mContext = context
    var mSyncResult = syncResult
    /**
     * Set by checkScrapPath to the base directory plus /scrap/scrap.xml and null until then, so
     * readScrapList depends on that call coming first.
     */
    var mFile: File? = null

    /**
     * One request per item. Each callback writes its own item's position; index counts finished
     * callbacks, and the last one to arrive sends the list.
     */
    fun fetchWeblinks(scrapItems: ArrayList<Article3>, scrapList: ArrayList<Article3>) {
        var index = 0
        // scrapItems is a copy of scrapList made in start, so the loop reads one list while
        // callbacks write into the other by position. An empty list starts no download and never
        // sends.
        for ((position, scrapItem) in scrapItems.withIndex()) {
            DownloadXml(WeblinkParser(), object : DownloadXml.ScrapUrlCallback {
                override fun doPostHandler(result: List<ArticleBase?>?) {
                    // replace url string
                    if (scrapList != null && scrapList.size > 0) {
                        result?.takeIf { it.isNotEmpty() }?.let {
                            // Only the first parsed weblink is used; a null or empty result keeps
                            // the article's existing url.
                            scrapList[position].url = (result as ArrayList<WebLink>)[0].weblink
                        }
                    }

                    // Each earlier callback raises index, and the one that finds it at size - 1
                    // sends. With three items, the first two raise it to 2 and the third sends.
                    if (index == scrapItems.size - 1) {
                        sendBookmark(scrapList)
                    } else {
                        index++
                    }
                }
            }).execute(scrapItem.url)
        }
    }

    fun readScrapList(): ArrayList<Article3> {
        val fileInputStream = FileInputStream(mFile)
        return ArticleFeedParser().parse(fileInputStream) as ArrayList<Article3>
    }

    fun checkScrapPath(): Boolean {
        mFile = File(CommonUtils.getBaseDirectory(mContext) + "/scrap/scrap.xml")
        return mFile?.exists()!!
    }

    fun sendBookmark(scrapList: ArrayList<Article3>) {
        val bookmarkList = ArrayList<Array<String>>()
        for (article in scrapList) {
            // pubdate is parsed as yyyyMMddHHmmss and rewritten with slashes and colons for the
            // request.
            val date = SimpleDateFormat("yyyyMMddHHmmss").parse(article.pubdate)
            val times = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date)
            val id = article.id
            val title = article.title
            val url = article.url
            val author = article.author

            // NPE coverage
            if (id == null || title == null || url == null || times == null || author == null ||
                    id.length == 0 || title.length == 0 || url.length == 0 || author.length == 0 || times.length == 0)
                // An article with any null or empty field is left out instead of failing the whole
                // upload.
                continue


            val item = arrayOf(id, title, url, times, author)
            bookmarkList.add(item)
        }
        // Each scrapinfos entry is ordered id, title, url, time, author, and is sent beside the
        // device uuid and a fixed APP source.
        val body: HashMap<String, Any> = HashMap()
        body.put("uuid", CApplication.uuid!!)
        body.put("scrappath", "APP")
        body.put("scrapinfos", bookmarkList)

        var url = "https://api-gateway.example/"
        var retrofitObject = RetrofitClient(url).retrofitObject?.requestBookmarkMigration(body)
        retrofitObject?.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                mSyncResult.onSyncResult(false, "서버동기화실패")
                println("tester onFailure")
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                DebugLog.d(TAG, "response " + response)
                if (response.isSuccessful) {
                    val jObject = response.body()
                    val t = jObject?.getAsJsonPrimitive("status")?.getAsString().toString()

                    // Only a status of success or fail reaches the listener; any other status, a
                    // missing body or a non-2xx response produces no callback.
                    if (t == "success") {
                        mSyncResult.onSyncResult(true, "")
                    } else if (t == "fail") {
                        mSyncResult.onSyncResult(false, mContext.getString(R.string.fail_sync_bookmark))
                    }
                }
            }

        })
    }

    fun start() {
        if (!checkScrapPath()) {
            return
        }

        // read scrap.xml saved file
        val scrapList: ArrayList<Article3> = readScrapList()

        // fetch weblink url for each scrap item
        fetchWeblinks(scrapList.toMutableList() as ArrayList<Article3>, scrapList)
    }
}
