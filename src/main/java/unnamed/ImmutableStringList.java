package unnamed;

/**
 * State of the main screen's shell shared with the activity: the tab state it shows (widget) and
 * where the shell's edit-glass button sits on screen (bounds, a Rect in window coordinates, null
 * until it has been laid out).
 */
public final class ImmutableStringList {
    public final Object widget;
    public volatile Object bounds;

    public ImmutableStringList(Object widget) {
        this.widget = widget;
    }

    // Another role R8 merged into this class: the accessor of a goal row's variables in the
    // ConstraintLayout solver (value is the variable it points at, owner the row).
    public Object value;
    public Object owner;
}
