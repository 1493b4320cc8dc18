/*
 * Coroutine context element that sets a ThreadLocal to a fixed value while a coroutine runs. swap
 * installs value and returns what was there, and set puts a saved value back. Callers must pair
 * each swap with a set of its result in that order, or the thread keeps this value. get and
 * minusKey match only on this element's own key.
 */
package unnamed;

import kotlinx.coroutines.internal.ThreadLocalKey;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.functions.Function2;

public final class ThreadLocalElement implements CoroutineContext.Element {

    public final ThreadLocal threadLocal;
    public final Object value;
    public final ThreadLocalKey key;

    public ThreadLocalElement(Object value, ThreadLocal threadLocal) {
        this.value = value;
        this.threadLocal = threadLocal;
        // The key is built from the ThreadLocal, so matching depends on how ThreadLocalKey
        // compares.
        this.key = new ThreadLocalKey(threadLocal);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        // Removing this element's key leaves an empty context, since this element holds nothing
        // else.
        return this.key.equals(key) ? EmptyCoroutineContext.INSTANCE : this;
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        if (this.key.equals(key)) {
            return this;
        }
        return null;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // As a single element, folding applies the operation exactly once.
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext.Key getKey() {
        return this.key;
    }

    /**
     * Takes the value that swap returned to restore the thread's earlier state.
     */
    public final void set(Object oldValue) {
        this.threadLocal.set(oldValue);
    }

    public final Object swap() {
        ThreadLocal threadLocal = this.threadLocal;
        Object previous = threadLocal.get();
        threadLocal.set(this.value);
        return previous;
    }

    public final String toString() {
        return "ThreadLocal(value=" + this.value + ", threadLocal = " + this.threadLocal + ')';
    }
}
