/*
 * Gson model that maps the JSON "original" object to Original, imported under the alias Author.
 */
package app.article

import com.google.gson.annotations.SerializedName
import app.article.Original as Author

data class AdditionalProperties(
    @SerializedName("original")
    val original: Author
)
