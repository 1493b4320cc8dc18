/*
 * Serializer for JSON element trees; its descriptor is built once under the serial name
 * kotlinx.serialization.json.JsonElement. deserialize requires a JSON decoder and reads one
 * element from it. serialize requires a JSON encoder and hands each node to the primitive, object
 * or array serializer that matches its type.
 */
package unnamed;

public final class JsonElementSerializer implements DeserializationStrategy {
    public static final JsonElementSerializer INSTANCE = new JsonElementSerializer();
    public static final ElementDescriptor descriptor = CacheReader.buildSerialDescriptor("kotlinx.serialization.json.JsonElement", DefaultSingleton.DEFAULT, new Descriptor[0], new ElementBuilder(9));

    @Override
    public final Object deserialize(InlineValue inlineValue) {
        InlineValue inlineValue2 = inlineValue;
        return ActionRunner.asJsonDecoder(inlineValue2).decodeJsonElement();
    }

    @Override
    public final Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(ValueEncoder jsonEncoder, Object value) {
        JsonNode jsonNode = (JsonNode) value;
        ValueEncoder jsonEncoder2 = jsonEncoder;
        jsonNode.getClass();
        ActionRunner.asJsonEncoder(jsonEncoder2);
        if (jsonNode instanceof KotlinxJsonPrimitive) {
            jsonEncoder.m(JsonPrimitiveSerializer.a, jsonNode);
        } else if (jsonNode instanceof KotlinxJsonObject) {
            jsonEncoder.m(JsonObjectSerializer.a, jsonNode);
        } else if (jsonNode instanceof KotlinxJsonArray) {
            jsonEncoder.m(JsonArraySerializer.a, jsonNode);
        } else {
            // A node that is none of the three handled types goes to throwCodecException instead
            // of being encoded.
            ThrowingHelpers.throwCodecException();
        }
    }
}
