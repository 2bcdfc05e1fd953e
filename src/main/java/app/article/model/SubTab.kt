/*
 * Sub-tab record whose URL, article list and nullable section JSON can be reassigned, while its
 * other fields stay fixed.
 */
package app.article.model

import app.content.SectionJsonData

data class SubTab(
    val subIndex: String,
    val subName: String,
    var subUrl: String,
    val subCode: String,
    var topPageList: List<Article>,
    var sectionJson: SectionJsonData?,
    val isWebview: String,
)
