/*
 * Gson fills this data class from a JSON object, matching each property to its SerializedName key,
 * so id reads "_id", and building ResizedUrls, AdditionalProperties and Credits as nested objects.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class Basic(
    @SerializedName("caption") val caption: String,
    @SerializedName("height") val height: Int,
    @SerializedName("_id") val id: String,
    @SerializedName("resizedUrls") val resizedUrls: ResizedUrls,
    @SerializedName("type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("width") val width: Int,
    @SerializedName("additional_properties") val additionalProperties: AdditionalProperties,
    @SerializedName("credits") val credits: Credits,
)
