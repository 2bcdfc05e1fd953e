/*
 * Describes one node of article content as Gson reads it from JSON, each property bound to its
 * JSON key by @SerializedName. A node nests further nodes through contentElements and items, so a
 * whole body forms a tree.
 */
package app.article

import com.google.gson.annotations.SerializedName

/**
 * Only header and rows are nullable, and alignment is the only var, so it alone can be reassigned
 * after parsing. rows holds nested lists of Rows, and image reuses the ResizedUrls type.
 */
data class ContentElement(
    @SerializedName("caption") val caption: String,
    @SerializedName("content") val content: String,
    @SerializedName("content_elements") val contentElements: List<ContentElement>,
    @SerializedName("credits") val credits: Credits,
    @SerializedName("description") val description: Description,
    @SerializedName("headlines") val headlines: Headlines,
    @SerializedName("height") val height: Int,
    @SerializedName("_id") val id: String,
    @SerializedName("level") val level: Int,
    @SerializedName("promo_items") val promoItems: PromoItems,
    @SerializedName("resizedUrls") val resizedUrls: ResizedUrls,
    @SerializedName("type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("subtitle") val subtitle: String,
    @SerializedName("width") val width: Int,
    @SerializedName("alignment") var alignment: String,
    @SerializedName("embed_html") val embedHtml: String,
    @SerializedName("raw_oembed") val rawOembed: RawOembed,
    @SerializedName("items") val items: List<ContentElement>,
    @SerializedName("subtype") val subtype: String,
    @SerializedName("list_type") val list_type: String,
    @SerializedName("citation") val citation: Citation,
    @SerializedName("image") val image:ResizedUrls,
    @SerializedName("title") val title:String,
    @SerializedName("header") val header: ArrayList<Header>?,
    @SerializedName("rows") val rows: ArrayList<ArrayList<Rows>>?

)
