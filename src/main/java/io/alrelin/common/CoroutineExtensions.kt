package io.alrelin.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.sync.Semaphore

/**
 * Map each element from the flow in parallel but still respecting collection order
 */
fun <T, R> Flow<T>.concurrentMap(
    scope: CoroutineScope,
    concurrencyLevel: Int = 1000,
    transform: suspend (value: T) -> R,
): Flow<R> =
    map { value ->
        scope.async { transform(value) }
    }.buffer(concurrencyLevel)
        .map { deferred -> deferred.await() }

/**
 * Eagerly collect a stream while applying an action on each element
 * on multiple coroutines.
 * It still respect the concurrency level.
 */
suspend fun <T, R> Flow<T>.parCollectUnordered(
    scope: CoroutineScope,
    concurrencyLevel: Int = 1000,
    transform: suspend (value: T) -> R,
): List<R> {
    val permits = Semaphore(concurrencyLevel)
    return map { value ->
        permits.acquire()
        scope.async { transform(value) }.also { it.invokeOnCompletion { permits.release() } }
    }.buffer(concurrencyLevel)
        .toList()
        .awaitAll()
}
