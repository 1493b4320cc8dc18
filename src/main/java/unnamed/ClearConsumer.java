/*
 * Wraps a clear() call as a Consumer. kind 0 treats the value as a Map and any other kind as a
 * List, so passing the wrong collection type throws ClassCastException.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class ClearConsumer implements Consumer {
    public final int kind;

    public ClearConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                ((Map) value).clear();
                return;
            default:
                ((List) value).clear();
                return;
        }
    }
}
