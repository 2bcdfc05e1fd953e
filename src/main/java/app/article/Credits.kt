/*
 * Gson model of credits, where affiliation and by both hold By entries, imported here under the
 * alias AuthorInfo.
 */
package app.article

import com.google.gson.annotations.SerializedName
import app.article.By as AuthorInfo

data class Credits(
    @SerializedName("affiliation") val affiliation: List<AuthorInfo>,
    @SerializedName("by") val by: List<AuthorInfo>
)
