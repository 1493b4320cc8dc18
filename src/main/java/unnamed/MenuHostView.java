package unnamed;

/**
 * The popup that hosts cascading menus: suppressed is set while it closes a submenu itself, so
 * that closing does not close the popup at once.
 */
public class MenuHostView {
    public boolean suppressed;
    /** Posts the delayed opening of a hovered item's submenu, with the menu as the token. */
    public final android.os.Handler q = new android.os.Handler(android.os.Looper.getMainLooper());
    /** The menus showing, outermost first (y00 entries). */
    public final java.util.ArrayList s = new java.util.ArrayList();
}
