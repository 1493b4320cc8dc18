package unnamed;

import java.util.Map;

/** A JSON object (kotlinx.serialization's JsonObject): its members by name, in their order. */
public final class KotlinxJsonObject extends JsonNode {
    public final Map content;

    public KotlinxJsonObject(Map content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content.toString();
    }
}
