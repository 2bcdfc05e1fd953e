/*
 * Pairs the JSON "basic" and "lead_art" objects, which Gson decodes into nested types.
 */
package app.article

import com.google.gson.annotations.SerializedName as JsonKey
import app.article.Basic as PhotoAsset

data class PromoItems(
    @JsonKey("basic")
    val basic: PhotoAsset,
    @JsonKey("lead_art")
    val leadArt: LeadArt
)
