/*
 * Models a tree in which each node maps keys to values, each value leads to further descendants,
 * and the node also holds a list of leaf items. The factory methods build single-path trees that
 * can be merged later.
 */
package io.alrelin.strings.dimensions

import io.alrelin.strings.EmptyCapturingGroup
import io.alrelin.strings.FirstCapturingGroup
import io.alrelin.strings.Key
import io.alrelin.strings.RootCapturingGroup
import io.alrelin.strings.Value

data class Descendants<K, V, T>(
    val values: Dimensions<K, V, T>,
    val leaves: List<Leaf<T>>
) {

    companion object {

        fun <K, V, T> of(key: K, value: V, values: Descendants<K, V, T>) : Descendants<K, V, T> {
            return Descendants(
                Dimensions.of(key, value, values),
                listOf()
            )
        }

        /**
         * Each vararg item becomes its own leaf under an empty dimension map, so passing no items
         * gives an empty node.
         */
        fun <K, V, T> leaf(vararg value: T) : Descendants<K, V, T> {
            return Descendants(
                Dimensions(mapOf()),
                value.map{ Leaf(it) }.toList()
            )
        }

        fun <K, V, T> simple(key: K, value: V, item: T) : Descendants<K, V, T> {
            return Descendants(
                Dimensions.of(key, value, item),
                listOf()
            )
        }

        /**
         * An EmptyCapturingGroup becomes a bare leaf. A FirstCapturingGroup becomes one dimension
         * keyed by the group name, whose value leads to a leaf holding the group's item. The when
         * has no else branch, so these two cases cover every RootCapturingGroup.
         */
        fun <T> fromGroup(group: RootCapturingGroup<T>) : Descendants<Key, Value, T> {
            return when(group) {
                is EmptyCapturingGroup<T> -> {
                    leaf(group.item)
                }

                is FirstCapturingGroup<T> -> {
                    Descendants(
                        Dimensions(mapOf(group.name to DimensionValues.leaf(group.value, group.item))),
                        listOf()
                    )
                }
            }

        }
    }

}
