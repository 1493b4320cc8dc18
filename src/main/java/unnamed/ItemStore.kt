package unnamed

import com.onesignal.core.internal.operations.ExecutionResult
import com.onesignal.core.internal.operations.IOperationExecutor
import com.onesignal.core.internal.operations.Operation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The push SDK's operation repository as the app's build of it names it (OneSignal's
 * OperationRepo): the queue of operations (entries) waiting to be sent, kept in items (the
 * operation store) so that they survive a restart, and worked through by the executors that
 * handle each operation's name. source is the bucket that new entries go into, updates completes
 * once the stored operations are queued again, and sync is the loop that sends the queue.
 */
class ItemStore(executors: List<IOperationExecutor>, @JvmField val items: OperationItems) {
    private val executorsByName: Map<String, IOperationExecutor> =
        executors.flatMap { executor -> executor.operations.map { it to executor } }.toMap()
    private val queue = mutableListOf<Entry>()

    /** Wakes the loop; true asks for the queue to be sent at once, without waiting for more. */
    private val wake = Channel<Boolean>(Channel.UNLIMITED)

    @JvmField
    var source = 0

    @JvmField
    val updates = CompletableDeferred<Unit>()

    /** A queued operation; waiter, if any, learns whether it was sent. */
    class Entry(
        @JvmField val operation: Operation,
        @JvmField val waiter: CompletableDeferred<Boolean>?,
        @JvmField val bucket: Int,
        @JvmField var retries: Int,
    ) {
        /** The constructor with defaults: bit 2 of mask leaves waiter null, bit 8 retries 0. */
        constructor(operation: Operation, waiter: CompletableDeferred<Boolean>?, bucket: Int, retries: Int, mask: Int, marker: Any?) :
            this(operation, if (mask and 2 != 0) null else waiter, bucket, if (mask and 8 != 0) 0 else retries)
    }

    /**
     * Queues item at index (the end when past it), unless an operation with its id is queued
     * already; addToStore keeps it in the operation store too. flush asks for it to be sent at once.
     */
    fun add(item: Entry, flush: Boolean, addToStore: Boolean, index: Int) {
        synchronized(queue) {
            if (queue.any { it.operation.id == item.operation.id }) return
            queue.add(index.coerceIn(0, queue.size), item)
            if (addToStore) items.add(item.operation)
        }
        wake.trySend(flush)
    }

    private fun remove(entry: Entry) {
        synchronized(queue) { queue.remove(entry) }
        items.remove(entry.operation.id)
    }

    /**
     * Sends the queue, entry by entry, each through the executor of its operation's name. A sent
     * entry leaves the queue and the store, and the ids it was given are passed on to the entries
     * still queued; one to retry stays and is tried again after a pause; one that failed for good
     * leaves. Returns when the repository asks to pause.
     */
    private suspend fun sendQueued(): Boolean {
        val pending = synchronized(queue) { queue.toList() }
        for (entry in pending) {
            val operation = entry.operation
            if (!operation.canStartExecute) continue
            val executor = executorsByName[operation.name]
            if (executor == null) {
                remove(entry)
                entry.waiter?.complete(false)
                continue
            }
            val response = executor.execute(listOf(operation))
            when (response.result) {
                ExecutionResult.SUCCESS, ExecutionResult.SUCCESS_STARTING_ONLY -> {
                    remove(entry)
                    entry.waiter?.complete(true)
                    val translations = response.idTranslations
                    if (translations != null) {
                        synchronized(queue) { queue.forEach { it.operation.translateIds(translations) } }
                    }
                    response.operations?.forEachIndexed { i, follow -> add(Entry(follow, null, source, 0), false, true, i) }
                }
                ExecutionResult.FAIL_RETRY -> {
                    entry.retries++
                    delay(1000L * (response.retryAfterSeconds ?: entry.retries.coerceAtMost(60)))
                    return true
                }
                ExecutionResult.FAIL_PAUSE_OPREPO -> return false
                else -> {
                    remove(entry)
                    entry.waiter?.complete(false)
                }
            }
        }
        return true
    }

    companion object {
        /** How long queued operations wait for more before they are sent together. */
        private const val BATCH_MILLIS = 5_000L

        /** The loop that sends the queue of store whenever it grows, until it is asked to pause. */
        @JvmStatic
        suspend fun sync(store: ItemStore) {
            var goOn = true
            while (goOn) {
                // Without a flush, the loop waits a while for more operations (or a flush) first.
                if (!store.wake.receive()) {
                    withTimeoutOrNull(BATCH_MILLIS) {
                        while (!store.wake.receive()) continue
                    }
                }
                goOn = store.sendQueued()
                if (goOn && synchronized(store.queue) { store.queue.isNotEmpty() }) store.wake.trySend(false)
            }
        }
    }
}
