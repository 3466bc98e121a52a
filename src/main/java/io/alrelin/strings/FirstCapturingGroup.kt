/*
 * Heads an item's chain of captured name-value pairs, and lookup checks this name before the child
 * chain.
 */
package io.alrelin.strings

internal data class FirstCapturingGroup<T>(
    val item: T,
    val name: Key,
    val value: Value,
    val childCapturingGroup: ChildCapturingGroup<T>?,
) : RootCapturingGroup<T> {

    override fun find(key: Key): Value? =
        if (name == key) {
            value
        } else {
            childCapturingGroup?.find(key)
        }

    /**
     * The child map is added last, so on a repeated key the child's value wins.
     */
    override fun flatten(): Map<Key, Value> =
        mapOf(name to value) + (childCapturingGroup?.flatten() ?: emptyMap())

}
