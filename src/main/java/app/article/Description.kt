/*
 * Gson model that holds description text read from the JSON key basic.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class Description(
    @SerializedName("basic") val basic: String
)
