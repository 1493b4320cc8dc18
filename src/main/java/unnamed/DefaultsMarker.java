package unnamed;

/** Marks that {@link Defaults2} was initialised, with the value it was given. */
public final class DefaultsMarker {
    public final int value;

    public DefaultsMarker(int value) {
        this.value = value;
    }
}
