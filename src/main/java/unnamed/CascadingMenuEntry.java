package unnamed;

/**
 * A menu shown by a cascading menu popup (CascadingMenuPopup.CascadingMenuInfo, under the name R8
 * gave it): b is the menu.
 */
public final class CascadingMenuEntry {
    public final AppCompatMenuBuilder b;

    public CascadingMenuEntry(AppCompatMenuBuilder menu) {
        this.b = menu;
    }
}
