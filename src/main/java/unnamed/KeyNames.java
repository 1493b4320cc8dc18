package unnamed;

public abstract class KeyNames {
    /**
     * Six keys, in this fixed order.
     */
    public static final ImmutableStringList keys = ImmutableStringList.of("nm", "c", "o", "fillEnabled", "r", "hd");
}
