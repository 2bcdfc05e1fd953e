package app.content

import json.JsonKey

/**
 * videoIcon is read from the "video_icon" key and may be null.
 */
data class ContentLabel(
    @field:JsonKey("video_icon")
    val videoIcon: VideoIcon?
)
