package unnamed;

/** A decoder of the JSON format (kotlinx.serialization's JsonDecoder): it reads whole element trees. */
public interface JsonDecoder extends InlineValue {
    JsonNode decodeJsonElement();
}
