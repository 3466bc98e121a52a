/*
 * Merges descendant trees: the dimension maps are combined by a DimensionsMonoid built with this
 * instance, and the leaf lists are concatenated.
 */
package io.alrelin.strings.dimensions

import arrow.typeclasses.Monoid

class DescendantsMonoid<K, V, T> : Monoid<Descendants<K, V, T>> {

    private val monoid = DimensionsMonoid<K, V, T>(this)


    override fun empty() : Descendants<K, V, T> {
        return Descendants(
            Dimensions(mapOf()),
            listOf()
        )
    }

    /**
     * The receiver's leaves come before b's, so combine keeps the order of the leaves.
     */
    override fun Descendants<K, V, T>.combine(b: Descendants<K, V, T>): Descendants<K, V, T> {
        return Descendants(
            values = monoid.combineAll(listOf(this.values, b.values)),
            leaves = this.leaves + b.leaves
        )
    }


}
