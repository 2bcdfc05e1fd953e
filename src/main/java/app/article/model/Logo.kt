/*
 * Immutable pairing of a logo image URL with a date string.
 */
package app.article.model

data class Logo(
    val date: String,
    val url: String
)
