package unnamed;

/**
 * Immutable pair of a name string and an int value.
 */
public final class NamedValue3 {
    public final String name;
    public final int value;

    public NamedValue3(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
