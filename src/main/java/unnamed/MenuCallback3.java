/*
 * A single-method callback that receives the chosen menu entry.
 */
package unnamed;

public interface MenuCallback3 {
	void onSelect(MenuEntry entry);
}
