package app.article.model

/**
 * Common base of the items the XML feed parsers return, so one list can hold any of them.
 */
open class ArticleBase
