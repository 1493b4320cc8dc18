package unnamed

/**
 * Suspends until the source call finishes; exceptions propagate to the caller.
 */
class SuspendingCallContinuation(private val source: CallSource) {
    /** The form a launcher builds it in; the completion is not kept (run is given its own). */
    constructor(source: CallSource, completion: kotlin.coroutines.Continuation<*>?) : this(source)

    suspend fun run() {
        source.call()
    }
}
