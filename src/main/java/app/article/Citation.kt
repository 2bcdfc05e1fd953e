package app.article

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields are non-null, and data-class equality compares content and type.
 */
data class Citation(
    @c_2("content") val content: String,
    @c_2("type") val type: String,
)
