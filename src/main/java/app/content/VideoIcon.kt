package app.content

import com.google.gson.annotations.SerializedName as c_2

/**
 * text is nullable, so callers must handle an icon without a label.
 */
data class VideoIcon(
    @c_2("text")
    val text: String?
)
