package unnamed;

import android.view.accessibility.AccessibilityEvent;

import kotlin.coroutines.Continuation;

/**
 * The accessibility side of a compose view (Compose's AndroidComposeViewAccessibilityDelegateCompat).
 * Runs a layout step in a suspending call that SuspendCallContinuation re-enters (runStep, its
 * bounds-updates loop). ownerView is the view; checkingForSemanticsChanges is set while a check of
 * its semantics is queued.
 */
public abstract class SemanticsLayoutRunner {
    public OwnerRef ownerView;
    public boolean checkingForSemanticsChanges;

    public abstract Object runStep(Continuation continuation);

    /**
     * The semantics of the view may have changed since the last check: accessibility services are
     * told that the window content changed, so they read the view's nodes again.
     */
    public void checkForSemanticsChanges() {
        if (ownerView != null && ownerView.isAttachedToWindow()) {
            ownerView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }
}
