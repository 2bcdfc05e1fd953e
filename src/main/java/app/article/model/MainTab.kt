package app.article.model

/**
 * Tab layout read from layout.json (or the bundled default). A non-empty domain replaces the site
 * domain; isdefault is set after loading and tells the bundled layout from a downloaded one.
 */
data class MainTab(
    val tabs: List<Tab>,
    val domain: String?,
    var isdefault: Boolean = false
)
