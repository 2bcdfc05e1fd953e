/*
 * Holds a content element's promo media; only "basic" is mapped.
 */
package app.content

import com.google.gson.annotations.SerializedName

data class LoadMorePromoItems(
    @SerializedName("basic") val basic: LoadMoreBasic
)
