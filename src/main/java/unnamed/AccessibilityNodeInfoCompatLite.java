package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * AccessibilityNodeInfoCompat under the name R8 gave it: a wraps the platform node; the setters
 * that kept compat logic carry R8's names (j sets the collection info, whose compat holds the
 * platform info in its value, or clears it for null; m marks the node as a heading or not).
 */
public class AccessibilityNodeInfoCompatLite {
    public final AccessibilityNodeInfo a;

    public AccessibilityNodeInfoCompatLite(AccessibilityNodeInfo info) {
        this.a = info;
    }

    public final void j(Object collectionInfo) {
        a.setCollectionInfo(collectionInfo == null ? null
                : (AccessibilityNodeInfo.CollectionInfo) ((CollectionInfoWrapper) collectionInfo).value);
    }

    public final void m(boolean heading) {
        a.setHeading(heading);
    }
}
