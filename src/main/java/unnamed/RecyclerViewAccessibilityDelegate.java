/*
 * RecyclerView accessibility delegate. The base delegate handles events, node info and actions
 * first, and the layout manager is consulted after it. That forwarding is skipped when N() on the
 * held RecyclerView returns true or when no layout manager is attached. An
 * ItemAccessibilityDelegate is built around this instance at construction.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateBase {

    public final RecyclerView recyclerView;
    public final ItemAccessibilityDelegate itemDelegate;

    public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.itemDelegate = new ItemAccessibilityDelegate(this);
    }

    @Override
    public void onInitializeAccessibilityEvent2(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent2(view, accessibilityEvent);
        // Takes the layout manager of the view the event concerns, while the N() check still reads
        // the held RecyclerView.
        if ((view instanceof RecyclerView) && !this.recyclerView.N()) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onInitializeAccessibilityEvent(accessibilityEvent);
            }
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo2(View view, NodeInfoWrapper nodeInfoWrapper) {
        // The platform fills the node first, so the layout manager's additions sit on top of the
        // default info.
        platformDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfoWrapper.info);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView.N() || recyclerView.getLayoutManager() == null) {
            return;
        }
        recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfo(nodeInfoWrapper);
    }

    @Override
    public boolean performAccessibilityAction2(View view, int action, Bundle bundle) {
        // The base delegate gets first chance; only unhandled actions reach the layout manager,
        // and false comes back when that step is skipped.
        if (super.performAccessibilityAction2(view, action, bundle)) {
            return true;
        }
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView.N() || recyclerView.getLayoutManager() == null) {
            return false;
        }
        return recyclerView.getLayoutManager().performAccessibilityAction(action, bundle);
    }
}
