package unnamed;

/**
 * Description of a map field's entries: the wire types of key and value and the default value
 * (protobuf's MapEntryLite metadata).
 */
public final class MapEntryMetadata {
    public final WireFieldType keyType;
    public final WireFieldType valueType;
    public final Object defaultValue;

    public MapEntryMetadata(WireFieldType keyType, WireFieldType valueType, Object defaultValue) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }
}
