/*
 * Tab entry pairing index, name and code with its nested sub-tabs.
 */
package app.article.model

data class Tab(
    val index: String,
    val name: String,
    val code: String,
    val subTabs: List<SubTab>
)
