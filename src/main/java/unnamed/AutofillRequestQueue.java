package unnamed;

import androidx.collection.MutableIntObjectMap;

/**
 * Work waiting for the bounds of semantics nodes (Compose RectManager's callbacks): requests maps a
 * semantics id to what runs once its bounds are known.
 */
public final class AutofillRequestQueue {
    public final MutableIntObjectMap requests = new MutableIntObjectMap();
}
