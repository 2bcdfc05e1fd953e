/*
 * Plain data class holding one mutable breaking-news string.
 */
package app.article.model

data class Alarm(
        var breakingNews: String
)
