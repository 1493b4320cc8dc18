/*
 * Supplies the default creation extras and factory for building view models.
 */
package unnamed;

import androidx.lifecycle.viewmodel.CreationExtras;

public interface DefaultViewModelOwner {
    CreationExtras getDefaultViewModelCreationExtras();

    ViewModelFactory getDefaultViewModelProviderFactory();
}
