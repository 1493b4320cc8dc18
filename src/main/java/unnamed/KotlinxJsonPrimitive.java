package unnamed;

/**
 * A JSON primitive (kotlinx.serialization's JsonPrimitive): content is its text, isString tells a
 * quoted string from a number, boolean or null literal.
 */
public final class KotlinxJsonPrimitive extends JsonNode {
    public final String content;
    public final boolean isString;

    public KotlinxJsonPrimitive(String content, boolean isString) {
        this.content = content;
        this.isString = isString;
    }

    @Override
    public String toString() {
        return isString ? "\"" + content + "\"" : content;
    }
}
