/*
 * Describes one element of a load-more response's "content_elements" array, as Gson reads it.
 * Snake_case JSON keys map to same-named properties. The image URLs are reached through
 * promo_items, then basic, then resizedUrls. The dates stay as raw strings.
 */
package app.content

import app.article.Credits
import app.article.Description
import app.article.Headlines
import app.article.Taxonomy
import com.google.gson.annotations.SerializedName

data class LoadMoreChildren(
    @SerializedName("_id") val id: String,
    @SerializedName("canonical_url") val canonical_url: String,
    @SerializedName("credits") val credits: Credits,
    @SerializedName("description") val description: Description,
    @SerializedName("display_date") val display_date: String,
    @SerializedName("last_updated_date") val last_updated_date: String,
    @SerializedName("headlines") val headlines: Headlines,
    @SerializedName("promo_items") val promo_items: LoadMorePromoItems,
    @SerializedName("taxonomy") val taxonomy: Taxonomy,
    @SerializedName("type") val type: String
)
