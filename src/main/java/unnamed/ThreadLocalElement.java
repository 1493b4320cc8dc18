package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * Context element that puts value into threadLocal; its key is built from the ThreadLocal itself.
 */
public final class ThreadLocalElement implements ContextElement {

    public final ThreadLocal threadLocal;
    public final Object value;
    public final ThreadLocalKey key;

    public ThreadLocalElement(Object value, ThreadLocal threadLocal) {
        this.value = value;
        this.threadLocal = threadLocal;
        this.key = new ThreadLocalKey(threadLocal);
    }

    @Override
    public final TreeNodeBuilder plus(TreeNodeBuilder context) {
        return DatabaseQueries.combine(this, context);
    }

    @Override
    public final TreeNodeBuilder minusKey(ContextKey key) {
        return this.key.equals(key) ? EmptyContext.INSTANCE : this;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        if (this.key.equals(key)) {
            return this;
        }
        return null;
    }

    @Override
    public final Object fold(Function2 operation, Object initial) {
        return operation.invoke(initial, this);
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    public final void set(Object oldValue) {
        this.threadLocal.set(oldValue);
    }

    /**
     * Installs value and returns the previous one; pass that to set afterwards to restore it.
     */
    public final Object swap() {
        ThreadLocal threadLocal = this.threadLocal;
        Object obj = threadLocal.get();
        threadLocal.set(this.value);
        return obj;
    }

    public final String toString() {
        return "ThreadLocal(value=" + this.value + ", threadLocal = " + this.threadLocal + ')';
    }
}
