/*
 * Decodes a row's "content" and "type" strings, and both are nullable, so missing keys read as
 * null.
 */
package app.article

import com.google.gson.annotations.SerializedName as JsonKey

data class Rows(
    @JsonKey("content")
    val content: String?,
    @JsonKey("type")
    val type: String?
)
