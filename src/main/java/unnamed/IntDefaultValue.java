package unnamed;

/**
 * An R8-obfuscated holder of an int that DefaultValueFactory makes, holding 0, as its default
 * value for the kinds it does not list.
 */
public final class IntDefaultValue {
    public final int value;

    public IntDefaultValue(int value) {
        this.value = value;
    }
}
