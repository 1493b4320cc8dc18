package unnamed;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * A view-model provider (R8's name): the owner the view models belong to and the store that keeps
 * them.
 */
public final class bj2 {
    public final ViewModelOwner owner;
    public final ViewModelStore store;

    public bj2(ViewModelOwner owner, ViewModelStore store) {
        this.owner = owner;
        this.store = store;
    }
}
