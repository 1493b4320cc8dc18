package unnamed;

/**
 * Notified with the menu whose contents changed.
 */
public interface MenuChangeListener {
    void onMenuChanged(MenuBuilder menu);
}
