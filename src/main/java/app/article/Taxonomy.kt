/*
 * Gson model that combines a "primary_section" object, a "sections" list and a Tag list read from
 * JSON.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class Taxonomy(
    @SerializedName("primary_section")
    val primarySection: PrimarySection,
    @SerializedName("sections")
    val sections: List<Section>,
    @SerializedName("tags")
    val tags: List<Tag>
)
