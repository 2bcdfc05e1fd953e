/*
 * Gson maps a JSON object's "content" and "type" keys onto two strings.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class Citation(
    @SerializedName("content") val content: String,
    @SerializedName("type") val type: String,
)
