/*
 * Builds Article3 records from an XmlPullParser stream of ARTICLE elements and returns them as
 * ArticleBase entries. A start tag chooses, through mStep, which field the next text event fills.
 * The text event writes that value into the article being built, and the ARTICLE end tag appends
 * that article and starts a new one. The parser must already be at the point where reading should
 * begin, because the loop handles its current event before calling next().
 */
package app.feed2

import app.article.model.Article3
import app.article.model.ArticleBase
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParser.END_TAG
import org.xmlpull.v1.XmlPullParser.START_TAG
import org.xmlpull.v1.XmlPullParser.TEXT

class ArticleFeedParser : FeedParser {
    enum class ArticleStep {
        NONE, ID, URL, SITE, CATEGORY, PUBDATE , UPDATE , TITLE , SUBTITLE, UPTITLE , AUTHOR, SUMMERY , THUMNAIL ,
    }

    /**
     * Set on every start tag and left NONE for any tag other than ID, URL, TITLE, PUBDATE and
     * AUTHOR, so text inside other tags is ignored.
     */
    var mStep: ArticleStep = ArticleStep.NONE

    var mIsItemTag = false
    /**
     * Held on the instance and never cleared, so a second readFeed call on the same object also
     * returns the articles collected earlier.
     */
    var mScrapList : MutableList<ArticleBase> = ArrayList()

    override fun readFeed(parser: XmlPullParser): List<ArticleBase> {

        var eventType = parser.eventType

        var article : Article3 = Article3()

        while (eventType != XmlPullParser.END_DOCUMENT) {

            when (eventType) {
                START_TAG -> {

                    var sValue = parser.name

                    mStep = ArticleStep.NONE
                    when(sValue)
                    {
                        "ID"      -> mStep = ArticleStep.ID
                        "URL"      -> mStep = ArticleStep.URL
                        "TITLE"      -> mStep = ArticleStep.TITLE
                        "PUBDATE"      -> mStep = ArticleStep.PUBDATE
                        "AUTHOR"      -> mStep = ArticleStep.AUTHOR
                    }

                }
                TEXT -> {

                    // Whitespace-only text between tags becomes empty here and is skipped below,
                    // so it cannot overwrite a field already set.
                    val value = parser.text.trimMargin().trim()

                        println("1009 parse name : ${parser.name}")
                        println("1009 mStep : $mStep")
                        println("1009 text : $value")

                        if(value.isNotEmpty()) {
                            mStep.let { currentStep ->
                                when (currentStep) {
                                    ArticleStep.ID   -> article.id = value
                                    ArticleStep.TITLE   -> article.title = value
                                    ArticleStep.PUBDATE   -> article.pubdate = value
                                    ArticleStep.AUTHOR   -> article.author = value
                                    ArticleStep.URL   -> article.url = value
                                    else -> {
                                    }
                                }
                            }

                        }
                }

                END_TAG -> {
                    val sValue = parser.name
                    println("endTag : $sValue")

                    if(sValue.equals("ARTICLE"))
                    {
                        mScrapList.add(article)
                        // A new object is needed because the one just added is still referenced by
                        // the list.
                        article = Article3()
                    }
                }
            }
            eventType = parser.next()
        }

        return mScrapList
    }

}
