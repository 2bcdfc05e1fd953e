/*
 * Mutable list-entry holder: id, title and summary start empty, the other fields null.
 */
package app.article.model

/**
 * An article entry of a list (related articles, top pages, a push message). url and bigPicture
 * stay null until set.
 */
class Article {
    var id: String = ""
    var title: String = ""
    var url: String? = null
    var thumbnail: String? = null
    var summary: String = ""
    var bigPicture: String? = null
}
