package unnamed;

import kotlinx.serialization.SerializationException;

/**
 * Serializer of JSON objects (kotlinx.serialization's JsonObjectSerializer): the members are
 * written as a map from names to elements ({@link MapSerializer}).
 */
public final class JsonObjectSerializer implements DeserializationStrategy {
    public static final JsonObjectSerializer a = new JsonObjectSerializer();
    public static final MapSerializer members = new MapSerializer();

    @Override
    public Object deserialize(InlineValue decoder) {
        JsonNode element = ActionRunner.asJsonDecoder(decoder).decodeJsonElement();
        if (!(element instanceof KotlinxJsonObject)) {
            throw new SerializationException("Unexpected JSON element, expected JsonObject, had " + element.getClass());
        }
        return element;
    }

    @Override
    public Descriptor getDescriptor() {
        return JsonObjectDescriptor.INSTANCE;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        ActionRunner.asJsonEncoder(encoder);
        members.serialize(encoder, ((KotlinxJsonObject) value).content);
    }
}
