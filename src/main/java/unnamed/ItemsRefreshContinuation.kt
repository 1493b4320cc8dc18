/*
 * Reloads the store's items, re-adds each one in reverse order as a new Entry, then completes
 * updates and calls ItemStore.sync.
 */
package unnamed

import com.onesignal.core.internal.operations.Operation

class ItemsRefreshContinuation(private val owner: ItemStore) {
    suspend fun run() {
        val l = owner
        val k1 = l.items
        k1.refresh()
        for (jf in (k1.all().reversed() as List<Operation>)) {
            l.add(ItemStore.Entry(jf, null, l.source, 0, 10, null), false, false, 0)
        }
        l.updates.complete(Unit)
        ItemStore.sync(l)
    }
}
