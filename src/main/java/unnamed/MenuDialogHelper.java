package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Shows a submenu as a list dialog (AppCompat's MenuDialogHelper): a click on a row performs that
 * item, back or menu closes the menu, and when the dialog goes away the presenter is told the menu
 * closed. The presenter reports closing here, and the dialog is dismissed when all menus close or
 * this menu does.
 */
public final class MenuDialogHelper implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, MenuPresenter.Callback {
    public MenuBuilder menu;
    public ExpandedMenuPresenter presenter;
    public AppDialog dialog;

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            Window window = dialog.getWindow();
            View decor = window != null ? window.getDecorView() : null;
            KeyEvent.DispatcherState state = decor != null ? decor.getKeyDispatcherState() : null;
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (state != null) {
                    state.startTracking(event, this);
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                if (state != null && state.isTracking(event)) {
                    menu.close(true);
                    dialogInterface.dismiss();
                    return true;
                }
            }
        }
        return menu.performShortcut(keyCode, event, 0);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        menu.performItemAction(presenter.adapter.getItem(which), 0);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        presenter.onCloseMenu(menu, true);
    }

    @Override
    public void onCloseMenu(MenuBuilder closed, boolean allMenusAreClosing) {
        if ((allMenusAreClosing || closed == menu) && dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        return false;
    }
}
