/*
 * Gson model that maps the JSON key "basic" to a single string.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class Subheadlines(
    @SerializedName("basic")
    val basic: String
)
