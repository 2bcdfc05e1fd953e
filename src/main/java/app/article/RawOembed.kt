/*
 * Wraps the "html" string of an oEmbed payload as Gson decodes it.
 */
package app.article

import com.google.gson.annotations.SerializedName as JsonKey

data class RawOembed(
    @JsonKey("html") val html: String
)
