/*
 * Inverts a wrapped comparator by swapping arguments; reversed returns that wrapped comparator
 * itself.
 */
package comparison

class ReversedComparator<T>(val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return comparator.compare(o2, o1)
    }

    override fun reversed(): Comparator<T> {
        return comparator
    }
}
