/*
 * Runnable that, when a presenter entry is present, calls c(false) on its b while the host view's
 * suppressed flag is set. It then opens the item's submenu through menuPopup.q, but only if the
 * item is enabled and has a submenu.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuItemImpl;

public final class MenuOpenRunnable implements Runnable {

    public final DispatchHolder menuView;
    public final CascadingMenuEntry menuPresenter;
    public final MenuItemImpl menuItem;
    public final AppCompatMenuBuilder menuPopup;

    public MenuOpenRunnable(DispatchHolder menuView, CascadingMenuEntry menuPresenter, MenuItemImpl menuItem, AppCompatMenuBuilder menuPopup) {
        this.menuView = menuView;
        this.menuPresenter = menuPresenter;
        this.menuItem = menuItem;
        this.menuPopup = menuPopup;
    }

    @Override
    public final void run() {
        var menuView = (MenuHostView) this.menuView.delegate;
        var customPresenter = menuPresenter;
        if (customPresenter != null) {
            // The flag is raised just before c(false) and cleared right after it.
            menuView.suppressed = true;
            customPresenter.b.c(false);
            menuView.suppressed = false;
        }
        var menuItem = this.menuItem;
        if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
            menuPopup.q(menuItem, null, 4);
        }
    }
}
