package unnamed;

/**
 * Serializer of a collection read through a builder (kotlinx.serialization's
 * AbstractCollectionSerializer with its map flavour): a value is read by filling a new builder
 * element by element until the decoder reports the end, then finishing it.
 */
public abstract class CollectionSerializerBase extends BaseCollectionSerializer {
    public abstract Object createBuilder();

    public abstract int builderSize(Object builder);

    public abstract Object finishBuilder(Object builder);

    public abstract Object toBuilder(Object collection);

    @Override
    public abstract DescriptorBase getDescriptor();

    @Override
    public Object deserialize(InlineValue decoder) {
        Object builder = createBuilder();
        int startIndex = builderSize(builder);
        Descriptor descriptor = getDescriptor();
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
        return finishBuilder(builder);
    }
}
