package unnamed;

import java.util.AbstractList;

/**
 * A read-only list over an array (Kotlin's ArrayAsCollection): values as they are; isVarargs
 * tells that the array was made for a varargs call and may be handed on without a copy.
 */
public final class ArrayViewList extends AbstractList {
    public final Object[] values;
    public final boolean isVarargs;

    public ArrayViewList(Object[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public int size() {
        return values.length;
    }
}
