package unnamed;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/** Makes the containers of {@link SlotTable2}'s pools: kind 2 an identity map, kind 3 a list. */
public final class ArrayFactory implements java.util.function.Supplier {
    public final int kind;

    public ArrayFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 2:
                return new IdentityHashMap();
            case 3:
                return new ArrayList();
            default:
                throw new IllegalArgumentException("No container of kind " + kind);
        }
    }
}
