/*
 * Single-method callback interface that is handed a MenuBuilder.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuChangeListener {
    void onMenuChanged(MenuBuilder menu);
}
