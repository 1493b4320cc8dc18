package unnamed;

/**
 * Adds nothing to po2; it only forwards v to the superclass.
 */
public final class PositionalValue extends po2 {
    public PositionalValue(int v) {
        super(v);
    }
}
