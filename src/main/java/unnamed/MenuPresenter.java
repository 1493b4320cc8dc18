package unnamed;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;

/**
 * AppCompat's MenuPresenter in the shape R8 left the app's copy: expanding and collapsing an
 * item's action view take the item alone, and updateMenuView takes no flag. It extends the real
 * interface, so a presenter of this shape can be added to a real MenuBuilder; the real methods
 * pass on to these. A presenter of this shape has no id, no menu view of its own and no state to
 * save.
 */
public interface MenuPresenter extends androidx.appcompat.view.menu.MenuPresenter {
    boolean collapseItemActionView(MenuItemImpl item);

    boolean expandItemActionView(MenuItemImpl item);

    void updateMenuView();

    @Override
    default boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return collapseItemActionView(item);
    }

    @Override
    default boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return expandItemActionView(item);
    }

    @Override
    default void updateMenuView(boolean cleared) {
        updateMenuView();
    }

    @Override
    default MenuView getMenuView(ViewGroup root) {
        throw new UnsupportedOperationException("This presenter has no menu view of its own");
    }

    @Override
    default int getId() {
        return 0;
    }

    @Override
    default Parcelable onSaveInstanceState() {
        return null;
    }

    @Override
    default void onRestoreInstanceState(Parcelable state) {
    }
}
