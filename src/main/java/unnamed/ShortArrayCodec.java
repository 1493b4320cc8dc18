/*
 * Serializer for short arrays kept in a ShortArrayHolder. Decoding reads each element as an inline
 * short into a ShortBuilder that toBuilder seeds from an existing array; encoding opens an inline
 * element per index and writes the short there. The empty value is a holder around a zero-length
 * array.
 */
package unnamed;

public final class ShortArrayCodec extends ArraySerializerBase {

    public static final ShortArrayCodec SHORT_ARRAY_CODEC;

    static {
        SHORT_ARRAY_CODEC = new ShortArrayCodec(RepetitionsSerializer.INSTANCE);
    }

    public ShortArrayCodec(final DeserializationStrategy elementSerializer) {
        super(elementSerializer);
    }

    @Override
    public final int getSize(final Object o) {
        return ((ShortArrayHolder) o).array.length;
    }

    @Override
    public final void readElement(final StructureDecoder structureDecoder, final int index, final Object o) {
        final ShortBuilder shortBuilder = (ShortBuilder) o;
        shortBuilder.getClass();
        // Each short is read through an inline decoder for its index rather than a plain element
        // call.
        final short value = structureDecoder.decodeInlineElement(this.descriptor, index).decodeShort();
        Counter.increment(shortBuilder);
        final short[] values = shortBuilder.values;
        final int size = shortBuilder.size;
        // Stores at the old size and then advances it: with size 2 the value goes to index 2 and
        // size becomes 3.
        shortBuilder.size = size + 1;
        values[size] = value;
    }

    @Override
    public final Object toBuilder(final Object o) {
        final short[] array = ((ShortArrayHolder) o).array;
        final ShortBuilder shortBuilder = new ShortBuilder();
        shortBuilder.values = array;
        shortBuilder.size = array.length;
        shortBuilder.setCount(10);
        return shortBuilder;
    }

    @Override
    public final Object emptyValue() {
        return new ShortArrayHolder(new short[0]);
    }

    @Override
    public final void writeElements(final ValueEncoder structureEncoder, final Object o, final int count) {
        final short[] array = ((ShortArrayHolder) o).array;
        structureEncoder.getClass();
        // The loop is bounded by count, so only the first count shorts are written.
        for (int i = 0; i < count; ++i) {
            structureEncoder.encodeInlineElement(this.descriptor, i).encodeShort(array[i]);
        }
    }
}
