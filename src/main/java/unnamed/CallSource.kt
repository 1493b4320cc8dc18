package unnamed

/**
 * A call that suspends until it finishes.
 */
interface CallSource {
    suspend fun call()
}
