package unnamed;

import kotlinx.serialization.SerializationException;

/**
 * Serializer of JSON primitives (kotlinx.serialization's JsonPrimitiveSerializer): a string is
 * written as a string, a literal as the number, boolean or null it reads as.
 */
public final class JsonPrimitiveSerializer implements DeserializationStrategy {
    public static final JsonPrimitiveSerializer a = new JsonPrimitiveSerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlinx.serialization.json.JsonPrimitive", PrimitiveKinds.STRING);

    @Override
    public Object deserialize(InlineValue decoder) {
        JsonNode element = ActionRunner.asJsonDecoder(decoder).decodeJsonElement();
        if (!(element instanceof KotlinxJsonPrimitive)) {
            throw new SerializationException("Unexpected JSON element, expected JsonPrimitive, had " + element.getClass());
        }
        return element;
    }

    @Override
    public Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        ActionRunner.asJsonEncoder(encoder);
        KotlinxJsonPrimitive primitive = (KotlinxJsonPrimitive) value;
        String content = primitive.content;
        if (primitive.isString) {
            encoder.encodeString(content);
            return;
        }
        if ("null".equals(content)) {
            encoder.encodeNull();
            return;
        }
        try {
            encoder.encodeLong(Long.parseLong(content));
            return;
        } catch (NumberFormatException notLong) {
            // Not a whole number; tried as a decimal next.
        }
        try {
            encoder.encodeDouble(Double.parseDouble(content));
            return;
        } catch (NumberFormatException notDouble) {
            // Not a number at all.
        }
        if ("true".equals(content) || "false".equals(content)) {
            encoder.encodeBoolean(Boolean.parseBoolean(content));
            return;
        }
        encoder.encodeString(content);
    }
}
