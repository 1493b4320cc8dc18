/*
 * Builds a ViewModelProviderCompat from the owner's ViewModelStore. The owner must also be a
 * ViewModelStoreOwner, or the cast throws.
 */
package unnamed;

import androidx.lifecycle.ViewModelStoreOwner;

public abstract class ViewModelFactory2 {
    public static ViewModelProviderCompat createViewModelProvider(ViewModelOwner owner) {
        return new ViewModelProviderCompat(owner, ((ViewModelStoreOwner) owner).getViewModelStore());
    }
}
