/*
 * Carries a version string and a force flag, defaulting to "0" and "N".
 */
package app.article.model

data class AppVersionDataSet(
    var version: String = "0",
    var isForce: String = "N"
) : ArticleBase()
