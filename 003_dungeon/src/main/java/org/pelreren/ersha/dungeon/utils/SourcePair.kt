package org.pelreren.ersha.dungeon.utils

infix fun <A, B> A.toPair(that: B): SourcePair<A, B> {
    return SourcePair(this, that)
}

/**
 * Shadows Kotlin's own to, so a to b in this package builds a SourcePair, not a Pair.
 */
infix fun <A, B> A.to(that: B): SourcePair<A, B> = SourcePair(this, that)

/**
 * Two values; covariant, so a SourcePair<String, String> is a SourcePair<String, Any>.
 */
data class SourcePair<out A, out B>(val first: A, val second: B)
