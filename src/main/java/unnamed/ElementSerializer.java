/*
 * Serializes a collection element by element and decodes elements back one at a time. `serialize`
 * opens a structure, writes `collectionSize(value)` items from `collectionIterator(value)` at
 * indices 0, 1, 2… with `elementSerializer`, then closes it. `readElement` decodes the item at one
 * index and gives it, with the builder, to the subclass's `encodeElement`.
 */
package unnamed;

import java.util.Iterator;

public abstract class ElementSerializer extends BaseCollectionSerializer {
    public final DeserializationStrategy elementSerializer;

    public ElementSerializer(DeserializationStrategy deserializationStrategy) {
        this.elementSerializer = deserializationStrategy;
    }

    public abstract void encodeElement(int index, Object builder, Object element);

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        int size = collectionSize(value);
        Descriptor descriptor = getDescriptor();
        ValueEncoder composite = encoder.beginStructure(descriptor);
        Iterator iterator = collectionIterator(value);

        // A list [a, b, c] gives indices 0, 1, 2. If the iterator yields fewer items than the
        // reported size, `next()` throws `NoSuchElementException`.
        for (int i2 = 0; i2 < size; i2++) {
            composite.encodeSerializableElement(getDescriptor(), i2, this.elementSerializer, iterator.next());
        }

        composite.endStructure(descriptor);
    }

    @Override
    public void readElement(StructureDecoder structureDecoder, int index, Object builder) {
        // Passes null as the previous value, so every element is decoded fresh.
        encodeElement(index, builder, structureDecoder.decodeSerializableElement(getDescriptor(), index, this.elementSerializer, null));
    }
}
