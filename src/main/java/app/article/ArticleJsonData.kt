/*
 * Holds one article read from JSON, with each constructor property filled from the key given in
 * its SerializedName annotation, so Kotlin names can differ from the wire keys. Nested objects map
 * onto their own types, and lists map onto Kotlin lists.
 */
package app.article

import com.google.gson.annotations.SerializedName

/**
 * Dates stay as raw strings and are not parsed here. Gson fills fields without calling this
 * constructor, so a missing key leaves even a non-null property null. Only source is declared
 * nullable.
 */
data class ArticleJsonData  (
    @SerializedName("canonical_url")
    val canonicalUrl: String,
    @SerializedName("canonical_website")
    val canonicalWebsite: String,
    @SerializedName("content_elements")
    val contentElements: List<ContentElement>,
    @SerializedName("created_date")
    val createdDate: String,
    @SerializedName("credits")
    val credits: Credits,
    @SerializedName("description")
    val description: Description,
    @SerializedName("display_date")
    val displayDate: String,
    @SerializedName("distributor")
    val distributor: Distributor,
    @SerializedName("first_publish_date")
    val firstPublishDate: String,
    @SerializedName("headlines")
    val headlines: Headlines,
    @SerializedName("_id")
    val id: String,
    @SerializedName("label")
    val label: Label,
    @SerializedName("language")
    val language: String,
    @SerializedName("last_updated_date")
    val lastUpdatedDate: String,
    @SerializedName("promo_items")
    val promoItems: PromoItems,
    @SerializedName("subheadlines")
    val subheadlines: Subheadlines,
    @SerializedName("subtype")
    val subtype: String,
    @SerializedName("taxonomy")
    val taxonomy: Taxonomy,
    @SerializedName("type")
    val type: String,
    @SerializedName("website_url")
    val websiteUrl: String,

    @SerializedName("source")
    val source : Source?,

)
