/*
 * Reports whether an accessibility node, or one of its ancestors, has a view id resource name
 * containing stacked_widget. It climbs parents from an obtained copy, so the caller's node is not
 * recycled by this check. Every node it visits is recycled on each exit path, including when an
 * exception is thrown.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.util.function.BooleanSupplier;

public final class StackedWidgetNodeCheck implements BooleanSupplier {
    public final AccessibilityNodeInfo node;

    public StackedWidgetNodeCheck(AccessibilityNodeInfo accessibilityNodeInfo) {
        this.node = accessibilityNodeInfo;
    }

    // Walks up to 30 ancestors looking for a stacked widget container.
    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        GlassAccessibilityService glassAccessibilityService = GlassAccessibilityService.instance;
        AccessibilityNodeInfo currentNode = AccessibilityNodeInfo.obtain(this.node);
        // Counting from the copy, nodes at depths 0 to 29 are checked. A parent fetched on the
        // thirtieth hop is recycled unchecked after the loop.
        int maxHops = 0;
        while (currentNode != null && maxHops < 30) {
            try {
                String id = currentNode.getViewIdResourceName();
                // Nodes without a resource name have a null id and count as non-matching, so the
                // climb continues.
                if (id == null || !id.contains("stacked_widget")) {
                    AccessibilityNodeInfo parent = currentNode.getParent();
                    // The parent is fetched before the current node is recycled. Recycling first
                    // could invalidate the node being read.
                    currentNode.recycle();
                    maxHops++;
                    currentNode = parent;
                    continue;
                }
            } catch (Throwable th) {
                // Recycles the current node before rethrowing, so a failure mid-walk does not leak
                // it.
                currentNode.recycle();
                throw th;
            }
            currentNode.recycle();
            return true;
        }
        // The loop ends either at the root, where currentNode is null, or at the hop limit, where
        // a node is still held.
        if (currentNode != null) {
            currentNode.recycle();
        }
        return false;
    }
}
