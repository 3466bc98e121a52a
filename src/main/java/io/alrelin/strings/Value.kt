/*
 * Wraps a string as its own type, kept unboxed where Kotlin can.
 */
package io.alrelin.strings

@JvmInline
value class Value(val s: String)
