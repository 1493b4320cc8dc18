package unnamed

/**
 * Suspends until the source call finishes; exceptions propagate to the caller.
 */
class SuspendingCallContinuation(private val source: CallSource) {
    suspend fun run() {
        source.call()
    }
}
