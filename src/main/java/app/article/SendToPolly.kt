/*
 * Wraps the one string that Gson reads from the "text" JSON key.
 */
package app.article

import com.google.gson.annotations.SerializedName as JsonKey

data class SendToPolly(
    @JsonKey("text")
    val text: String
)
