/*
 * Holds one content item read from JSON by Gson. Each property is bound to its JSON key through
 * the field-targeted SerializedName annotation, imported under the alias JsonKey.
 */
package app.content

import com.google.gson.annotations.SerializedName as JsonKey
import app.content.PromoItems as PromoItems2

/**
 * Only label and promo_items_type are declared nullable, but Gson sets fields by reflection, so a
 * key missing from the JSON can still leave another property null at runtime.
 */
data class Content(

    @field:JsonKey("_id")
    val id: String,

    @field:JsonKey("canonical_url")
    val canonical_url: String,

    @field:JsonKey("credits")
    val credits: List<Credit>,

    @field:JsonKey("description")
    val description: String,

    @field:JsonKey("display_date")
    val display_date: String,

    @field:JsonKey("last_updated_date")
    val last_updated_date: String,

    @field:JsonKey("headlines")
    val headlines: String,

    @field:JsonKey("label")
    val label: ContentLabel?,

    @field:JsonKey("promo_items")
    val promo_items: PromoItems2,

    @field:JsonKey("promo_items_type")
    val promo_items_type: PromoItemsType?,

    @field:JsonKey("related_content")
    val related_content: List<RelatedContent>,

    @field:JsonKey("subheadlines")
    val subheadlines: String,

    @field:JsonKey("liveblogging_content")
    val liveblogging_content: List<LivebloggingContent>
)
