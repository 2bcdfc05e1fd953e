/*
 * Bundles a logo list with a version string, compared by value.
 */
package app.article.model

data class TopLogoDataSet (val logo: List<Logo>, val version: String)
