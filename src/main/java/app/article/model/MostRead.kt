/*
 * Wraps a list of Page entries in one immutable data holder.
 */
package app.article.model

data class MostRead (val pages: List<Page>)
