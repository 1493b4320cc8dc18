/*
 * A pool whose acquire and release run the base pool's logic while holding one private lock, so
 * calls from different threads do not interleave.
 */
package unnamed;

public final class SynchronizedPool extends SimplePool {
    public final Object lock = new Object();

    public SynchronizedPool(int i) {
        super(i);
    }

    @Override // unnamed.SimplePool
    public final Object acquire() {
        Object acquire;
        synchronized (this.lock) {
            acquire = super.acquire();
        }
        return acquire;
    }

    @Override // unnamed.SimplePool
    public final boolean release(Object obj) {
        // getClass throws NullPointerException on a null object before the lock is taken.
        obj.getClass();
        synchronized (this.lock) {
            if (super.release(obj)) {
                return true;
            }
            return false;
        }
    }
}
