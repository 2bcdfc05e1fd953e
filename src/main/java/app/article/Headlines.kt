/*
 * Gson model holding the basic and mobile headline strings.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class Headlines(
    @SerializedName("basic")
    val basic: String,
    @SerializedName("mobile")
    val mobile: String
)
