/*
 * Declares adding and removing of MenuProvider instances; removeProvider is a default method that
 * only forwards to removeMenuProvider.
 */
package unnamed;

import androidx.core.view.MenuProvider;

public interface MenuProviderHost {

    void addMenuProvider(MenuProvider menuProvider);

    void removeMenuProvider(MenuProvider menuProvider);

    default void removeProvider(MenuProvider menuProvider) {
        removeMenuProvider(menuProvider);
    }
}
