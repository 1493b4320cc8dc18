package unnamed;

/**
 * A class into which R8 merged small holders, told apart by kind; kind 1 is Glide's screen
 * dimensions (DisplayMetricsScreenDimensions) over the display metrics in value.
 */
public final class KindValueHolder {
    public final int kind;
    public final Object value;

    public KindValueHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
