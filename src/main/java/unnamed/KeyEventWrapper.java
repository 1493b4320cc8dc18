package unnamed;

/**
 * A focus direction boxed as an object (Compose's FocusDirection): 1 next, 2 previous, 3 left,
 * 4 right, 5 up, 6 down, 7 enter, 8 exit.
 */
public final class KeyEventWrapper {
    public final int value;

    public KeyEventWrapper(int value) {
        this.value = value;
    }
}
