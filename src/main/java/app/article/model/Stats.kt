/*
 * Immutable bundle of integer counters plus nested Domload, scroll, platform, visit and
 * engaged-time objects that together make up one statistics record.
 */
package app.article.model

/**
 * performance_score and toprefs are typed Any, so callers must check or cast their contents before
 * use.
 */
data class Stats(
    val article: Int,
    val crowd: Int,
    val direct: Int,
    val domload: Domload,
    val engaged_time: EngagedTimeStats,
    val engaged_visit: EngagedVisit,
    val idle: Int,
    val internal: Int,
    val links: Int,
    val new: Int,
    val num_refs: Int,
    val people: Int,
    val performance_score: Any,
    val platform: Platform,
    val platform_engaged: Platform,
    val read: Int,
    val recirc: Int,
    val scroll: ScrollStats,
    val search: Int,
    val social: Int,
    val subscr: Int,
    val toprefs: List<Any>,
    val visit: Visit,
    val visits: Int,
    val write: Int,
    val writing_visit: WritingVisit
)
