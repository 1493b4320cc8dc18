/*
 * Lazy value using double-checked locking: the first getValue call runs the supplier while holding
 * this object's monitor and stores the result in a volatile field. Later calls read that field
 * without locking.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazyHolder implements LazyValue, Serializable {
    public volatile Object _value;
    public ValueSupplier2 initializer;
    public final Object lock;

    public SynchronizedLazyHolder(ValueSupplier2 valueInitializer) {
        valueInitializer.getClass();
        this.initializer = valueInitializer;
        this._value = UninitializedMarker.INSTANCE;
        this.lock = this;
    }

    @Override // unnamed.LazyValue
    public final Object getValue() {
        Object t;
        Object t2 = this._value;
        UninitializedMarker uninitializedMarker = UninitializedMarker.INSTANCE;
        // Fast path: once initialized, the volatile read returns the value without taking the
        // lock.
        if (t2 != uninitializedMarker) {
            return t2;
        }
        synchronized (this.lock) {
            t = this._value;
            // Re-checked under the lock, because another thread may have initialized the value
            // while this one waited.
            if (t == uninitializedMarker) {
                ValueSupplier2 valueInitializer = this.initializer;
                valueInitializer.getClass();
                t = valueInitializer.invoke();
                this._value = t;
                // The supplier is dropped after its single run, so it can be collected and is
                // never invoked again.
                this.initializer = null;
            }
        }
        return t;
    }

    @Override
    public final String toString() {
        // Reads the field directly so that printing never triggers initialization.
        return this._value != UninitializedMarker.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
