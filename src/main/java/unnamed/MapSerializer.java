/*
 * Serializes a Map as a flat sequence of alternating key and value elements, with keys through
 * KeySerializer and values through JsonElementSerializer. On decode, readElement fills a
 * LinkedHashMap builder, so entries keep their insertion order. Entry n's key sits at index 2n and
 * its value at 2n+1.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapSerializer extends CollectionSerializerBase {
    public final ObjectDescriptorDelegate descriptor = new ObjectDescriptorDelegate
            (KeySerializer.descriptor, JsonElementSerializer.descriptor);

    @Override
    public final DescriptorBase getDescriptor() {
        return this.descriptor;
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object collection) {
        collectionSize(collection);
        ObjectDescriptorDelegate descriptor = this.descriptor;
        // All elements are written into this composite, which must be closed with endStructure
        // after the loop.
        ValueEncoder composite = encoder.beginStructure(descriptor);
        Iterator iterator = collectionIterator(collection);

        int index = 0;
        while (iterator.hasNext()) {
            Map.Entry element = (Map.Entry) iterator.next();
            Object key = element.getKey();
            Object value = element.getValue();
            // The value index is taken before index advances by 2. For example, the second entry
            // has its key at index 2 and its value at 3.
            int elementIndex = index + 1;
            KeySerializer keyDescriptor = KeySerializer.INSTANCE;
            composite.encodeElement(descriptor, index, keyDescriptor, key);
            index += 2;
            composite.encodeElement(descriptor, elementIndex, JsonElementSerializer.INSTANCE, value);
        }
        composite.endStructure(descriptor);
    }

    @Override
    public final Object createBuilder() {
        return new LinkedHashMap();
    }

    @Override
    public final int builderSize(Object builder) {
        AbstractMap lHM = (LinkedHashMap) builder;
        // Each map entry takes two element slots, so a builder with 3 entries reports 6.
        return lHM.size() * 2;
    }

    @Override
    public final Iterator collectionIterator(Object collection) {
        Map map = (Map) collection;
        return map.entrySet().iterator();
    }

    @Override
    public final int collectionSize(Object map) {
        Map mainh = (Map) map;
        return mainh.size();
    }

    @Override
    public final void readElement(StructureDecoder decoder, int startIndex, Object builder) {
        Map localHashMap = (Map) builder;
        JsonElementSerializer valueSerializer = JsonElementSerializer.INSTANCE;
        KeySerializer keyDescriptor = KeySerializer.INSTANCE;
        ObjectDescriptorDelegate descriptor = this.descriptor;
        Object key = decoder.decodeElement(descriptor, startIndex, keyDescriptor, null);
        int lastIndexPlusOne = decoder.decodeElementIndex(descriptor);
        if (lastIndexPlusOne == startIndex + 1) {
            boolean keyPresent = localHashMap.containsKey(key);
            // Decodes a fresh value when the value descriptor is primitive or the key is new.
            // Otherwise the existing value is passed as the previous value to merge into. A
            // duplicate key is overwritten by put.
            Object any = JsonElementSerializer.descriptor.kind instanceof PrimitiveDescriptorKind || !keyPresent ? decoder.decodeElement(descriptor, lastIndexPlusOne, valueSerializer, null) : decoder.decodeElement(descriptor, lastIndexPlusOne, valueSerializer, MapUtils.getValue(key, localHashMap));
            localHashMap.put(key, any);
        } else {
            MultiFunctionAdapter.throwIllegalArgument(MessageBuilder.concat("Value must follow key in a map, index for key: ",
                    ", returned index for value: ", startIndex, lastIndexPlusOne));
        }
    }

    @Override
    public final Object finishBuilder(Object builder) {
        throw null;
    }

    @Override
    public final Object toBuilder(Object builder) {
        return (LinkedHashMap) builder;
    }
}
