package app.content

import h8.c_2

/**
 * text is nullable, so callers must handle an icon without a label.
 */
data class VideoIcon(
    @c_2("text")
    val text: String?
)
