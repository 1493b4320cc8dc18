package unnamed;

public abstract class KeyConstants {
    /**
     * Six short keys, kept in this fixed order.
     */
    public static final ImmutableStringList KEYS = ImmutableStringList.of("s", "e", "o", "nm", "m", "hd");
}
