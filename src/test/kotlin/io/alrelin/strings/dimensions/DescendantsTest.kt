/*
 * Checks that DescendantsMonoid folds single-branch trees into one. Equal keys and values merge
 * recursively, their leaves are concatenated in order, and an empty or item-less operand changes
 * nothing.
 */
package io.alrelin.strings.dimensions

import io.alrelin.strings.Key
import io.alrelin.strings.RegexWithGroups
import io.alrelin.strings.Value
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DescendantsTest {

    private fun <K, V, T> combine(vararg items: Descendants<K, V, T>) =
        DescendantsMonoid<K, V, T>().combineAll(items.toList())

    @Test
    fun `results of findCapturingGroups fold into one tree`() {
        // other does not match, so it lands in the top-level leaf list. web-1 and web-3 share
        // app=web and keep their input order there.
        val names = listOf("web-1", "api-2", "web-3", "other")
        val groups = RegexWithGroups.findCapturingGroups(names, listOf(Regex("(?<app>[a-z]+)-(?<dc>\\d)"))) { it }
        // Only the app group forms a dimension in the expected tree; the dc values do not appear
        // in it.
        val expected = Descendants(
            Dimensions(mapOf(Key("app") to DimensionValues(mapOf(
                Value("web") to Descendants.leaf<Key, Value, String>("web-1", "web-3"),
                Value("api") to Descendants.leaf("api-2"),
            )))),
            listOf(Leaf("other"))
        )
        assertEquals(expected, combine(*groups.map { Descendants.fromGroup(it) }.toTypedArray()))
    }

    @Test
    fun `nested dimensions merge recursively and empty changes nothing`() {
        val first = Descendants.of("app", "web", Descendants.simple("dc", "1", "web-1"))
        val second = Descendants.of("app", "web", Descendants.simple("dc", "2", "web-2"))
        // The two app=web branches merge, and their dc dimensions merge into one dimension that
        // holds both 1 and 2, each leading to its own leaf.
        val expected = Descendants.of("app", "web", Descendants(
            Dimensions(mapOf("dc" to DimensionValues(mapOf("1" to Descendants.leaf("web-1"), "2" to Descendants.leaf("web-2"))))),
            listOf()
        ))
        assertEquals(expected, combine(first, second))
        // empty on the left, and a leaf with no items on the right, both leave first unchanged.
        assertEquals(first, combine(DescendantsMonoid<String, String, String>().empty(), first))
        assertEquals(first, combine(first, Descendants.leaf()))
    }
}
