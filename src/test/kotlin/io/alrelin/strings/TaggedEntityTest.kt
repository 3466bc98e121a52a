/*
 * Builds TaggedEntity values from findCapturingGroups results for two names, one matching the
 * app-env regex and one not. It checks the short name, the tags in group order, and lookup of a
 * present and an absent tag.
 */
package io.alrelin.strings

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TaggedEntityTest {

    private val names = listOf("web-prod", "other")
    /**
     * zip pairs each name with its group, so the map key is the full name; other, which has no
     * dash, is paired with an empty group.
     */
    private val groups = names.zip(
        RegexWithGroups.findCapturingGroups(names, listOf(Regex("(?<app>[a-z]+)-(?<env>[a-z]+)"))) { it }
    ).toMap()

    @Test
    fun `an entity takes its short name and tags from the matched groups`() {
        val entity = TaggedEntity.fromMatches("web-prod", groups, "app") { it }
        assertEquals("web-prod", entity.fullName)
        assertEquals("web", entity.shortName)
        assertEquals(listOf(Tag("app", "web"), Tag("env", "prod")), entity.tags)
        assertEquals("prod", entity.tagValue("env"))
        assertNull(entity.tagValue("dc"))
    }

    @Test
    fun `an absent group, an unmatched name and a name without entry fall back to the full name`() {
        // dc is not a group of the regex, so the short name falls back to the full name.
        assertEquals("web-prod", TaggedEntity.fromMatches("web-prod", groups, "dc") { it }.shortName)
        // other matched nothing, and unknown is not a key of the map at all. Both keep the full
        // name as the short name and get no tags.
        listOf("other", "unknown").forEach { name ->
            val entity = TaggedEntity.fromMatches(name, groups, "app") { it }
            assertEquals(listOf(name, name), listOf(entity.fullName, entity.shortName))
            assertEquals(listOf<Tag>(), entity.tags)
        }
    }
}
