/*
 * Maps each dimension key to its values. Both of-overloads build a one-key, one-value map; the
 * value leads either to a new leaf item or to a given subtree.
 */
package io.alrelin.strings.dimensions

data class Dimensions<K, V, T>(
    val dimensions: Map<K, DimensionValues<K, V, T>>
) {

    companion object {

        fun <K, V, T> of(key: K, value: V, item: T) : Dimensions<K, V, T> {
            return Dimensions(mapOf(key to DimensionValues.leaf(value, item)))
        }

        fun <K, V, T> of(key: K, value: V, item: Descendants<K, V, T>) : Dimensions<K, V, T> {
            return Dimensions(mapOf(key to DimensionValues(mapOf(value to item))))
        }

    }

}
