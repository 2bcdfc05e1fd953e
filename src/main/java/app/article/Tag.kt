/*
 * Gson model holding the "slug" and "text" strings of one JSON entry.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class Tag(
    @SerializedName("slug")
    val slug: String,
    @SerializedName("text")
    val text: String
)
