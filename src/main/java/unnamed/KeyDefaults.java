package unnamed;

/**
 * Defaults of accessibility keys: the action a key runs when none is given.
 */
public final class KeyDefaults {
    public static final ActionFunction DEFAULT_ACTION = ActionFunction.INSTANCE;

    private KeyDefaults() {
    }
}
