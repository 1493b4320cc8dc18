package unnamed

/**
 * Receives the values of a flow one at a time; emit may suspend.
 */
interface FlowCollector2 {
    suspend fun emit(value: Any?)
}
