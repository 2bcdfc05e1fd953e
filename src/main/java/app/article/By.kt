/*
 * Gson reads a JSON object into By by SerializedName keys, with id taken from "_id";
 * additionalProperties is the only property declared nullable, so Kotlin callers must null-check
 * it.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class By(
    @SerializedName("additional_properties") val additionalProperties: AdditionalProperties?,
    @SerializedName("_id") val id: String,
    @SerializedName("image") val image: Image,
    @SerializedName("name") val name: String,
    @SerializedName("org") val org: String,
    @SerializedName("resizedUrls") val resizedUrls: ResizedUrls,
    @SerializedName("type") val type: String,
    @SerializedName("byline") val byline: String,
)
