package unnamed;

import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

/**
 * Only acts on a non-editable text view, meaning input type 0.
 */
public final class TouchExplorationListener2 implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final PopupStateRunner owner;

    public TouchExplorationListener2(PopupStateRunner popupStateRunner) {
        this.owner = popupStateRunner;
    }

    @Override // android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener
    public final void onTouchExplorationStateChanged(boolean enabled) {
        PopupStateRunner owner = this.owner;
        TextView textView = owner.autoCompleteView;
        if (textView != null) {
            if (textView.getInputType() != 0) {
                return;
            }
            // Value 2 hides the icon from accessibility while touch exploration is on. Value 1
            // exposes it otherwise.
            owner.d.setImportantForAccessibility(enabled ? 2 : 1);
        }
    }
}
