package app.article

import com.google.gson.annotations.SerializedName as c_2

/**
 * All eleven properties are non-null with no defaults, so every one is required on construction.
 */
data class LeadArt(
    @c_2("caption")
    val caption: String,
    @c_2("credits")
    val credits: Credits,
    @c_2("height")
    val height: Int,
    @c_2("_id")
    val id: String,
    @c_2("resizedUrls")
    val resizedUrls: ResizedUrls,
    @c_2("type")
    val type: String,
    @c_2("url")
    val url: String,
    @c_2("width")
    val width: Int,
    @c_2("content_elements")
    val contentElements: List<ContentElement>,
    @c_2("embed_html")
    val embedHtml: String,
    @c_2("description")
    val description: Description
)
