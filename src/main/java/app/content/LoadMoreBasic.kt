/*
 * Wraps the "resizedUrls" object inside a promo item's "basic" entry.
 */
package app.content

import com.google.gson.annotations.SerializedName

data class LoadMoreBasic(@SerializedName("resizedUrls") val resizedUrls: LoadMoreResizeUrls)
