package unnamed;

/**
 * Gives read and write access to a kt2 item.
 */
public interface MenuItemHolder {
	kt2 getItemData();

	void setItemData(kt2 itemData);
}
