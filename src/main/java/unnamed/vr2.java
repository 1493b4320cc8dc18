package unnamed;

/**
 * A class into which R8 merged small holders, told apart by kind; kind 1 is Glide's screen
 * dimensions (DisplayMetricsScreenDimensions) over the display metrics in value.
 */
public final class vr2 {
    public final int kind;
    public final Object value;

    public vr2(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
