/*
 * Gson model wrapping one nullable text value read from key "text".
 */
package app.content

import com.google.gson.annotations.SerializedName

data class VideoIcon(
    @SerializedName("text")
    val text: String?
)
