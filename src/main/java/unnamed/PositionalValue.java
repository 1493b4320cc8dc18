package unnamed;

/**
 * Adds nothing to PositionalValueBase; it only forwards v to the superclass.
 */
public final class PositionalValue extends PositionalValueBase {
    public PositionalValue(int v) {
        super(v);
    }
}
