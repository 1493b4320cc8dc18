package unnamed;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

/**
 * AppCompat's MenuBuilder under the name R8 gave it, with the members its callers use under R8's
 * names: c closes the menu (and, when allMenusAreClosing, the menus above it), q performs the
 * action of an item.
 */
public class AppCompatMenuBuilder extends MenuBuilder {

    public AppCompatMenuBuilder(Context context) {
        super(context);
    }

    public final void c(boolean allMenusAreClosing) {
        close(allMenusAreClosing);
    }

    public final boolean q(MenuItem item, MenuPresenter preferredPresenter, int flags) {
        return performItemAction(item, preferredPresenter, flags);
    }
}
