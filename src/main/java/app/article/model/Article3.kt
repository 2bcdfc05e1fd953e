/*
 * Holds one article's metadata as mutable strings. Each field starts as an empty string, so an
 * unset field is never null.
 */
package app.article.model

class Article3 : ArticleBase() {

    var id        : String = ""

    var url       : String = ""

    var site      : String = ""

    var category  : String = ""

    /**
     * pubdate and update stay raw strings, and nothing here parses them as dates.
     */
    var pubdate   : String = ""

    var update    : String = ""

    var title     : String = ""

    var subtitle  : String = ""

    var uptitle   : String = ""

    var author    : String = ""

    var summary   : String = ""

    var thumbnail : String = ""
}
