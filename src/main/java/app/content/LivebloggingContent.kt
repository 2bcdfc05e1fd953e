/*
 * Plain immutable value class of five strings, without Gson key annotations.
 */
package app.content

data class LivebloggingContent(
    val id: String, val date: String, val headline: String, val url: String, val website: String
)
