package unnamed

/**
 * Receives the values of a flow one at a time (a flow collector); accept may suspend.
 */
interface ResultHolder {
    suspend fun accept(value: Any?)
}
