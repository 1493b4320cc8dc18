package unnamed;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Told when the pointer hovers onto a menu item and off it again (AppCompat's
 * MenuItemHoverListener): a cascading menu opens the item's submenu after a delay on entering and
 * cancels that on leaving.
 */
public interface MenuHoverListener {
    void dispatchEventAfterDelay(MenuBuilder menu, MenuItemImpl item);

    void cancelPendingAction(MenuBuilder menu, MenuItem item);
}
