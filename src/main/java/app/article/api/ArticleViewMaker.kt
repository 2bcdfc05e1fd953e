/*
 * Contract the article page uses for every block builder: it calls make with a layout type, may
 * read getTimer to cancel paging, and hands copy blocks the holder and their index through the
 * default no-op setters.
 */
package app.article.api

import app.article.model.Article2
import java.util.Timer

/**
 * A block of the article page. make builds the block's view for the given layout type (null when
 * the type is not one the block knows) and makeViewAndListener fills it. The blocks that take
 * part in text copy get the shared holder and their copy index before make; a block that pages on
 * its own hands out its timer so the page can cancel it.
 */
interface ArticleViewMaker {

    fun make(articleData: Article2, type: Int): Any?

    fun makeViewAndListener(articleData: Article2): Any?

    fun getTimer(): Timer? = null

    fun setContentData(contentData: ArticleLayoutHolder) {}

    fun setIndex(index: Int) {}
}
