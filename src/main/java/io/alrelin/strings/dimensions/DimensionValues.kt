/*
 * Maps each value of one dimension to the subtree below it. The leaf factory builds a one-entry
 * map that ends in a single leaf item.
 */
package io.alrelin.strings.dimensions

data class DimensionValues<K, V, T>(
    val values: Map<V, Descendants<K, V, T>>
) {

    companion object {
        fun <K, V, T> leaf(value: V, item: T) : DimensionValues<K, V, T> {
            return DimensionValues(mapOf(value to Descendants.leaf(item)))
        }
    }

}
