/*
 * Checks rateLimitedParTraverse with perSecond = 2: the results keep input order, the third of
 * three calls cannot start until about a second after the first, and a rate of zero is rejected.
 */
package io.alrelin.common.utils

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.concurrent.ConcurrentHashMap

class RateLimiterTest {

    @Test
    fun `keeps input order and starts at most perSecond calls a second`() = runBlocking {
        val starts = ConcurrentHashMap<Int, Long>()
        val result = listOf(1, 2, 3).rateLimitedParTraverse(2) {
            starts[it] = System.nanoTime()
            it * 10
        }
        assertEquals(listOf(10, 20, 30), result)
        val first = starts.values.min()
        // Two permits let calls 1 and 2 start together, so call 3 must wait for the next second.
        // The 950 ms bound leaves 50 ms below a full second.
        val third = starts.values.max()
        // f is dispatched after its permit is taken, so a call may start a few ms late
        assertTrue(third - first >= 950_000_000L, "third call started ${(third - first) / 1_000_000} ms after the first")
    }

    @Test
    fun `perSecond 0 throws`() {
        assertThrows<IllegalArgumentException> {
            // runBlocking rethrows what the traversal throws, so assertThrows sees the
            // IllegalArgumentException outside the coroutine.
            runBlocking { listOf(1).rateLimitedParTraverse(0) { it } }
        }
    }
}
