/*
 * Common view of an item's captures: look one up by name, or get them all as a map.
 */
package io.alrelin.strings

sealed interface RootCapturingGroup<T> {

    fun find(key: Key): Value?

    fun flatten(): Map<Key, Value>
}
