package app.content

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable, so an entry may lack time, headline or link.
 */
data class TimelineListData(
    @c_2("time")
    val time: String?,
    @c_2("headlines")
    val headlines: String?,
    @c_2("urlLink")
    val urlLink: String?
)
