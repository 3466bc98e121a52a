/*
 * Runs a suspending function on each element concurrently on the default dispatcher, with a
 * semaphore limiting how many calls may start within any second, and returns the results in input
 * order.
 */
package io.alrelin.common.utils

import arrow.fx.coroutines.parTraverse
import io.alrelin.common.SECOND_TO_MILLISECOND_FACTOR
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

suspend fun <A, B> Iterable<A>.rateLimitedParTraverse(perSecond: Int, f: suspend (A) -> B): List<B> {
    return coroutineScope {
        val s = Semaphore(perSecond)
        parTraverse(Dispatchers.Default) {
            // Each permit is held for at least one second, capping starts at perSecond per second
            s.withPermit {
                // Starting f in its own coroutine lets the delay run alongside it; a call longer
                // than the delay keeps its permit until it finishes.
                val deferred = async { f(it) }
                delay(SECOND_TO_MILLISECOND_FACTOR)
                deferred.await()
            }
        }
    }
}
