/*
 * Downloads article JSON for one sub-tab's section tree, skipping files already stored and not
 * updated since the last run. start first wipes the article directory when a reset flag is set and
 * the network is up. It then gathers the sub-tab's articles, decides per article whether to fetch,
 * and records the run time under a per-sub-tab preference key. Each fetch runs on its own new
 * thread, so start returns before the downloads finish.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import app.article.model.Tab
import app.content.Content
import app.content.Children as SectionNode
import com.pelvimex.android.CApplication
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import app.util.AppUrls as UrlConstants
import app.util.CommonUtils as DeviceUtils
import app.util.DebugLog as AppLogger
import app.util.NetworkStatus as NetworkUtils

class ArticleDownloader {
    companion object {

        private val logTag = ArticleDownloader::class.java.simpleName
        fun downloadArticle(prefix: String, directory: String, content: Content) {
            // Writes to directory/id.json, the same path downloadIfNeeded checks for existence.
            DeviceUtils.download(prefix, "$directory/${content.id}.json")
        }
    }
    /**
     * Opened on first access rather than when the downloader is constructed.
     */
    private val prefsLazy: SharedPreferences by lazy {
        CApplication.applicationContext().getSharedPreferences("Pref", Context.MODE_PRIVATE)
    }
    val prefs: SharedPreferences
        get() = prefsLazy

    /**
     * Depth-first: adds a section's own articles before recursing into its children. Only articles
     * with a non-empty id and canonical_url are kept, since both are needed to build the file path
     * and the URL.
     */
    private fun collectArticles(section: SectionNode, articles: ArrayList<Content>) {

        section.content?.let {
            if (it.isNotEmpty()) {
                it.filter {
                    !it.id.isNullOrEmpty() && !it.canonical_url.isNullOrEmpty()
                }.forEach {
                    articles.add(it)
                }
            }
        }
        section.children?.let {
            if (it.isNotEmpty()) {
                it.forEach {
                    collectArticles(it, articles)
                }
            }
        }
    }

    /**
     * The reset flag is cleared only after a deletion on a connected network, so an offline run
     * leaves it set and the next start tries again.
     */
    fun clearDataIfReset() {
        val pref = CApplication.prefs!!
        if (pref.dataReset) {
            // 데이터를 지워야 한다.
            val connected = NetworkUtils.checkNetworkStatus(CApplication.applicationContext())
            if (connected) {
                val articlePath = DeviceUtils.getArticleDirectory(CApplication.applicationContext())
                DeviceUtils.deleteDirectory(File(articlePath))
                AppLogger.e(logTag, "데이터 삭제 ")
                // 지워놓고, dataReset 값을 초기화 시킨다.
                CApplication.prefs!!.dataReset = false
            }
        }
    }

    private fun downloadIfNeeded(content: Content, preDate: String?) {
        val articleDirectory = DeviceUtils.getArticleDirectory(CApplication.applicationContext())
        // prefix + directory를 합치면, contentId에 매칭되는 파일의 경로가 나오는 형식
        val filepath = File("$articleDirectory/${content.id}.json")
        // subSequence drops the first character of canonical_url, so "/a/b" becomes domain +
        // "a/b?outputType=json". The collectArticles filter guarantees the URL is non-empty.
        val imPrefix =
            UrlConstants.CHOSUN_DOMAIN + content.canonical_url.subSequence(
                1,
                content.canonical_url.length
            ) + "?outputType=json"
        val thread = Thread { downloadArticle(imPrefix, articleDirectory, content) }
        // 1. updateDate 를 확인한다.
        val pref = if (content.last_updated_date.isNullOrEmpty()) {
            // Without a last-updated date the display date is used. Either string must parse as a
            // Long, and a null display date leaves pref null, which forces a download below.
            content.display_date?.toLong()
        } else {
            content.last_updated_date.toLong()
        }
        // 2. update_date 값과 마지막 다운로드 시각을 비교한다.
        if (filepath.exists()) {
            // A blank preDate (forced or first run) or an unknown update time always downloads.
            // Otherwise a stored time of 100 with an update of 150 downloads again, while 200
            // against 150 skips.
            if (preDate.isNullOrBlank() || pref == null || preDate.toLong() <= pref) {
                // 파일이 있더라도, 마지막 다운로드 이후에 갱신된 기사면 다운로드해야 한다.
                thread.start()
            }
        } else {
            // 파일이 없으면 당연히 다운로드하러 간다.
            thread.start()
        }

    }

    /**
     * Indexes the first main tab's sub-tabs; when sectionJson is null nothing is fetched and no
     * time is stored.
     */
    private fun downloadSection(index: Int, forced: Boolean) {
        val articles = arrayListOf<Content>()
        (CApplication.mainTab.tabs[0] as Tab).subTabs[index].let { subTab ->

            subTab.sectionJson?.run {
                // 전체 기사 목록에 나열한다.
                children.forEach { section ->
                    collectArticles(section, articles)
                }// 이 articles 만큼 반복하자.
                // 최신날짜
                var recentPref: String? = null
                // When forced, recentPref stays null, so every existing file is fetched again.
                if (!forced) {
                    recentPref = prefs.getString(subTab.subCode + "ARTICLEDOWNLOAD", null)
                }
                articles.forEach { content ->
                    downloadIfNeeded(content, recentPref)
                }
                // Saved as soon as the threads are started, and read back as preDate on the next
                // non-forced run for this sub-tab.
                prefs.edit()
                    .putString(subTab.subCode + "ARTICLEDOWNLOAD", SimpleDateFormat("yyyyMMddHHmmss").format(
                        Date(System.currentTimeMillis())))
                    .apply()
            }
        }
    }


    /**
     * The defaults process the first sub-tab without forcing.
     */
    fun start(index: Int = 0, forced: Boolean = false) {
        clearDataIfReset()
        downloadSection(index, forced)
    }
}
