/*
 * Collects resized image URL strings under their JSON keys, plus a nested set of link-list URLs.
 */
package app.article

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * The nested link-list object comes from the "resizedUrls" key, so renaming the property leaves
 * the JSON key unchanged.
 */
data class ResizedUrls(
    @JsonKey("article_leadart") val articleLeadart: String,
    @JsonKey("article_leadart_sm") val articleLeadartSm: String,
    @JsonKey("article_leadart_lg") val articleLeadartLg: String,
    @JsonKey("article_lg") val articleLg: String,
    @JsonKey("article_md") val articleMd: String,
    @JsonKey("article_sm") val articleSm: String,
    @JsonKey("original") val original: String,
    @JsonKey("social_share") val socialShare: String,
    @JsonKey("author") val author: String,
    @JsonKey("resizedUrls") val linkListImgUrls: LinkListResizedUrls
)
