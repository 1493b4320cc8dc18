/*
 * Performs the SuspendHelper operations for AbstractFutureBase using the future's own monitor.
 * Each compare-and-set locks the future, then compares its listeners, value or waiters field with
 * the expected object. It writes the new object only on a match. Waiter link and thread writes are
 * plain assignments without the lock.
 */
package unnamed;

public final class AtomicReferenceHelper extends SuspendHelper {
    @Override
    public final void setNodeNext(Waiter waiter, Waiter waiter2) {
        waiter.next = waiter2;
    }

    @Override
    public final void setNodeThread(Waiter waiter, Thread thread) {
        waiter.thread = thread;
    }

    @Override
    public final boolean compareAndSetFirst(AbstractFutureBase abstractFutureBase, AtomicNode atomicNode, AtomicNode atomicNode2) {
        // Comparison is by identity, not equals; when another thread already replaced the field,
        // this returns false and leaves it unchanged.
        synchronized (abstractFutureBase) {
            if (abstractFutureBase.listeners != atomicNode) {
                return false;
            }
            abstractFutureBase.listeners = atomicNode2;
            return true;
        }
    }

    @Override
    public final boolean compareAndSetValue(AbstractFutureBase abstractFutureBase, Object obj, Object obj2) {
        synchronized (abstractFutureBase) {
            if (abstractFutureBase.value != obj) {
                return false;
            }
            abstractFutureBase.value = obj2;
            return true;
        }
    }

    @Override
    public final boolean compareAndSetWaiter(AbstractFutureBase abstractFutureBase, Waiter waiter, Waiter waiter2) {
        synchronized (abstractFutureBase) {
            if (abstractFutureBase.waiters != waiter) {
                return false;
            }
            abstractFutureBase.waiters = waiter2;
            return true;
        }
    }
}
