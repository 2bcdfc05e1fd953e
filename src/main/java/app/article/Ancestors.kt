/*
 * Gson model that maps the JSON key "default" to a list of strings.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class Ancestors(
    @SerializedName("default")
    val default: List<String>
)
