/*
 * Data class pairing a menu code, name and url with a mutable article list. Its toString prints
 * all four fields under the label Menu.
 */
package app.article.model

data class Menu2(
    val code: String?,
    val name: String,
    val url: String,
    var topPageList: MutableList<Article>
) {
    override fun toString(): String {
        return "Menu(code=$code, name=$name, url=$url, topPageList=$topPageList)"
    }
}
