/*
 * Pairs the nullable "source_id" and "system" strings, so either key may be missing.
 */
package app.article

import com.google.gson.annotations.SerializedName as JsonKey

data class Source(
    @JsonKey("source_id")
    val sourceId: String?,
    @JsonKey("system")
    val system: String?
)
