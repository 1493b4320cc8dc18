package unnamed;

/**
 * A menu shown by a cascading menu popup (CascadingMenuPopup.CascadingMenuInfo, under the name R8
 * gave it): b is the menu.
 */
public final class y00 {
    public final dt2 b;

    public y00(dt2 menu) {
        this.b = menu;
    }
}
