/*
 * Converts LocalDateTime values to whole-second epoch milliseconds, picks the later of two times,
 * and gives a value's position between two bounds.
 */
package io.alrelin.common

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * Number of milliseconds to be multiplied by a duration in second
 */
const val SECOND_TO_MILLISECOND_FACTOR: Long = 1000

/**
 * The time is read in the system default zone, and the milliseconds are always a multiple of 1000.
 */
fun LocalDateTime.utcEpochMillisFromLocaleTimeZone(): Long =
    atZone(ZoneId.systemDefault())
        .withZoneSameInstant(ZoneOffset.UTC)
        .toEpochSecond() * SECOND_TO_MILLISECOND_FACTOR

fun LocalDateTime.epochMillis() = atZone(ZoneOffset.UTC).toEpochSecond() * SECOND_TO_MILLISECOND_FACTOR

fun LocalDateTime.max(other: LocalDateTime) =
    if (this.isAfter(other)) this
    else other

fun fraction(start: Long, end: Long, current: Long): Double {
    val clampedCurrent = current.coerceIn(start, end)
    // This works out to (clamped - start) / (end - start): for start 0, end 10 and current 4 it is
    // 1 - 6/10 = 0.4.
    return 1.0 - 1.0 * (end - start - (clampedCurrent - start)) / (end - start)
}
