/*
 * Gson model of a profile: byline, short and long bio, contact and social fields, and nested
 * ancestors.
 */
package app.article

import com.google.gson.annotations.SerializedName

/**
 * Only bylineOrg is declared nullable; website is read from personal_website, and the other
 * snake_case keys map to camelCase properties.
 */
data class Original(
    @SerializedName("bio")
    val bio: String,
    @SerializedName("bio_page")
    val bioPage: String,
    @SerializedName("byline")
    val byline: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("facebook")
    val facebook: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("longBio")
    val longBio: String,
    @SerializedName("personal_website")
    val website: String,
    @SerializedName("role")
    val role: String,
    @SerializedName("twitter")
    val twitter: String,
    @SerializedName("ancestors")
    val ancestors: Ancestors,
    @SerializedName("byline_org")
    val bylineOrg: String?
)
