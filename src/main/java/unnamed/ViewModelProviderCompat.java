package unnamed;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * A view-model provider (R8's name): the owner the view models belong to and the store that keeps
 * them.
 */
public final class ViewModelProviderCompat {
    public final ViewModelOwner owner;
    public final ViewModelStore store;

    public ViewModelProviderCompat(ViewModelOwner owner, ViewModelStore store) {
        this.owner = owner;
        this.store = store;
    }
}
