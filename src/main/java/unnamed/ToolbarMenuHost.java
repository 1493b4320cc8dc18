package unnamed;

import android.view.Menu;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

/**
 * The action bar a toolbar stands in for (AppCompat's ToolbarActionBar): the window callback that
 * fills the options menu, and the toolbar whose menu it fills.
 */
public final class ToolbarMenuHost {
    public final Toolbar toolbar;
    public final Window.Callback windowCallback;

    public ToolbarMenuHost(Toolbar toolbar, Window.Callback windowCallback) {
        this.toolbar = toolbar;
        this.windowCallback = windowCallback;
    }

    /** The toolbar's menu, created on first use. */
    public Menu createMenu() {
        return toolbar.getMenu();
    }
}
