/*
 * Groups scroll statistics into immutable fields. As a data class, it gets value equality and
 * copy.
 */
package app.article.model

data class ScrollStats(
    val avg: Double,
    val breaks: List<Double>,
    val hist: List<Int>,
    val median: Double,
    val num_values: Int,
    val sum: Double
) {
    override fun toString(): String = "Scroll(avg=$avg, breaks=$breaks, hist=$hist, median=$median, num_values=$num_values, sum=$sum)"
}
