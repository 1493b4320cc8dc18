package unnamed;

/**
 * The entry type of a ValuesMessage's map field (protobuf's MapEntryLite default entry): string
 * keys, empty by default. What the values are is not named by any file, so their default is null.
 */
public final class ValuesEntryHolder {
    public static final ValuesEntryHolder defaultEntry = new ValuesEntryHolder("", null);

    public final String defaultKey;
    public final Object defaultValue;

    public ValuesEntryHolder(String defaultKey, Object defaultValue) {
        this.defaultKey = defaultKey;
        this.defaultValue = defaultValue;
    }
}
