/*
 * Holds one URL per ratio variant, plus a social-share URL. Every field is nullable, so the JSON
 * may omit any variant. Keys such as "16x9_md" begin with digits, so they are mapped to
 * ratio-prefixed properties.
 */
package app.content

import com.google.gson.annotations.SerializedName

data class LoadMoreResizeUrls(
    @SerializedName("1x1_sm") val ratio1x1sm: String?,
    @SerializedName("1x1_md") val ratio1x1md: String?,
    @SerializedName("16x9_md") val ratio16x9md: String?,
    @SerializedName("4x3_md") val ratio4x3md: String?,
    @SerializedName("3x1_md") val ratio3x1md: String?,
    @SerializedName("3x4_md") val ratio3x4md: String?,
    @SerializedName("2x1_md") val ratio2x1md: String?,
    @SerializedName("6x1_md") val ratio6x1md: String?,
    @SerializedName("9x1_md") val ratio9x1md: String?,
    @SerializedName("social_share") val social_share: String?
)
