package unnamed;

import java.util.Arrays;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * A formatting function chosen by kind. Kind 1 prints one entry of a DataMap as "key : value",
 * an array value with its elements.
 */
public final class ValueFormatter implements Function1<Object, Object> {
    public final int kind;

    public ValueFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object item) {
        switch (kind) {
            case 1: {
                Map.Entry entry = (Map.Entry) item;
                Object value = entry.getValue();
                return entry.getKey() + " : " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
            default:
                throw new IllegalStateException("ValueFormatter kind " + kind);
        }
    }
}
