package io.alrelin.example

import io.alrelin.strings.Key
import io.alrelin.strings.RegexWithGroups
import io.alrelin.strings.TaggedEntity
import io.alrelin.strings.Value
import io.alrelin.strings.dimensions.Descendants
import io.alrelin.strings.dimensions.DescendantsMonoid

/**
 * Tags each name with the regex's named groups, then prints the tree of dimensions they make.
 * Arguments: a regex with named groups, then the names.
 */
fun main(args: Array<String>) {
    // args[0] is the regex, and every later argument is a name.
    val names = args.drop(1)
    // One group comes back per name, in order, so the zip below pairs each name with its own
    // match.
    val groups = RegexWithGroups.findCapturingGroups(names, listOf(Regex(args[0]))) { it }

    // The first key of a match is the regex's first group name
    val shortNameGroup = groups.firstNotNullOfOrNull { it.flatten().keys.firstOrNull() }?.s ?: ""
    val byName = names.zip(groups).toMap()
    names.forEach { name ->
        println(TaggedEntity.fromMatches(name, byName, shortNameGroup) { it })
    }

    // Folding every group's Descendants gives one tree; unmatched names end up as top-level
    // leaves.
    val tree = DescendantsMonoid<Key, Value, String>().combineAll(groups.map { Descendants.fromGroup(it) })
    println(tree)
}
