package unnamed;

import java.util.HashMap;

/** Registered parts that a {@link WidgetUpdateReceiver4} broadcast updates, under LOCK. */
public abstract class WidgetRegistry {
    public static final Object LOCK = new Object();
    public static final HashMap REGISTRY = new HashMap();

    public abstract void update();
}
