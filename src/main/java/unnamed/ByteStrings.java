package unnamed;

/**
 * The companion object of the byte strings (Base64Table): reading INSTANCE initializes them.
 */
public final class ByteStrings {
    public static final ByteStrings INSTANCE = new ByteStrings();

    private ByteStrings() {
    }
}
