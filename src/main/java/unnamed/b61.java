package unnamed;

/**
 * A fixed set of JSON property names that Lottie's reader matches by index (its
 * JsonReader.Options, obfuscated); D builds one from the names in order.
 */
public final class b61 {
    public final String[] strings;

    private b61(String[] strings) {
        this.strings = strings;
    }

    public static b61 D(String... names) {
        return new b61(names.clone());
    }
}
