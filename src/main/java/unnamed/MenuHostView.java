package unnamed;

import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The popup that hosts cascading menus: suppressed is set while it closes a submenu itself, so
 * that closing does not close the popup at once.
 */
public class MenuHostView {
    public boolean suppressed;
    /** Posts the delayed opening of a hovered item's submenu, with the menu as the token. */
    public final android.os.Handler q = new android.os.Handler(android.os.Looper.getMainLooper());
    /** The menus showing, outermost first (CascadingMenuEntry entries). */
    public final java.util.ArrayList s = new java.util.ArrayList();

    // As AppCompat's delegate that shows the action bar's menus (AppCompatDelegateImpl): the
    // window whose callback hears of them, and closing the action menu once.

    /** The window of the activity or dialog. */
    public Window window;
    /** Set while the action menu closes, so that closing does not start again. */
    public boolean closingActionMenu;

    /** Closes the action menu: the window callback is told the action-bar panel (108) closed. */
    public void closeMenu(MenuBuilder menu) {
        if (closingActionMenu) {
            return;
        }
        closingActionMenu = true;
        Window.Callback callback = window != null ? window.getCallback() : null;
        if (callback != null) {
            callback.onPanelClosed(108, menu);
        }
        closingActionMenu = false;
    }
}
