/*
 * Runs the block, then the optional completion callback, and logs any Exception from either at
 * error level.
 */
package unnamed

import com.onesignal.debug.LogLevel
import com.onesignal.debug.internal.logging.Logging

class SuspendWithCompletion(
    private val block: suspend () -> Unit,
    private val onCompletion: (() -> Unit)?
) {
    suspend fun run() {
        try {
            block.invoke()
        } catch (e: Exception) {
            Logging.log(LogLevel.ERROR, "Exception in suspendifyWithCompletion", e)
            // Returning here means onCompletion runs only when the block finished without
            // throwing.
            return
        }
        try {
            onCompletion?.invoke()
        } catch (e: Exception) {
            Logging.log(LogLevel.ERROR, "Exception in suspendifyWithCompletion", e)
        }
    }
}
