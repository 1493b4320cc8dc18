package unnamed;

import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

/**
 * The action-bar menu presenter as its popups see it (AppCompat's ActionMenuPresenter): the
 * overflow button and the menu view the popups anchor to, the callback they report to, the popups
 * that show (the overflow menu and an action button's submenu), and the menu.
 */
public final class OverflowMenuButton {
    public View overflowButton;
    public Object menuView;
    public MenuPresenter.Callback callback;
    public OverflowMenuPopup subMenuPopup;
    public OverflowMenuPopup overflowPopup;
    public MenuBuilder menu;
}
