package unnamed;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class ResultCache {
    /**
     * Shared by all instances; every type slot is Object.class and its single entry has an empty
     * list.
     */
    public static final xi2 EMPTY_SPEC = new xi2(Object.class, Object.class, Object.class, Collections.singletonList(new ul0(Object.class, Object.class, Object.class, Collections.emptyList(), new ww0(19), null)), null);
    public final pk cache = new pk(0);
    public final AtomicReference pending = new AtomicReference();
}
