package unnamed;

import java.util.List;

/** A JSON array (kotlinx.serialization's JsonArray): its elements in order. */
public final class KotlinxJsonArray extends JsonNode {
    public final List content;

    public KotlinxJsonArray(List content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content.toString();
    }
}
