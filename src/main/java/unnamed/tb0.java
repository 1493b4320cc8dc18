package unnamed;

/**
 * ConstraintLayout's ConstraintAnchor (obfuscated): one side of a widget, with the anchor it is
 * connected to and the margin of that connection.
 */
public class tb0 {
    public final kc0 owner;
    public tb0 target;
    public int margin;

    public tb0(kc0 owner) {
        this.owner = owner;
    }
}
