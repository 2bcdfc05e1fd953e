/*
 * Holds a section's "_id" and "name" strings as Gson reads them.
 */
package app.article

import com.google.gson.annotations.SerializedName as JsonKey

data class Section(
    @JsonKey("_id")
    val id: String,
    @JsonKey("name")
    val name: String
)
