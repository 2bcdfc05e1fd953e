/*
 * Gson model pairing a duration and a type, both untyped and nullable.
 */
package app.content

import com.google.gson.annotations.SerializedName

data class PromoItemsType(
    @SerializedName("duration")
    val duration: Any?,
    @SerializedName("type")
    val type: Any?
)
