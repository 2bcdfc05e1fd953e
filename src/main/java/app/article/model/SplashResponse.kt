package app.article.model

/**
 * version is a number in string form; url lists the splash images to download when it rises.
 */
data class SplashResponse(
    val version: String,
    val url: List<String>?
)
