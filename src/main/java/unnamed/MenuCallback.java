/*
 * Listener for an AppCompatMenuBuilder that is told of item clicks, answering with a boolean, and
 * of the menu closing.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuCallback {
    boolean onItemClicked(AppCompatMenuBuilder menu, MenuItem menuItem);

    void onMenuClosed(AppCompatMenuBuilder menu);
}
