/*
 * Waits for the source job to complete, then emits a NoOpCallback2 followed by a
 * CachedLambdaFactory to the collector.
 */
package unnamed

import kotlinx.coroutines.Job

class BufferedCollectContinuation(
    private val source: Job,
    private val delayMillis: Long,
    private val collector: EventCollector
) {
    suspend fun run() {
        source.join()
        val st = NoOpCallback2()
        val k = CachedLambdaFactory(20)
        collector.emit(st)
        collector.emit(k)
    }
}
