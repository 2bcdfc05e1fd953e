/*
 * Gson fills these fields from the JSON keys date, week, service and name; missing keys stay null.
 */
package app.article.model

import com.google.gson.annotations.SerializedName

data class PdfPastDateListItem(
    @SerializedName("date") val date: String?,
    @SerializedName("week") val week: String?,
    @SerializedName("service") val service: String?,
    @SerializedName("name") val name: String?
)
