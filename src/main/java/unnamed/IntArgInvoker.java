/*
 * Adapts a one-argument Kotlin callback into a no-argument invoker by fixing its integer argument
 * at construction. invoke passes the boxed value and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IntArgInvoker implements ValueSupplier2 {
    public final Function1 callback;
    public final int value;

    public IntArgInvoker(Function1 callback, int value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        Integer boxedValue = value;
        callback.invoke(boxedValue);
        return Unit.INSTANCE;
    }
}
