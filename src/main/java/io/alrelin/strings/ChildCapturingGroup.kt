package io.alrelin.strings

/**
 * A name/value node of the chain below a FirstCapturingGroup; it is not a RootCapturingGroup.
 */
internal data class ChildCapturingGroup<T>(
    val name: Key,
    val value: Value,
    val childCapturingGroup: ChildCapturingGroup<T>?,
) {

    /**
     * Walks the chain from this node; the nearest node with the key wins, and the end of the chain
     * gives null.
     */
    fun find(key: Key): Value? =
        if (name == key) {
            value
        } else {
            childCapturingGroup?.find(key)
        }

    fun flatten(): Map<Key, Value> =
        mapOf(name to value) + (childCapturingGroup?.flatten() ?: emptyMap())

}
