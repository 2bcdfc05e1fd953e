/*
 * Gson model for one timeline entry, holding a time, headline text and link, each nullable.
 */
package app.content

import com.google.gson.annotations.SerializedName

data class TimelineListData(
    @SerializedName("time")
    val time: String?,
    @SerializedName("headlines")
    val headlines: String?,
    @SerializedName("urlLink")
    val urlLink: String?
)
