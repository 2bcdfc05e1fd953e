/*
 * Gson model holding one nullable image URL, read from key 4x3_sm.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class LinkListResizedUrls(
    @SerializedName("4x3_sm")
    val linkListImg: String?

)
