package unnamed;

/** A value at a position ({@link PositionalValue}). */
public class PositionalValueBase {
    public final int value;

    public PositionalValueBase(int value) {
        this.value = value;
    }
}
