/*
 * Holds an accessibility CollectionInfo, or any object, and hands it back through Supplier.get.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;
import java.util.function.Supplier;

public final class CollectionInfoWrapper implements Supplier {

    public final Object value;

    /**
     * Takes selectionMode before hierarchical, then passes them to obtain in its own (rows,
     * columns, hierarchical, selectionMode) order.
     */
    public static CollectionInfoWrapper obtainCollectionInfo(int rowCount, int columnCount, int selectionMode, boolean hierarchical) {
        return new CollectionInfoWrapper(
            AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode)
        );
    }

    public CollectionInfoWrapper(Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
