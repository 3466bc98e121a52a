package io.alrelin.strings.dimensions

import arrow.typeclasses.Monoid

/**
 * Merges dimensions key by key and value by value; a value present in both gets its two
 * Descendants combined by the given monoid. Entries of the first operand come first.
 */
class DimensionsMonoid<K, V, T>(
    private val descendantsMonoid: Monoid<Descendants<K, V, T>>
) : Monoid<Dimensions<K, V, T>> {

    /**
     * An empty map is the identity, so merging with it returns the other side's entries unchanged.
     */
    override fun empty(): Dimensions<K, V, T> {
        return Dimensions(mapOf())
    }

    override fun Dimensions<K, V, T>.combine(b: Dimensions<K, V, T>): Dimensions<K, V, T> {
        return Dimensions(
            merge(this.dimensions, b.dimensions) { x, y ->
                DimensionValues(
                    merge(x.values, y.values) { d, e -> with(descendantsMonoid) { d.combine(e) } }
                )
            }
        )
    }

    /**
     * A key of b that is also in a gets combine(a's value, b's value), with a on the left; keys
     * only in a keep their place first.
     */
    private fun <A, B> merge(a: Map<A, B>, b: Map<A, B>, combine: (B, B) -> B): Map<A, B> =
        a + b.mapValues { (key, value) -> if (key in a) combine(a.getValue(key), value) else value }

}
