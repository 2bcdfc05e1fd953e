/*
 * Immutable distribution summary with histogram counts, break values and average, median, sum.
 */
package app.article.model

data class Visit(
    val avg: Double,
    val breaks: List<Double>,
    val hist: List<Int>,
    val median: Double,
    val num_values: Int,
    val sum: Double
)
