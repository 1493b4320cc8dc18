package unnamed;

/**
 * A JSON element (kotlinx.serialization's JsonElement): a primitive ({@link KotlinxJsonPrimitive}), an object
 * ({@link KotlinxJsonObject}) or an array ({@link KotlinxJsonArray}).
 */
public abstract class JsonNode {
}
