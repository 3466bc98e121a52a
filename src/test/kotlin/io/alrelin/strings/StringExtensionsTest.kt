/*
 * Checks toMap and toMapCount on one tag string. "env = prod" is trimmed, the empty part is
 * skipped, flag maps to "", and env=dev replaces prod, leaving three keys.
 */
package io.alrelin.strings

import io.alrelin.strings.StringExtensions.toMap
import io.alrelin.strings.StringExtensions.toMapCount
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StringExtensionsTest {

    @Test
    fun `toMap trims pairs, skips empty parts, maps a bare name to empty and keeps the later duplicate`() {
        val tags = "env = prod,,flag,env=dev, dc=3"
        assertEquals(mapOf("env" to "dev", "flag" to "", "dc" to "3"), tags.toMap())
        assertEquals(3, tags.toMapCount())
    }
}
