/*
 * Plain name-value pair that gets equality and copying from being a data class.
 */
package io.alrelin.strings

data class Tag(val name: String, val value: String)
