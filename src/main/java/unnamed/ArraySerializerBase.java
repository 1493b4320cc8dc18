package unnamed;

import java.util.Iterator;

/**
 * Serializer of an array of primitives (kotlinx.serialization's PrimitiveArraySerializer): the
 * array is read into a growable builder ({@link Counter}) element by element and written element
 * by element, without boxing; its descriptor is a list of the element serializer's kind.
 */
public abstract class ArraySerializerBase extends BaseCollectionSerializer {
    public final DecodeInput descriptor;

    public ArraySerializerBase(DeserializationStrategy elementSerializer) {
        this.descriptor = new DecodeInput(elementSerializer.getDescriptor());
    }

    public abstract int getSize(Object array);

    public abstract Object toBuilder(Object array);

    public abstract Object emptyValue();

    public abstract void writeElements(ValueEncoder encoder, Object array, int size);

    @Override
    public final Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final int collectionSize(Object collection) {
        return getSize(collection);
    }

    @Override
    public final Iterator collectionIterator(Object collection) {
        throw new IllegalStateException("This method lead to boxing and must not be used, use writeElements instead");
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        int size = getSize(value);
        ValueEncoder composite = encoder.beginStructure(descriptor);
        writeElements(composite, value, size);
        composite.endStructure(descriptor);
    }

    @Override
    public final Object deserialize(InlineValue decoder) {
        Counter builder = (Counter) toBuilder(emptyValue());
        int startIndex = builder.getCount();
        StructureDecoder structure = decoder.beginStructure(descriptor);
        while (true) {
            int index = structure.decodeElementIndex(descriptor);
            // -1 is kotlinx.serialization's DECODE_DONE.
            if (index == -1) {
                break;
            }
            readElement(structure, startIndex + index, builder);
        }
        structure.endStructure(descriptor);
        return builder.getTag();
    }
}
