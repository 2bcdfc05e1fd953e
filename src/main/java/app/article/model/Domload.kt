/*
 * Immutable numeric summary: average, median, sum, value count, and histogram counts with their
 * break values.
 */
package app.article.model

data class Domload(
    val avg: Double,
    val breaks: List<Double>,
    val hist: List<Int>,
    val median: Double,
    val num_values: Int,
    val sum: Double
)
