/*
 * Reacts to touch-exploration changes by setting the accessibility importance of the owner's d
 * view. It acts only when the owner has an auto-complete text view whose input type is 0. When
 * exploration is enabled, the view is excluded from accessibility; when disabled, it is included.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

public final class TouchExplorationListener2 implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final PopupStateRunner owner;

    public TouchExplorationListener2(PopupStateRunner popupStateRunner) {
        this.owner = popupStateRunner;
    }

    @Override // android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener
    public final void onTouchExplorationStateChanged(boolean enabled) {
        PopupStateRunner owner = this.owner;
        TextView textView = owner.autoCompleteView;
        // Without a text view nothing changes, and a non-zero input type returns early.
        if (textView != null) {
            if (textView.getInputType() != 0) {
                return;
            }
            // The icon is hidden from accessibility while touch exploration is on and exposed
            // otherwise.
            owner.d.setImportantForAccessibility(enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}
