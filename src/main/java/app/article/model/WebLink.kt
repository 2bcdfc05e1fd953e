/*
 * ArticleBase subtype holding one weblink string, which the init block sets to empty.
 */
package app.article.model

class WebLink : ArticleBase() {
    var weblink: String

    init {
        weblink = ""
    }
}
