package app.article

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is non-null, and the id property carries the "_id" name rather than "id".
 */
data class Basic(
    @c_2("caption") val caption: String,
    @c_2("height") val height: Int,
    @c_2("_id") val id: String,
    @c_2("resizedUrls") val resizedUrls: ResizedUrls,
    @c_2("type") val type: String,
    @c_2("url") val url: String,
    @c_2("width") val width: Int,
    @c_2("additional_properties") val additionalProperties: AdditionalProperties,
    @c_2("credits") val credits: Credits,
)
