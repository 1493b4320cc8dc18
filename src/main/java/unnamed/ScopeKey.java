package unnamed;

import io.opentelemetry.context.Context;
import io.opentelemetry.context.ContextKey;

import java.util.Arrays;

/**
 * An immutable context whose slots hold key/value pairs (OpenTelemetry's ArrayBasedContext); with
 * copies the slots instead of changing them. A context of another kind that was current is kept
 * as the value of the PARENT pair, and a key the slots lack is looked up there.
 */
public final class ScopeKey implements Context {
    private static final ContextElementKey PARENT = new ContextElementKey("parent");

    public final Object[] slots;

    public ScopeKey(Object[] slots) {
        this.slots = slots;
    }

    /** The current context, as a ScopeKey. */
    public static ScopeKey current() {
        Context context = Context.current();
        if (context instanceof ScopeKey) {
            return (ScopeKey) context;
        }
        return new ScopeKey(new Object[] {PARENT, context});
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V get(ContextKey<V> key) {
        Context parent = null;
        for (int i = 0; i < this.slots.length; i += 2) {
            if (this.slots[i] == key) {
                return (V) this.slots[i + 1];
            }
            if (this.slots[i] == PARENT) {
                parent = (Context) this.slots[i + 1];
            }
        }
        return parent == null ? null : parent.get(key);
    }

    @Override
    public <V> Context with(ContextKey<V> key, V value) {
        for (int i = 0; i < this.slots.length; i += 2) {
            if (this.slots[i] == key) {
                if (this.slots[i + 1] == value) {
                    return this;
                }
                Object[] copied = this.slots.clone();
                copied[i + 1] = value;
                return new ScopeKey(copied);
            }
        }
        Object[] grown = Arrays.copyOf(this.slots, this.slots.length + 2);
        grown[grown.length - 2] = key;
        grown[grown.length - 1] = value;
        return new ScopeKey(grown);
    }
}
