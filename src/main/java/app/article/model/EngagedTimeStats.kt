/*
 * Summary of engaged-time values: average, median, sum, count, and a histogram with its bucket
 * breaks.
 */
package app.article.model

data class EngagedTimeStats(
        val avg: Double,
        val breaks: List<Double>,
        val hist: List<Int>,
        val median: Double,
        val num_values: Int,
        val sum: Double,
        ){
        /**
         * The output labels the values EngagedTime, not EngagedTimeStats.
         */
        override fun toString(): String {
                return "EngagedTime(avg=$avg, breaks=$breaks, hist=$hist, median=$median, num_values=$num_values, sum=$sum)"
        }
}
