package unnamed;

/**
 * The popup that hosts cascading menus: suppressed is set while it closes a submenu itself, so
 * that closing does not close the popup at once.
 */
public class MenuHostView {
    public boolean suppressed;
}
