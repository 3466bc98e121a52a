/*
 * Checks two flow helpers against real delays: concurrentMap must emit results in input order, and
 * parCollectUnordered must return every result while running no more than the given number of
 * transforms at once.
 */
package io.alrelin.common

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CoroutineExtensionsTest {

    @Test
    fun `concurrentMap keeps input order when earlier items take longer`() = runBlocking {
        // Item 1 waits 300 ms and item 3 only 100 ms, so they finish in the order 3, 2, 1. The
        // expected 10, 20, 30 therefore shows that input order is restored.
        val result = (1..3).asFlow().concurrentMap(this) { delay((4 - it) * 100L); it * 10 }.toList()
        assertEquals(listOf(10, 20, 30), result)
    }

    @Test
    fun `parCollectUnordered collects every transformed item within the concurrency level`() = runBlocking {
        var running = 0
        var peak = 0
        val result = (1..4).asFlow().parCollectUnordered(this, concurrencyLevel = 2) {
            peak = maxOf(peak, ++running)
            delay((5 - it) * 50L)
            running--
            it * 2
        }
        assertEquals(setOf(2, 4, 6, 8), result.toSet())
        assertEquals(4, result.size)
        // Peak reaches 2 only if two transforms overlapped, and it stays at 2 only if a third
        // never started before one of them ended.
        assertEquals(2, peak)
    }
}
