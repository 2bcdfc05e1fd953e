/*
 * Immutable summary of a distribution: average, median, sum, value count, histogram bins and
 * breaks.
 */
package app.article.model

data class EngagedVisit(
    val avg: Double,
    val breaks: List<Double>,
    val hist: List<Int>,
    val median: Double,
    val num_values: Int,
    val sum: Double
)
