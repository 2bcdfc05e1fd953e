/*
 * Gson model for lead art: its size, URL, credits, type, embed HTML, description and nested
 * content elements.
 */
package app.article

import com.google.gson.annotations.SerializedName

/**
 * The property id is read from the JSON key _id; contentElements and embedHtml come from
 * snake_case keys.
 */
data class LeadArt(
    @SerializedName("caption")
    val caption: String,
    @SerializedName("credits")
    val credits: Credits,
    @SerializedName("height")
    val height: Int,
    @SerializedName("_id")
    val id: String,
    @SerializedName("resizedUrls")
    val resizedUrls: ResizedUrls,
    @SerializedName("type")
    val type: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int,
    @SerializedName("content_elements")
    val contentElements: List<ContentElement>,
    @SerializedName("embed_html")
    val embedHtml: String,
    @SerializedName("description")
    val description: Description
)
