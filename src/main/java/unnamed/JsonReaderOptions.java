package unnamed;

/**
 * A fixed set of JSON property names that Lottie's reader matches by index (its
 * JsonReader.Options, obfuscated); D builds one from the names in order.
 */
public final class JsonReaderOptions {
    public final String[] strings;

    private JsonReaderOptions(String[] strings) {
        this.strings = strings;
    }

    public static JsonReaderOptions D(String... names) {
        return new JsonReaderOptions(names.clone());
    }
}
