/*
 * Shared entry for the XML readers. parse turns namespace processing off, so prefixed names arrive
 * as written, and passes a null encoding so the parser detects it itself. It returns whatever
 * readFeed collects.
 */
package app.feed2

import android.util.Xml
import app.article.model.ArticleBase
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

/**
 * An XML feed reader. parse sets up a pull parser on the stream and hands it to readFeed, which
 * walks the events from the start of the document.
 */
interface FeedParser {

    fun readFeed(parser: XmlPullParser): List<ArticleBase>

    /** Parse errors are thrown to the caller; the stream is left open. */
    fun parse(input: InputStream): List<ArticleBase?>? {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(input, null)
        return readFeed(parser)
    }
}
