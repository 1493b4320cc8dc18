package unnamed;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * AccessibilityDelegateCompat under the name R8 gave it: k is the platform's default delegate,
 * d fills in the node info of the host (onInitializeAccessibilityNodeInfo), by default as the
 * platform does.
 */
public class AccessibilityDelegateCompatBase extends AccessibilityDelegateCompat {
    public final View.AccessibilityDelegate k = new View.AccessibilityDelegate();

    public void d(View host, AccessibilityNodeInfoCompatLite info) {
        k.onInitializeAccessibilityNodeInfo(host, info.a);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        d(host, new AccessibilityNodeInfoCompatLite(info.unwrap()));
    }
}
