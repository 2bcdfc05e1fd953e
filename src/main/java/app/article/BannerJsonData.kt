package app.article

import app.content.Children as SectionNode

data class BannerJsonData(
    val children: List<SectionNode>,
    val date: String,
    val section_id: String,
    val section_name: String
) {

    // With showWatching: the last child whose slider headline points to the watching
    // section, else the first child without a headline. Otherwise: the last child
    // without a headline.
    fun getBannerData(showWatching: Boolean): SectionNode? {
        var canShow: Boolean
        var resp: SectionNode? = null
        for (child in children) {
            val headLine = child.customFields.slider01Headline
            if (showWatching) {
                canShow = if (headLine.isNullOrBlank()) {
                    // A blank-headline child is kept only while nothing is chosen yet, so a later
                    // watching match still replaces it.
                    resp == null
                } else {
                    headLine.contains("/culture-life/watching")
                }
            } else {
                canShow = headLine.isNullOrBlank()
            }
            if (canShow) {
                resp = child
            }
        }
        // Null when children is empty or no child qualifies.
        return resp
    }
}
