/*
 * Emits one value to the host's collector, chosen by variant: RefreshRequest(19) for 0 or 1,
 * payload for 2, and otherwise CachedLambdaFactory(20). It emits nothing when the collector is
 * null.
 */
package unnamed

class SuspendRefreshCollector(
    private val variant: Int,
    private val host: RefreshHost,
    private val payload: NoOpCallback2
) {

    suspend fun invokeVariant() {
        val collector = host.collector ?: return
        when (variant) {
            0, 1 -> collector.emit(RefreshRequest(19))
            2 -> collector.emit(payload)
            else -> collector.emit(CachedLambdaFactory(20))
        }
    }
}
