/*
 * Unboxes a Double to its primitive value; other types throw ClassCastException and null throws
 * NullPointerException.
 */
package unnamed;

import java.util.function.ToDoubleFunction;

public final class ToDoubleUnboxFunction implements ToDoubleFunction {

    @Override
    public final double applyAsDouble(Object value) {
        return (double) (Double) value;
    }
}
