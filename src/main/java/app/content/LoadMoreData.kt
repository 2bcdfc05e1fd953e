/*
 * Top-level load-more page: its content elements and nullable "next" string.
 */
package app.content

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

data class LoadMoreData(
    @SerializedName("content_elements") val result: ArrayList<LoadMoreChildren>,
    @SerializedName("next") val nextCount: String?
)
