package unnamed;

import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility side of a compose view (Compose's AndroidComposeViewAccessibilityDelegateCompat)
 * as its change checker sees it: ownerView is the view, checkingForSemanticsChanges is set while a
 * check is queued.
 */
public final class SemanticsLayoutRunner {
    public final OwnerRef ownerView;
    public boolean checkingForSemanticsChanges;

    public SemanticsLayoutRunner(OwnerRef ownerView) {
        this.ownerView = ownerView;
    }

    /**
     * The semantics of the view may have changed since the last check: accessibility services are
     * told that the window content changed, so they read the view's nodes again.
     */
    public void checkForSemanticsChanges() {
        if (ownerView.isAttachedToWindow()) {
            ownerView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }
}
