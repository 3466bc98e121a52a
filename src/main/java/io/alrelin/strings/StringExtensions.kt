/*
 * Parses comma-separated key=value text into a map and counts its distinct keys.
 */
package io.alrelin.strings

object StringExtensions {
    fun String.toMap(): Map<String, String> =
        split(",")
            .filter { it.length > 0 }
            .map {
                val parts = it.split("=")
                // A part with no '=' maps to an empty value, and text after a second '=' is
                // dropped, so "a=b=c" gives a to b.
                parts[0].trim() to (parts.getOrNull(1)?.trim() ?: "")
            }
            .toMap()
    fun String.toMapCount(): Int = toMap().size
}
