/*
 * Immutable record for one page, pairing its location and metadata with its Stats.
 */
package app.article.model

data class Page(
    val authors: List<String>,
    val host: String,
    val path: String,
    val sections: List<String>,
    val stats: Stats,
    val title: String
)
