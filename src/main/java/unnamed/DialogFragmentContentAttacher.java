/*
 * Sets a fragment's view as the content of the fragment's v object once onResult receives a
 * non-null LifecycleOwner. Nothing happens unless that owner is non-null and the fragment's r flag
 * is set. A view that already has a parent is not attached; a message about container views goes
 * to KotlinPreconditions.g instead.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import androidx.lifecycle.LifecycleOwner;

public final class DialogFragmentContentAttacher implements ConfigArg {
    public final androidx.fragment.app.g fragment;

    public DialogFragmentContentAttacher(androidx.fragment.app.g dialogFragment) {
        this.fragment = dialogFragment;
    }

    @Override // unnamed.ConfigArg
    public final void onResult(Object result) {
        // The cast means result must be a LifecycleOwner or null; any other type throws
        // ClassCastException.
        if (((LifecycleOwner) result) != null) {
            androidx.fragment.app.g dialogFragment = this.fragment;
            if (dialogFragment.r) {
                View fragmentView = dialogFragment.requireView();
                if (fragmentView.getParent() == null) {
                    if (dialogFragment.v != null) {
                        // The line is logged only when debug logging
                        // is enabled for FragmentManager.
                        if (androidx.fragment.app.u.G(Log.DEBUG)) {
                            Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + dialogFragment.v);
                        }
                        dialogFragment.v.setContentView(fragmentView);
                        return;
                    }
                    // With no v to receive it, the parentless view is left unattached and no log
                    // line is written.
                    return;
                }
                KotlinPreconditions.g("DialogFragment can not be attached to a container view");
            }
        }
    }
}
