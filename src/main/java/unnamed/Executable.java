package unnamed;

// An action or callback
public interface Executable extends ListenerCallback {
    /**
     * Runs the action; it takes no input and returns nothing.
     */
    public void execute();
}
