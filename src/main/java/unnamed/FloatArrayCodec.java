/*
 * Serializer for float arrays built on ArraySerializerBase. Decoding goes through a growable
 * FloatBuilder that toBuilder seeds from an existing array and readElement appends to; encoding
 * writes each element's index and then its float value. The empty value is a new zero-length
 * array.
 */
package unnamed;

public final class FloatArrayCodec extends ArraySerializerBase {

    public static final FloatArrayCodec FLOAT_ARRAY_CODEC;

    static {
        FLOAT_ARRAY_CODEC = new FloatArrayCodec(FloatSerializer.a);
    }

    public FloatArrayCodec(final DeserializationStrategy elementSerializer) {
        super(elementSerializer);
    }

    @Override
    public final int getSize(final Object o) {
        final float[] array = (float[]) o;
        // getClass fails with a NullPointerException on a null array before its length is read.
        array.getClass();
        return array.length;
    }

    @Override
    public final void readElement(final StructureDecoder structureDecoder, final int index, final Object o) {
        final FloatBuilder floatBuilder = (FloatBuilder) o;
        floatBuilder.getClass();
        final float element = structureDecoder.decodeFloatElement(this.descriptor, index);
        Counter.increment(floatBuilder);
        final float[] floatValues = floatBuilder.values;
        // The value is stored at the old size, which is then advanced: with size 3 the element
        // goes to index 3 and size becomes 4, so elements land in decode order.
        final int size = floatBuilder.size;
        floatBuilder.size = size + 1;
        floatValues[size] = element;
    }

    @Override
    public final Object toBuilder(final Object o) {
        final float[] array = (float[]) o;
        array.getClass();
        final FloatBuilder floatBuilder = new FloatBuilder();
        floatBuilder.values = array;
        floatBuilder.size = array.length;
        floatBuilder.setCount(10);
        return floatBuilder;
    }

    @Override
    public final Object emptyValue() {
        return new float[0];
    }

    @Override
    public final void writeElements(final ValueEncoder structureEncoder, final Object o, final int count) {
        final float[] array = (float[]) o;
        structureEncoder.getClass();
        array.getClass();
        // Only the first count entries are written, so count must not exceed the array length.
        for (int i = 0; i < count; ++i) {
            final float value = array[i];
            final DecodeInput descriptor = this.descriptor;
            descriptor.getClass();
            structureEncoder.encodeFloatElement(descriptor, i);
            structureEncoder.encodeFloat(value);
        }
    }
}
