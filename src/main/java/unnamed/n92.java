package unnamed;

import java.util.Map;

/** A JSON object (kotlinx.serialization's JsonObject): its members by name, in their order. */
public final class n92 extends JsonNode {
    public final Map content;

    public n92(Map content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content.toString();
    }
}
