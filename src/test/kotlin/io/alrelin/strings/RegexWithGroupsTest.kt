/*
 * Pins down how RegexWithGroups turns names into capturing-group chains: which regex wins, which
 * group names count, what a name with no usable match becomes, and how unnamed or
 * non-participating groups are keyed. The flatten helper turns a root group into plain string
 * pairs so results compare as maps.
 */
package io.alrelin.strings

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RegexWithGroupsTest {

    private fun flatten(group: RootCapturingGroup<String>) = group.flatten().map { (k, v) -> k.s to v.s }.toMap()

    @Test
    fun `groupNames are deduplicated and sorted, lookbehinds are no names, countMatches counts`() {
        val regexes = listOf(Regex("(?<env>[a-z]+)-(?<app>[a-z]+)"), Regex("(?<=x)(?<app>[a-z]+)"))
        // Both regexes declare app, but it appears once, and env sorts after it. The lookbehind
        // (?<=x) begins like a named group but yields no name.
        assertEquals(listOf("app", "env"), RegexWithGroups.groupNames(regexes).toList())
        // Two of the three strings contain a dash, so the count is 2.
        assertEquals(2, RegexWithGroups.countMatches(Regex("-"), listOf("a-b", "ab", "c-"), { it }))
    }

    @Test
    fun `the first regex that matches decides the groups`() {
        val regexes = listOf(Regex("(?<app>[a-z]+)-(?<env>[a-z]+)"), Regex("(?<name>.+)"))
        // web-prod fits the first regex. web has no dash, so the first regex fails and the
        // catch-all second regex takes it under name.
        val (both, second) = RegexWithGroups.findCapturingGroups(listOf("web-prod", "web"), regexes) { it }
        assertEquals(mapOf("app" to "web", "env" to "prod"), flatten(both))
        assertEquals(Value("prod"), both.find(Key("env")))
        assertEquals(mapOf("name" to "web"), flatten(second))
    }

    @Test
    fun `no usable match gives the empty group carrying the whole string`() {
        val unnamed = RegexWithGroups.findCapturingGroups(listOf("web"), listOf(Regex("(.+)"))) { it }
        val noMatch = RegexWithGroups.findCapturingGroups(listOf("web"), listOf(Regex("(?<d>\\d+)"))) { it }
        val firstAbsent = RegexWithGroups.findCapturingGroups(listOf("web"), listOf(Regex("(?<d>\\d+)?(?<app>web)"))) { it }
        listOf(unnamed, noMatch, firstAbsent).forEach {
            // An unnamed group, a regex that does not match, and a match whose first named group
            // did not take part all give an EmptyCapturingGroup with the string as both name and
            // value.
            assertEquals(listOf(EmptyCapturingGroup("web", Value("web"))), it)
        }
    }

    @Test
    fun `values past the names take a question mark`() {
        val (group) = RegexWithGroups.findCapturingGroups(listOf("web-1"), listOf(Regex("(?<app>[a-z]+)-(\\d)"))) { it }
        // The second group has no name, so its value 1 is stored under the key "?".
        assertEquals(mapOf("app" to "web", "?" to "1"), flatten(group))
    }

    @Test
    fun `an optional group that does not take part keeps later names on their own values`() {
        val regex = Regex("(?<app>[a-z]+)(?:-(?<env>dev|prod))?(?:-(?<dc>\\d+))?")
        val (full, noEnv) = RegexWithGroups.findCapturingGroups(listOf("web-prod-3", "web-3"), listOf(regex)) { it }
        assertEquals(mapOf("app" to "web", "env" to "prod", "dc" to "3"), flatten(full))
        // For web-3 the env group does not take part, yet dc still gets 3 instead of sliding into
        // env's place.
        assertEquals(mapOf("app" to "web", "dc" to "3"), flatten(noEnv))
    }
}
