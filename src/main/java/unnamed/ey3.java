package unnamed;

/**
 * An R8-obfuscated holder of an int that DefaultValueFactory makes, holding 0, as its default
 * value for the kinds it does not list.
 */
public final class ey3 {
    public final int value;

    public ey3(int value) {
        this.value = value;
    }
}
