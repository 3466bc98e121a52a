package io.alrelin.strings.dimensions

/**
 * One item held directly at a level of the tree.
 */
data class Leaf<T>(val item: T)
