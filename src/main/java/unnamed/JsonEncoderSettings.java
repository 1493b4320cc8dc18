package unnamed;

/**
 * How datatransport's CCT backend writes JSON (its JsonDataEncoder settings): indentation,
 * whether keys are sorted and strings escaped, and whether null values are written.
 */
public final class JsonEncoderSettings {
    public final int indentLevel;
    public final boolean sortKeys;
    public final boolean escapeStrings;
    public final boolean includeNulls;

    public JsonEncoderSettings(int indentLevel, boolean sortKeys, boolean escapeStrings, boolean includeNulls) {
        this.indentLevel = indentLevel;
        this.sortKeys = sortKeys;
        this.escapeStrings = escapeStrings;
        this.includeNulls = includeNulls;
    }
}
