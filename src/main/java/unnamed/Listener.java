package unnamed;

/**
 * A listener registered with a {@link Publisher}. R8 merged Compose's DerivedStateObserver into
 * it: enter and exit (also called onStart and onEnd) bracket each derived-state calculation;
 * a listener of the other role ignores them.
 */
public interface Listener {
    default void enter() {
    }

    default void exit() {
    }

    default void onStart() {
        enter();
    }

    default void onEnd() {
        exit();
    }
}
