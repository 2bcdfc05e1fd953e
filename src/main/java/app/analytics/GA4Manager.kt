/*
 * Builds analytics event parameters as a Bundle and passes them with an event name to
 * CApplication.ga4ClickEvent. A caller sets the mutable properties of a GA4Manager and calls
 * sendData, which adds only the non-blank ones and sends them under eventName. goArticleInfo
 * ignores those properties, reads its values from an ArticleJsonData, and always sends
 * "view_content". getBottomTab turns a main tab's code into a Korean label.
 */
package app.analytics

import android.os.Bundle
import app.article.ArticleJsonData
import app.util.DebugLog
import com.pelvimex.android.CApplication

/**
 * Every property defaults to an empty string, which sendData treats as absent, the same as null or
 * blank.
 */
data class GA4Manager(
    var eventName: String = "",
    var contentGroup1: String? = "",
    var contentGroup2: String? = "",
    var contentGroup3: String? = "",
    var contentTitle: String? = "",
    var webUrl: String? = "",
    var pageArea: String? = "",
    var authorName: String? = "", //기자 이름, 다수면 콤마로 구분
    var buttonName: String? = "",
    var pageSubArea: String? = "",
    var searchTerm: String? = "",
    var menuType: String? = "",
    var orderType: String? = "",
    var shareMethod: String? = "",
) {
    companion object {
        private val TAG = GA4Manager::class.java.simpleName
    }

    fun goArticleInfo(articleData: ArticleJsonData, contentTitle: String) {
        val params = Bundle()
        val section = articleData.taxonomy.sections.getOrNull(0)
        // Only a split into two or three pieces sets the groups, and index 0 is never read. For
        // example, "/sports/football" splits into "", "sports" and "football", so content_group2
        // is "sports" and content_group3 is "football". Any other piece count, or a missing first
        // section, leaves both groups empty.
        val temp = section?.id?.split("/")// {/sports/football/epl}
        var author_name = ""
        var content_buyer_user_group2 = ""
        var content_buyer_user_group3 = ""
        if (temp != null) {
            when (temp.size) {
                2 -> {
                    content_buyer_user_group2 = temp[1]
                    content_buyer_user_group3 = ""
                }

                3 -> {
                    content_buyer_user_group2 = temp[1]
                    content_buyer_user_group3 = temp[2]
                }

            }
        }
        params.putString("content_id", articleData.id)
        params.putString(
            "content_group1",
            "article"
        )

        params.putString(
            "content_group2",
            content_buyer_user_group2
        )
        params.putString(
            "content_group3",
            content_buyer_user_group3
        )
        params.putString("article_language", articleData.language)
        params.putString("canonical_website", articleData.canonicalWebsite)
        params.putString("web_url", articleData.websiteUrl)
        params.putString(
            "firstpublished_date",
            articleData.firstPublishDate
        )
        params.putString(
            "lastupdated_date",
            articleData.lastUpdatedDate
        )
        // The first author with a non-blank byline starts author_name, and earlier authors with a
        // blank or missing byline are skipped. Every author after that one is appended after ", ",
        // and its byline is not checked.
        val author_byList = articleData.credits.by
        if (author_byList != null) {
            if (author_byList.size > 0) {
                for (author in author_byList) {
                    if (author_name.length == 0) {
                        if (author.additionalProperties?.original?.byline != null) {
                            if (!author.additionalProperties?.original?.byline.isNullOrBlank()) {
                                if (author.additionalProperties != null)
                                {
                                    author_name = author.additionalProperties!!.original.byline
                                }
                            }
                        }
                    } else {
                        author_name += (", " + author.additionalProperties?.original?.byline)
                    }
                }
            }
        }
        params.putString(
            "author_name",
            author_name
        )
        params.putString("content_title", contentTitle)
        params.putString(
            "content_type",
            articleData.type
        )
        params.putString(
            "content_source",
            articleData.source?.system
        )
        DebugLog.debug(
            TAG,
            "GA4 START ARTICLE >> eventName : view_content >> params : " + params
        )
        // Unlike sendData, this sends every key, even when its value is empty or null.
        CApplication.ga4ClickEvent("view_content", params)
    }

    fun sendData() {
        val params = Bundle()
        if (!contentGroup1.isNullOrBlank()) {
            // Any other group is treated as a section name. For example, "sports" sends
            // content_group1 "section" and content_group2 "sports", and it overwrites any
            // contentGroup2 set earlier. Because the properties are changed in place, a second
            // call on the same instance finds "section" in contentGroup1 and sends "section" for
            // both groups.
            if (contentGroup1 != "home"
                && contentGroup1 != "article"
                && contentGroup1 != "시작화면"
            ) {
                contentGroup2 = contentGroup1!!
                contentGroup1 = "section"
            }
            params.putString("content_group1", contentGroup1)
        }
        // Blank or null values are left out of the bundle rather than sent empty.
        if (!contentGroup2.isNullOrBlank())
            params.putString("content_group2", contentGroup2)//섹션
        if (!contentGroup3.isNullOrBlank())
            params.putString("content_group3", contentGroup3)//하위 섹션
        if (!contentTitle.isNullOrBlank())
            params.putString("content_title", contentTitle)//게시물 페이지

        if (!webUrl.isNullOrBlank())
            params.putString("web_url", webUrl)//게시물 페이지
        if (!pageArea.isNullOrBlank())
            params.putString("page_area", pageArea)

        if (!authorName.isNullOrBlank())
            params.putString("author_name", authorName)
        if (!buttonName.isNullOrBlank())
            params.putString("button_name", buttonName)

        if (!pageSubArea.isNullOrBlank())
            params.putString("page_sub_area", pageSubArea)
        if (!searchTerm.isNullOrBlank())
            params.putString("search_term", searchTerm)
        if (!menuType.isNullOrBlank())
            params.putString("menu_type", menuType)
        if (!orderType.isNullOrBlank())
            params.putString("order_type", orderType)
        if (!shareMethod.isNullOrBlank())
            params.putString("share_method", shareMethod)

        DebugLog.debug(TAG, "GA4 START >> eventName : $eventName >> params : $params")
        CApplication.ga4ClickEvent(eventName, params)
    }

    /**
     * Looks up tab i in CApplication.mainTab. It throws if mainTab is null or i is out of range. A
     * code with no match returns an empty string.
     */
    fun getBottomTab( i: Int): String {
        val item = CApplication.mainTab!!.tabs[i]
        when (item.code) {
            "bigcare" -> return "건강챌린지"
            "news" -> return "뉴스"
            "alert" -> return "알림"
            "audio" -> return "오디오"
            "newspaper" -> return "지면보기"
            "bookmark" -> return "북마크"
        }
        return ""
    }
}
