/*
 * Builds an entity with key/value tags from a map of capture groups looked up by full name, and
 * picks its short name from one named group when that group exists.
 */
package io.alrelin.strings

data class TaggedEntity private constructor(
    val fullName: String,
    val shortName: String,
    val tags: List<Tag>
) {

    /**
     * Returns the value of the first tag with this name, or null if none matches, so an earlier
     * tag wins over a later duplicate.
     */
    fun tagValue(name: String): String? {
        return tags.firstOrNull { it.name == name }?.value
    }

    companion object {

        fun <A> fromMatches(
            entityFullname: String, groups: Map<String, RootCapturingGroup<A>>,
            groupToUseAsName: String,
            op: (A) -> String
        ): TaggedEntity {
            // A key that is not in the map gives null, which falls to the else branch and yields
            // an entity named by the key itself, with no tags.
            val match = groups[entityFullname]
            return when(match) {
                is EmptyCapturingGroup<A> -> TaggedEntity(
                    match.value.s, match.value.s, listOf()
                )

                is FirstCapturingGroup<A> -> {
                    TaggedEntity(
                        op(match.item),
                        match.find(Key(groupToUseAsName))?.s ?: op(match.item),
                        match.flatten().map { (k, v) ->
                            Tag(k.s, v.s)
                        }
                    )
                }

                else -> {
                    TaggedEntity(
                        entityFullname, entityFullname, listOf()
                    )
                }
            }
        }

    }

}
