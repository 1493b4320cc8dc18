package unnamed;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import com.renroza.liquidglass.widgets.R;

/**
 * The lifecycle, saved-state and view-model owner of the dock editor's window. The editor's glass
 * switch is composed, and a window added through the window manager has no activity to give it
 * these owners. DockLiveOverlay.show creates one per window and moves it to RESUMED once the
 * window is added; DockControls.closeDock moves it to DESTROYED and clears its store.
 */
public final class DockOverlayOwner implements LifecycleOwner, SavedStateRegistryOwner, ViewModelStoreOwner {
    public final LifecycleRegistry registry = new LifecycleRegistry(this);
    public final SavedStateRegistryController savedState = SavedStateRegistryController.create(this);
    public final ViewModelStore store = new ViewModelStore();
    /** Set once the owner reached DESTROYED; such an owner is never used again. */
    public boolean destroyed;

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    @Override
    public SavedStateRegistry getSavedStateRegistry() {
        return savedState.getSavedStateRegistry();
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return store;
    }

    /**
     * Brings the owner set on the view (its view-tree lifecycle owner tag) to CREATED: the saved
     * state is restored first (there is none to restore), as SavedStateRegistryController needs
     * before the lifecycle leaves INITIALIZED.
     */
    public static void install(View view) {
        DockOverlayOwner owner = (DockOverlayOwner) view.getTag(R.id.view_tree_lifecycle_owner);
        if (owner == null || owner.destroyed) return;
        owner.savedState.performRestore(null);
        owner.registry.setCurrentState(Lifecycle.State.CREATED);
    }
}
