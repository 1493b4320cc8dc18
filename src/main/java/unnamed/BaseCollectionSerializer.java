package unnamed;

import java.util.Iterator;

/**
 * Serializer of a collection (kotlinx.serialization's AbstractCollectionSerializer): its size
 * and iterator, how it is written, and how one element is read into the builder.
 */
public abstract class BaseCollectionSerializer implements DeserializationStrategy {
    public abstract int collectionSize(Object collection);

    public abstract Iterator collectionIterator(Object collection);

    public abstract void readElement(StructureDecoder decoder, int index, Object builder);
}
