/*
 * Walks the parser events with one flag telling whether the parser is inside a weblink element.
 * Each start tag sets the flag by name, and any end tag clears it, so text after a nested child is
 * skipped. Trimmed, non-blank text seen while the flag is on becomes a WebLink.
 */
package app.feed2

import app.article.model.ArticleBase
import app.article.model.WebLink
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the current address of a saved article. The element name is chosen here: each
 * <weblink>https://...</weblink> gives one WebLink, in document order.
 */
class WeblinkParser : FeedParser {

    override fun readFeed(parser: XmlPullParser): List<ArticleBase> {
        val links = ArrayList<ArticleBase>()
        var inLink = false
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> inLink = parser.name == "weblink"
                XmlPullParser.END_TAG -> inLink = false
                XmlPullParser.TEXT -> {
                    val value = parser.text.trim()
                    if (inLink && value.isNotEmpty()) links.add(WebLink().apply { weblink = value })
                }
            }
            eventType = parser.next()
        }
        return links
    }
}
