/*
 * Gson maps the JSON key datelist onto dateList, and toString labels the output PdfPastDateData.
 */
package app.article.model

import com.google.gson.annotations.SerializedName

data class PdfPastDates(
    @SerializedName("datelist")
    val dateList: List<PdfPastDateListItem>
) {

    override fun toString(): String {
        return "PdfPastDateData(dateList=$dateList)"
    }
}
