package unnamed;

/**
 * A JSON element (kotlinx.serialization's JsonElement): a primitive ({@link s92}), an object
 * ({@link n92}) or an array ({@link m82}).
 */
public abstract class JsonNode {
}
