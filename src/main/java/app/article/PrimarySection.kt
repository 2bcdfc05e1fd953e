/*
 * Holds a primary section that Gson decodes, with its additional properties carried in a nested
 * object.
 */
package app.article

import com.google.gson.annotations.SerializedName as JsonKey

data class PrimarySection(
    @JsonKey("additional_properties")
    val additionalProperties: AdditionalProperties,
    @JsonKey("_id")
    val id: String,
    @JsonKey("name")
    val name: String,
    @JsonKey("path")
    val path: String
)
