/*
 * Gson maps a credit JSON object, reading key "_id" into id.
 */
package app.content

import com.google.gson.annotations.SerializedName

data class Credit(
    @SerializedName("_id") val id: String, @SerializedName("byline") val byline: String
)
