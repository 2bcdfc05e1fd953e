package app.article

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only bylineOrg is nullable; website maps to the key personal_website.
 */
data class Original(
    @c_2("bio")
    val bio: String,
    @c_2("bio_page")
    val bioPage: String,
    @c_2("byline")
    val byline: String,
    @c_2("email")
    val email: String,
    @c_2("facebook")
    val facebook: String,
    @c_2("image")
    val image: String,
    @c_2("longBio")
    val longBio: String,
    @c_2("personal_website")
    val website: String,
    @c_2("role")
    val role: String,
    @c_2("twitter")
    val twitter: String,
    @c_2("ancestors")
    val ancestors: Ancestors,
    @c_2("byline_org")
    val bylineOrg: String?
)
