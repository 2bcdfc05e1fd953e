/*
 * Gson model of one header entry, whose content and type may both be null.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class Header(
    @SerializedName("content") val content: String?,
    @SerializedName("type") val type:String?
)
