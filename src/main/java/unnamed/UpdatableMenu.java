package unnamed;

/**
 * A menu that can hold back its change notifications while it is rebuilt (AppCompat's
 * MenuBuilder): startUpdating suspends them, stopUpdating sends what changed meanwhile.
 */
public interface UpdatableMenu {
    void startUpdating();

    void stopUpdating();
}
