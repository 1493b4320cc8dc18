package unnamed;

import androidx.lifecycle.ViewModelStoreOwner;

public abstract class ViewModelFactory2 {
    /**
     * The owner must also be an sc5, whose store backs the returned provider.
     */
    public static bj2 createViewModelProvider(ViewModelOwner owner) {
        return new bj2(owner, ((ViewModelStoreOwner) owner).getViewModelStore());
    }
}
