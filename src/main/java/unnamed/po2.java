package unnamed;

/** A value at a position ({@link PositionalValue}). */
public class po2 {
    public final int value;

    public po2(int value) {
        this.value = value;
    }
}
