/*
 * Lists section slugs in a fixed order, with 'home' at index 0. Inserting an entry shifts the
 * index of every later one for code that reads by position.
 */
package app.util

class SectionCodes {
    companion object {
        val SECTION_CODE = arrayOf(
            "home",
            "opinion",
            "politics",
            "national",
            "economy",
            "international",
            "sports",
            "entertainments",
            "culture-life",
            "premium",
            "global-stock",
            "election220309",
            "qatar-2022",
            "medical",
            "investment",
            "trend",
            "culture-style"
        )
    }
}
