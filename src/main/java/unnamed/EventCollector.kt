package unnamed

/**
 * Collects the events emitted to it one at a time; emit may suspend.
 */
interface EventCollector {
    suspend fun emit(value: Any?)
}
