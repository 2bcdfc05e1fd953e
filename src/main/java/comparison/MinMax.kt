/*
 * Returns the larger or smaller of two, three or any number of values, for Comparable types and
 * for each primitive numeric type. @JvmStatic exposes each function as a static method to Java
 * callers, and the multi-value forms build on the two-value comparison.
 */
package comparison

open class MinMax: OrderingBase() {

    companion object {

        @JvmStatic
        fun <T : Comparable<T>> maxOf(a: T, b: T): T {
            return if(a < b)  b else a
        }

        @JvmStatic
        fun <T : Comparable<T>> minOf(a: T, b: T): T {
            return if(a > b)  b else a
        }

        @JvmStatic
        fun <T : Comparable<T>> maxOf(a: T, b: T, c: T): T {
            return maxOf(a, maxOf(b, c))
        }

        @JvmStatic
        fun <T : Comparable<T>> minOf(a: T, b: T, c: T): T {
            return minOf(a, minOf(b, c))
        }

        @JvmStatic
        fun <T : Comparable<T>> maxOf(a: T, vararg other: T): T {
            var max = a
            for (e in other) max = maxOf(max, e)
            return max
        }

        @JvmStatic
        fun <T : Comparable<T>> minOf(a: T, vararg other: T): T {
            var min = a
            for (e in other) min = minOf(min, e)
            return min
        }

        @JvmStatic
        fun maxOf(a: Byte, vararg other: Byte): Byte {
            var max = a
            for (b in other) max = kotlin.math.max(max.toInt(), b.toInt()).toByte()
            return max
        }

        @JvmStatic
        fun minOf(a: Byte, vararg other: Byte): Byte {
            var min = a
            for (b in other) min = kotlin.math.min(min.toInt(), b.toInt()).toByte()
            return min
        }

        @JvmStatic
        fun maxOf(a: Short, vararg other: Short): Short {
            var max = a
            for (b in other) max = kotlin.math.max(max.toInt(), b.toInt()).toShort()
            return max
        }

        @JvmStatic
        fun minOf(a: Short, vararg other: Short): Short {
            var min = a
            for (b in other) min = kotlin.math.min(min.toInt(), b.toInt()).toShort()
            return min
        }

        @JvmStatic
        fun maxOf(a: Int, vararg other: Int): Int {
            var max = a
            for (b in other) max = kotlin.math.max(max, b)
            return max
        }

        @JvmStatic
        fun minOf(a: Int, vararg other: Int): Int {
            var min = a
            for (b in other) min = kotlin.math.min(min, b)
            return min
        }

        @JvmStatic
        fun maxOf(a: Long, vararg other: Long): Long {
            var max = a
            for (b in other) max = kotlin.math.max(max, b)
            return max
        }

        @JvmStatic
        fun minOf(a: Long, vararg other: Long): Long {
            var min = a
            for (b in other) min = kotlin.math.min(min, b)
            return min
        }

        @JvmStatic
        fun maxOf(a: Float, vararg other: Float): Float {
            var max = a
            for (b in other) max = kotlin.math.max(max, b)
            return max
        }

        @JvmStatic
        fun minOf(a: Float, vararg other: Float): Float {
            var min = a
            for (b in other) min = kotlin.math.min(min, b)
            return min
        }

        @JvmStatic
        fun maxOf(a: Double, vararg other: Double): Double {
            var max = a
            for (b in other) max = kotlin.math.max(max, b)
            return max
        }

        @JvmStatic
        fun minOf(a: Double, vararg other: Double): Double {
            var min = a
            for (b in other) min = kotlin.math.min(min, b)
            return min
        }
    }
}
