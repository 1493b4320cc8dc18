package unnamed;

public abstract class FieldKeys {
    /**
     * Fixed list of four short keys, kept in this order.
     */
    public static final ImmutableStringList KEYS = ImmutableStringList.of("nm", "ind", "ks", "hd");
}
