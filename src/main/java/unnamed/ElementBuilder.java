package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The element lists of built descriptors ({@link CacheReader#buildSerialDescriptor}); kind 9 is
 * the JSON element's: one element per kind of node, each described by its own serializer.
 */
public final class ElementBuilder implements Function1 {
    public final int kind;

    public ElementBuilder(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object builder) {
        ElementDescriptor descriptor = (ElementDescriptor) builder;
        switch (kind) {
            case 9:
                // Looked up later: the node serializers' descriptors refer back to the element's.
                descriptor.element("JsonPrimitive", () -> JsonPrimitiveSerializer.a.getDescriptor());
                descriptor.element("JsonObject", () -> JsonObjectSerializer.a.getDescriptor());
                descriptor.element("JsonArray", () -> JsonArraySerializer.a.getDescriptor());
                return Unit.INSTANCE;
            default:
                throw new IllegalArgumentException("No element list of kind " + kind);
        }
    }
}
