package unnamed;

/** Wire field types of a map entry's key and value ({@link MapEntryMetadata}). */
public enum WireFieldType {
    STRING,
    MESSAGE
}
