/*
 * Gives group names their own type, kept as a bare String at runtime where possible.
 */
package io.alrelin.strings

@JvmInline
value class Key(val s: String)
