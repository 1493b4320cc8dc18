/*
 * A getter and setter pair for the menu item data attached to an implementer.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuItemImpl;

public interface MenuItemHolder {
	MenuItemImpl getItemData();

	void setItemData(MenuItemImpl itemData);
}
