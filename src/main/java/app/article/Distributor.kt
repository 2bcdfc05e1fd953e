/*
 * Gson model that carries only a distributor name, read from the JSON key name.
 */
package app.article

import com.google.gson.annotations.SerializedName

data class Distributor(
    @SerializedName("name") val name: String
)
