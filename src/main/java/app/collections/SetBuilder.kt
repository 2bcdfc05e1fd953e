package app.collections

import java.io.Serializable

/**
 * Set view over the keys of a MapBuilder, whose values are never read.
 */
class SetBuilder<E> internal constructor(
    private val backing: MapBuilder<E, *>
) : AbstractMutableSet<E>(), Serializable {

    /**
     * Creates an empty set.
     */
    constructor() : this(MapBuilder<E, Any>())

    /**
     * Creates an empty set with the specified initial capacity.
     */
    constructor(initialCapacity: Int) : this(MapBuilder<E, Any>(initialCapacity))

    /**
     * Adds the specified element to the set.
     */
    override fun add(element: E): Boolean = backing.addKey(element) >= 0

    /**
     * Checked first, so a built set rejects addAll even for an empty or already-present
     * collection.
     */
    override fun addAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    /**
     * Marks the backing map as built and returns this set.
     */
    fun build(): Set<E> {
        // Returns this same instance rather than a copy.
        backing.build()
        return this
    }

    override fun clear() {
        backing.clear()
    }

    override fun iterator(): MutableIterator<E> = backing.keysIterator()

    /**
     * Reports a removal only when removeKey gives a non-negative result.
     */
    override fun remove(element: E): Boolean = backing.removeKey(element) >= 0

    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    override fun contains(element: E): Boolean = backing.containsKey(element)

    override val size: Int get() = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

}
