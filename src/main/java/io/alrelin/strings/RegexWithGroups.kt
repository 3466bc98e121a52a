package io.alrelin.strings

import arrow.core.NonEmptyList
import java.util.LinkedList
import java.util.regex.Pattern

object RegexWithGroups {

    /**
     * Collects group names from every pattern, deduplicated and sorted alphabetically.
     */
    fun groupNames(regexes: List<Regex>): Set<String> =
        regexes.flatMap { r ->
            r.pattern.getNamedGroupCandidates()
        }.distinct().sorted().toSet()

    fun <T> countMatches(
        regex: Regex,
        strings: List<T>,
        op: (T) -> String
    ): Int {
        return strings.count { regex.find(op(it)) != null }
     }


    fun <T> findCapturingGroups(
        data: List<T>,
        regexes: List<Regex>,
        op: (T) -> String
    ): List<RootCapturingGroup<T>> {
        // Regexes with no named group are dropped here, so they never match anything below.
        val regexWithGroupNames: List<Pair<Regex, NonEmptyList<String>>> = regexes.mapNotNull {
                reg ->
            NonEmptyList.fromList(reg.pattern.getNamedGroupCandidates()).orNull()?.let { reg to it }
        }

        // The first regex that matches decides the groups of an item
        return data.map {
            regexWithGroupNames.fold(null as RootCapturingGroup<T>?) { acc, item ->
                when {
                    // Once an earlier regex has produced a group, later regexes are skipped.
                    acc != null -> acc
                    else -> {
                        val (regex, groupNames) = item
                        val maybeMatch = regex.find(op(it))
                        when {
                            maybeMatch == null -> null
                            else -> {
                                // Index 0 is the whole match, so only the capturing groups remain.
                                val groups = maybeMatch.groups.drop(1)
                                val groupName = groupNames.head
                                // A null first group means that group did not take part in the
                                // match.
                                when (val firstGroup = groups.first()) {
                                    null -> EmptyCapturingGroup(it, Value(op(it)))
                                    else -> {
                                        val groupValue = firstGroup.value
                                        val groupNameRest = groupNames.tail
                                        // A later group that did not take part stays as null, so
                                        // each name keeps its own value.
                                        val groupValueRest: List<String?> = groups.drop(1).map { gm -> gm?.value }
                                        FirstCapturingGroup(
                                            it, Key(groupName), Value(groupValue), buildSubGroup(groupValueRest, groupNameRest)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } ?: EmptyCapturingGroup(it, Value(op(it)))
        }
    }

    // Names of the named groups "(?<name>...)" in the order they appear in the pattern
    private fun String.getNamedGroupCandidates(): List<String> {
        val namedGroups = LinkedList<String>()

        // Unnamed groups and lookbehinds "(?<=" are not counted, so names pair with groups by
        // position only when every group is named.
        val matcher = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>").matcher(this)

        while (matcher.find())
            namedGroups.add(matcher.group(1))
        return namedGroups
    }


    /**
     * Builds the child chain; a missing name becomes "?", e.g. values [a,b] with names [x] give
     * x=a then ?=b; a null value, from a group that did not take part, gives no node.
     */
    private fun <T> buildSubGroup(rest: List<String?>, groupNames: List<String>): ChildCapturingGroup<T>? =
        when {
            rest.isEmpty() -> null
            rest.first() == null -> buildSubGroup(rest.drop(1), groupNames.drop(1))
            else -> ChildCapturingGroup(
                Key(groupNames.firstOrNull() ?: "?"),
                Value(rest.first()!!),
                buildSubGroup(rest.drop(1), groupNames.drop(1))
            )
        }


}
