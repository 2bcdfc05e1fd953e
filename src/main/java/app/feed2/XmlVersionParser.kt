/*
 * Fills one AppVersionDataSet by remembering the name of the latest start tag. Trimmed, non-blank
 * text under version or isForce is routed into it. End tags clear the name, so text between
 * elements is ignored, and a repeated element overwrites the earlier value. The result is always a
 * one-item list.
 */
package app.feed2

import app.article.model.AppVersionDataSet
import app.article.model.ArticleBase
import org.xmlpull.v1.XmlPullParser

/**
 * Reads apps_version.xml into one AppVersionDataSet. The element names are chosen here:
 * <app><version>1.2.3</version><isForce>Y|N</isForce></app>. Missing elements keep the defaults.
 */
class XmlVersionParser : FeedParser {

    override fun readFeed(parser: XmlPullParser): List<ArticleBase> {
        val version = AppVersionDataSet()
        var tag: String? = null
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> {
                    val value = parser.text.trim()
                    if (value.isNotEmpty()) when (tag) {
                        "version" -> version.version = value
                        "isForce" -> version.isForce = value
                    }
                }
            }
            eventType = parser.next()
        }
        return arrayListOf(version)
    }
}
