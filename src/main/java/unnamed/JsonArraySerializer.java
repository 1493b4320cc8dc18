package unnamed;

import java.util.List;
import kotlinx.serialization.SerializationException;

/**
 * Serializer of JSON arrays (kotlinx.serialization's JsonArraySerializer): the elements are
 * written in order, each with the JSON element serializer.
 */
public final class JsonArraySerializer implements DeserializationStrategy {
    public static final JsonArraySerializer a = new JsonArraySerializer();
    public static final ElementDescriptor descriptor = new ElementDescriptor("kotlinx.serialization.json.JsonArray", StructureKind.LIST);

    static {
        // Looked up later: the element descriptor lists this one among its elements.
        descriptor.element("0", () -> JsonElementSerializer.descriptor);
    }

    @Override
    public Object deserialize(InlineValue decoder) {
        JsonNode element = ActionRunner.asJsonDecoder(decoder).decodeJsonElement();
        if (!(element instanceof KotlinxJsonArray)) {
            throw new SerializationException("Unexpected JSON element, expected JsonArray, had " + element.getClass());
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
        List elements = ((KotlinxJsonArray) value).content;
        ValueEncoder composite = encoder.beginStructure(descriptor);
        for (int i = 0; i < elements.size(); i++) {
            composite.encodeSerializableElement(descriptor, i, JsonElementSerializer.INSTANCE, elements.get(i));
        }
        composite.endStructure(descriptor);
    }
}
