/*
 * Live view over a MapBuilder's values: size, lookup, iteration, clearing and removal all go
 * straight to the backing map. Adding is refused, since a value cannot enter a map without a key.
 */
package app.collections

internal class ValuesCollection<V>(val backing: MapBuilder<*, V>) : AbstractMutableCollection<V>() {
    override fun addAll(elements: Collection<V>): Boolean {
        throw UnsupportedOperationException()
    }

    /**
     * The mutability check runs before super, so it applies even when the inherited bulk removal
     * finds nothing to remove.
     */
    override fun removeAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    override fun add(element: V): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: V): Boolean = backing.containsValue(element)

    override val size: Int get() = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator(): MutableIterator<V> = backing.valuesIterator()

    override fun remove(element: V): Boolean {
        return backing.removeValue(element)
    }
}
