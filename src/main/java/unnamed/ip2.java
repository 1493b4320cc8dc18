package unnamed;

/**
 * Description of a map field's entries: the wire types of key and value and the default value
 * (protobuf's MapEntryLite metadata).
 */
public final class ip2 {
    public final ll5 keyType;
    public final ll5 valueType;
    public final Object defaultValue;

    public ip2(ll5 keyType, ll5 valueType, Object defaultValue) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }
}
