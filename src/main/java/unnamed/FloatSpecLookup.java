package unnamed;

/**
 * Small lambdas of Compose animation that R8 merged into one class, told apart by kind. Kind 7 is
 * the per-dimension spec lookup of a vectorized float spec (Compose Animations): every dimension
 * uses the same float spec, target.
 */
public final class FloatSpecLookup {
    public final int kind;
    public final Object target;

    public FloatSpecLookup(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
