package app.article

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only one key is mapped, and linkListImg is nullable, so callers must handle null.
 */
data class LinkListResizedUrls(
    @c_2("4x3_sm")
    val linkListImg: String?

)
