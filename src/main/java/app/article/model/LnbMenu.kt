/*
 * Pairs a version string with menus grouped as a list of lists.
 */
package app.article.model

data class LnbMenu(
    val menus: List<List<Menu2>>,
    val version: String
)
