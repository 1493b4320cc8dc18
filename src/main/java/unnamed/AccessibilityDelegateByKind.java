/*
 * Fills accessibility node info for a view according to a kind fixed at construction. Each kind
 * first passes the view and node.a to k's onInitializeAccessibilityNodeInfo, then makes one
 * kind-specific change to the node.
 */
package unnamed;

import android.view.View;

public final class AccessibilityDelegateByKind extends AccessibilityDelegateCompatBase {
    public final int kind;

    public AccessibilityDelegateByKind(int kind) {
        this.kind = kind;
    }

    @Override // unnamed.i2
    public final void d(View view, AccessibilityNodeInfoCompatLite nodeInfoCompat) {
        // Kinds 0 and 2 take identical paths. Any value other than 0, 1 or 2 falls to default,
        // which marks node.a as not visible to the user.
        switch (this.kind) {
            case 0:
                this.k.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.a);
                nodeInfoCompat.j(null);
                return;
            case 1:
                this.k.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.a);
                nodeInfoCompat.m(false);
                return;
            case 2:
                this.k.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.a);
                nodeInfoCompat.j(null);
                return;
            default:
                this.k.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.a);
                nodeInfoCompat.a.setVisibleToUser(false);
                return;
        }
    }
}
