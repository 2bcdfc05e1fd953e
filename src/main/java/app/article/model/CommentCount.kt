/*
 * Wraps an article's total comment count, which is held as a string.
 */
package app.article.model

//コメント数
data class CommentCount(
    val tot_article: String
) {
    override fun toString(): String = "CommentCntDataSet(tot_article=$tot_article)"
}
