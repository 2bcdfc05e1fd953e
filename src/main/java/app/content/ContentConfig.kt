/*
 * Pairs an optional content service string with optional ContentQuery values.
 */
package app.content

data class ContentConfig(
    val contentService: String?,
    val contentConfigValues: ContentQuery?,
)
