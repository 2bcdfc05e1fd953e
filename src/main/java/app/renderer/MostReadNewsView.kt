/*
 * Shows a numbered list of most-read articles for one section, taken from an app-wide cache or
 * fetched over the network. start resolves the section code with getSectionName, which also sets
 * mLimit through updateLimit, so that call must come before any rendering. A cached MostRead is
 * rendered at once; otherwise fetchMostReadNews queues a request whose MostReadCallback stores the
 * result in CApplication.mMostReadNewsMap and then renders it. renderPages filters the pages, and
 * addSectionItem inflates one row per accepted page into mTopLayout.
 */
package app.renderer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.article.model.MostRead
import app.article.model.Page
import app.download.RetrofitClient
import app.util.CommonUtils
import app.util.UrlRouter
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Rows are appended to topLayout; the default is a new LinearLayout that this class never attaches
 * to a parent, so callers pass their own container.
 */
class MostReadNewsView(context: Context, topLayout: LinearLayout = LinearLayout(context)) : SectionBaseView(context) {

    override var mContext: Context = context

    var mTopLayout: LinearLayout = topLayout

    /**
     * Maximum number of rows to add. It stays 0 until updateLimit runs, and with 0 renderPages
     * adds nothing.
     */
    var mLimit: Int = 0

    /**
     * index is the row's position among added rows, not among all pages. It drives the shown
     * number (index + 1) and the first-row and last-row layout rules below.
     */
    fun addSectionItem(obj: Page, index: Int, loc: String, section: String) {
        val area: LinearLayout
        val inflater = LayoutInflater.from(mContext)
        val moretViewnewsHeaderView = inflater.inflate(R.layout.mostviewnews_item, null, false)

        area = moretViewnewsHeaderView.findViewById<LinearLayout>(R.id.area)

        val number = moretViewnewsHeaderView.findViewById<TextView>(R.id.number)
        val index1 = index + 1
        number.text = index1.toString()
        if (section != "home" && loc == "article") {
            number.visibility = View.GONE
        }

        val title = moretViewnewsHeaderView.findViewById<TextView>(R.id.title)
        // Removes a fixed marker text from the title wherever it occurs.
        title.text = obj.title.replace("- 예시신문", "")
        val line = moretViewnewsHeaderView.findViewById<View>(R.id.line)

        if (loc == "section") {
            val lineHeight = mContext.resources.getDimension(
                    R.dimen.mostviewnews_line_height
            ).toInt()
            val lineLp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                lineHeight
            )
            lineLp.rightMargin = mContext.resources.getDimension(R.dimen.default_margin).toInt()
            lineLp.leftMargin = mContext.resources.getDimension(R.dimen.default_margin).toInt()
            lineLp.topMargin = mContext.resources.getDimension(R.dimen.mostviewnews_top).toInt()
            line.layoutParams = lineLp

            // Only the first row loses its top margin, so the list starts flush with the
            // container.
            if (index == 0) {
                val linearLayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                linearLayoutParams.rightMargin = mContext.resources.getDimension(R.dimen.default_margin).toInt()
                linearLayoutParams.leftMargin = mContext.resources.getDimension(R.dimen.default_margin).toInt()
                linearLayoutParams.topMargin = 0
                area.layoutParams = linearLayoutParams
            }

            // The last row is judged against mLimit, not the page count. For example, with mLimit
            // 3 the row at index 2 drops its divider, but if only two pages pass the filter, both
            // keep theirs.
            if (mLimit == index + 1) {
                line.visibility = View.GONE

            }
        } else if (loc == "article") {
            if (mLimit == index + 1) {
                // INVISIBLE keeps the divider's space in the layout, whereas the section case uses
                // GONE.
                line.visibility = View.INVISIBLE

            }
        }

        title.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                openPage(obj, this@MostReadNewsView, v)
                return
            }
        })


        mTopLayout.addView(moretViewnewsHeaderView)
    }

    /**
     * An empty section falls back to the subCode of the current tab's selected sub-tab. Slashes
     * are removed, so "/sports/" becomes "sports", which maps to its display code. Names not in
     * the table, such as "home", map to "".
     */
    fun getSectionName(section: String):String{
        val currentSection = if (section.isNotEmpty()) section else CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode
        var sectionName1 = currentSection.replace("/", "")

        updateLimit(section.isNotEmpty(), sectionName1)

        return getSectionCode(
            sectionName1,
            "special" to "special",
            "economy" to "예시비즈",
            "global-stock" to "예시비즈",
            "entertainments" to "연예", "opinion" to "오피니언", "sports" to "스포츠", "culture-life" to "문화·라이프", "politics" to "정치", "national" to "사회", "international" to "국제")
    }

    /**
     * Several keys can share a value, as "economy" and "global-stock" do, so both read the same
     * cache entry.
     */
    private fun getSectionCode(currentSection: String, vararg pairs: Pair<String, String>): String {
        return pairs.toMap()[currentSection] ?: ""
    }

    /**
     * sectionName is the mapped code, so the home feed arrives here as "". Pages with no authors,
     * or whose first author is "no author", are never shown. The loop keeps running after mLimit
     * rows but adds nothing more.
     */
    fun renderPages(mostRead: MostRead, sectionName:String, loc:String, section:String) {
        if (!mostRead.pages.isNullOrEmpty()) {
            var addedItemCount = 0
            for (obj in mostRead.pages) {
                val authors = obj.authors
                if (authors != null && authors.size > 0 && authors[0] != "no author") {
                    // on the home feed, articles by some syndicated authors are skipped
                    if (sectionName != "home" && sectionName != "") {
                        if (addedItemCount < mLimit) {
                            addSectionItem(obj, addedItemCount, loc, section)
                            ++addedItemCount
                        }
                    } else if (!authors[0].contains("예시스타") && !authors[0].contains("osen") && !authors[0].contains("뉴시스") && addedItemCount < mLimit) {
                        addSectionItem(obj, addedItemCount, loc, section)
                        ++addedItemCount
                    }
                }
            }
        }
    }

    /**
     * Nothing is requested while offline. Otherwise it asks for 20 pages for the mapped code, and
     * rendering happens later on the callback. Any exception while building the call is caught,
     * and the view stays empty.
     */
    fun fetchMostReadNews(sectionName: String, loc: String, section: String){
        if (CommonUtils.getNetworkConnected(mContext)) {
            try {
                val countPages = 20
                val retrofit = RetrofitClient("https://api.chartbeat.com/")
                val service = retrofit.retrofitObject
                if(service != null) {
                    val call = service.getMostReadNews(sectionName, countPages)

                    if(call != null) {
                        call.enqueue(MostReadCallback(sectionName, this, loc, section))
                    }
                }

            } catch (e: Exception) {
            }
        }
    }

    // number of items to show: depends on whether a section was passed in and whether it is the home feed
    fun updateLimit(isSectionUriExist: Boolean, sectionName1: String) {
        // Worked cases: a section "sports" gives 3, a section "home" gives 10, no section with
        // current subCode "home" gives 5, and no section with another subCode gives 10.
        val limit1: Int

        if (isSectionUriExist) {
            limit1 = if (sectionName1 == "home" || sectionName1 == "") {
                10
            } else {
                3
            }
        } else {
            limit1 = if (sectionName1 == "home" || sectionName1 == "") {
                5
            } else {
                10
            }
        }

        mLimit = limit1
    }

    fun start(section: String, loc: String) {

        val sectionName = getSectionName(section)
        // This is the only mapped code that stops here, so no list is shown for it.
        if (sectionName == "special") {
            return
        }

        val mostReadNews = CApplication.mMostReadNewsMap[sectionName]

        if (mostReadNews != null) {
            renderPages(mostReadNews, sectionName, loc, section)
        } else {
            fetchMostReadNews(sectionName, loc, section)

        }
    }

    companion object {
        private val TAG = MostReadNewsView::class.java.simpleName

        private fun openPage(obj: Page, currentMostReadNewsView: MostReadNewsView, v: View?) {
            val needParameter = !obj.path.contains("http")
            var url: String =  obj.path

            if (!obj.path.contains("outputType") && needParameter) {
                url = "https://www." + obj.path + "?outputType=native"
            }
            UrlRouter(currentMostReadNewsView.mContext).start(url, null, null)
            return
        }
    }

    /**
     * A successful non-null body is cached before its pages are checked, so a later start for the
     * same code renders from the cache without fetching again. On failure nothing is cached or
     * shown.
     */
    private class MostReadCallback internal constructor(private val sectionName: String, private val owner: MostReadNewsView, private val loc: String, private val section: String) : Callback<MostRead> {

        override fun onResponse(call: Call<MostRead>, response: Response<MostRead>) {
            if (response.isSuccessful && response.body() != null) {
                val mostReadNews = response.body()
                CApplication.mMostReadNewsMap.put(sectionName, mostReadNews!!)
                if (mostReadNews.pages.isNotEmpty()) {
                    owner.renderPages(mostReadNews, sectionName, loc, section)
                    return
                }
            }
            return
        }

        override fun onFailure(call: Call<MostRead>, throwable: Throwable) {
            return
        }
    }
}
