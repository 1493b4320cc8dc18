package unnamed;

/** Listener of a boolean value that changes ({@link MessageValueListener}). */
public interface ValueListener {
    void onValueChanged(boolean value);
}
