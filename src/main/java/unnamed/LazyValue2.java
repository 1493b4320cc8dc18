package unnamed;

/**
 * Computes once and reuses the result for every scope. A null result is not kept, so the
 * initializer runs again. There is no locking.
 */
public final class LazyValue2
extends ValueSource {
    public Object value;
    public final ScopedFunction initializer;

    public LazyValue2(ScopedFunction initializer) {
        super();
        this.initializer = initializer;
    }

    @Override
    public final Object valueFor(ValueScope scope) {
        Object object = this.value;
        if (object != null) {
            return object;
        }
        this.value = object = this.initializer.invoke(scope);
        return object;
    }
}
