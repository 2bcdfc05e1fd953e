/*
 * Wraps an optional video icon read from the JSON key video_icon.
 */
package app.content

import com.google.gson.annotations.SerializedName as JsonKey

data class ContentLabel(
    @field:JsonKey("video_icon")
    val videoIcon: VideoIcon?
)
