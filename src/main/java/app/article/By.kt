package app.article

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only additionalProperties may be null; image, byline and every other field are non-null.
 */
data class By(
    @c_2("additional_properties") val additionalProperties: AdditionalProperties?,
    @c_2("_id") val id: String,
    @c_2("image") val image: Image,
    @c_2("name") val name: String,
    @c_2("org") val org: String,
    @c_2("resizedUrls") val resizedUrls: ResizedUrls,
    @c_2("type") val type: String,
    @c_2("byline") val byline: String,
)
