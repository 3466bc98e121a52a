/*
 * Holds an item whose match captured no named group, so lookup and flatten find nothing.
 */
package io.alrelin.strings

internal data class EmptyCapturingGroup<T>(
    val item: T,
    val value: Value
) : RootCapturingGroup<T> {

    override fun find(key: Key): Value? = null

    override fun flatten(): Map<Key, Value> = emptyMap()

}
