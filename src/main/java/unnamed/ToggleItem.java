package unnamed;

/**
 * Context element holding a mutable checked flag.
 */
public final class ToggleItem extends ContextElement {
    public boolean checked;
    public static final ContextKey defaultSpec;

    static {
        defaultSpec = new ContextKey(3);
    }

    public ToggleItem(ElementKey elementKey) {
        super(elementKey);
    }
}
