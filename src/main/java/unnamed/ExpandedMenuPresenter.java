/*
 * Shows a MenuBuilder's items as a list and turns item taps into menu actions. A submenu opens in
 * an alert dialog driven by a second presenter of this type. For that presenter, MenuDialogHelper
 * is the callback, item listener, key listener and dismiss listener, and the presenter's adapter
 * is the dialog's list adapter. The adapter is created lazily, so refresh calls do nothing until
 * one exists.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.ExpandedMenuView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;

public final class ExpandedMenuPresenter implements MenuPresenter, AdapterView.OnItemClickListener {
    public MenuItemAdapter adapter;
    public Context context;
    public MenuPresenter.Callback callback;
    public ExpandedMenuView menuView;
    public MenuBuilder menu;
    public LayoutInflater inflater;

    public ExpandedMenuPresenter(ContextWrapper contextWrapper) {
        this.context = contextWrapper;
        this.inflater = LayoutInflater.from(contextWrapper);
    }

    /**
     * This method and the next two return false, telling the menu that this presenter handles no
     * action views and flags no action items.
     */
    @Override
    public final boolean collapseItemActionView(MenuItemImpl menuItemImpl) {
        return false;
    }

    @Override
    public final boolean expandItemActionView(MenuItemImpl menuItemImpl) {
        return false;
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menuBuilder) {
        if (this.context != null) {
            this.context = context;
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(context);
            }
        }
        // The menu is stored on every call, so the adapter refreshed next lists the new menu's
        // items.
        this.menu = menuBuilder;
        MenuItemAdapter menuItemAdapter = this.adapter;
        if (menuItemAdapter != null) {
            menuItemAdapter.notifyDataSetChanged();
        }
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // position indexes the adapter's items. Passing this presenter as the preferred one makes
        // it the first asked to open a submenu the item has, which leads to onSubMenuSelected
        // here.
        this.menu.performItemAction(this.adapter.getItem(position), this, 0);
    }

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        MenuPresenter.Callback menuCallback2 = this.callback;
        if (menuCallback2 != null) {
            menuCallback2.onCloseMenu(menuBuilder, allMenusAreClosing);
        }
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder) {
        // A submenu with no visible items opens no dialog, and returning false tells the menu this
        // presenter did not handle it.
        if (!subMenuBuilder.hasVisibleItems()) {
            return false;
        }
        MenuDialogHelper menuDialogHelper = new MenuDialogHelper();
        menuDialogHelper.menu = subMenuBuilder;
        AlertDialogBuilder builder = new AlertDialogBuilder(subMenuBuilder.getContext(), 0);
        AlertParams params = builder.params;
        // The nested presenter is built on the dialog builder's context and registered with the
        // submenu, so the submenu reports changes and closing to it.
        ExpandedMenuPresenter presenter = new ExpandedMenuPresenter(params.context);
        menuDialogHelper.presenter = presenter;
        presenter.callback = menuDialogHelper;
        subMenuBuilder.addMenuPresenter(presenter, subMenuBuilder.getContext());
        ExpandedMenuPresenter expandedMenuPresenter = menuDialogHelper.presenter;
        if (expandedMenuPresenter.adapter == null) {
            expandedMenuPresenter.adapter = new MenuItemAdapter(expandedMenuPresenter);
        }
        params.adapter = expandedMenuPresenter.adapter;
        params.itemListener = menuDialogHelper;
        // A custom header view replaces the title; the header icon and title are used only when
        // there is no header view.
        View headerView = subMenuBuilder.getHeaderView();
        if (headerView != null) {
            params.customTitleView = headerView;
        } else {
            params.icon = subMenuBuilder.getHeaderIcon();
            params.title = subMenuBuilder.getHeaderTitle();
        }
        params.keyListener = menuDialogHelper;
        menuDialogHelper.dialog = builder.create();
        menuDialogHelper.dialog.setOnDismissListener(menuDialogHelper);
        // The window attributes are changed after create and before show so they apply when the
        // dialog appears. The attached-dialog type ties the window to its parent, and
        // FLAG_ALT_FOCUSABLE_IM keeps this focusable window from interacting with the input
        // method.
        WindowManager.LayoutParams lp = menuDialogHelper.dialog.getWindow().getAttributes();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        menuDialogHelper.dialog.show();
        // true is returned whether or not a callback exists, because the dialog is already
        // showing.
        MenuPresenter.Callback menuCallback2 = this.callback;
        if (menuCallback2 != null) {
            menuCallback2.onOpenSubMenu(subMenuBuilder);
            return true;
        }
        return true;
    }

    @Override
    public final void setCallback(MenuPresenter.Callback menuCallback2) {
        throw null;
    }

    @Override
    public final void updateMenuView() {
        // Without an adapter there is no list to refresh yet, so nothing happens.
        MenuItemAdapter menuItemAdapter = this.adapter;
        if (menuItemAdapter != null) {
            menuItemAdapter.notifyDataSetChanged();
        }
    }
}
