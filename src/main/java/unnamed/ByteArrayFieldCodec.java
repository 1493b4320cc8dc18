/*
 * Serializes byte arrays held in ByteArrayValue one element at a time, passing each byte through
 * the shared element codec. Encoding writes the first n bytes in order. Decoding fills a
 * ByteArrayBuilder, whose length grows as each element arrives.
 */
package unnamed;

public final class ByteArrayFieldCodec extends ArraySerializerBase {
    public static final ByteArrayFieldCodec INSTANCE = new ByteArrayFieldCodec(UnsignedValueSerializer.INSTANCE);

    public ByteArrayFieldCodec(DeserializationStrategy elementCodec) {
        super(elementCodec);
    }

    @Override // unnamed.PrimitiveArrayCodec
    public final int getSize(Object obj) {
        return ((ByteArrayValue) obj).storage.length;
    }

    @Override // unnamed.PrimitiveArrayCodec
    public final void readElement(StructureDecoder structureDecoder, int i, Object obj) {
        ByteArrayBuilder builder = (ByteArrayBuilder) obj;
        byte q = structureDecoder.decodeInlineElement(descriptor, i).decodeByte();
        // Counter.increment runs before the store, and the store then writes at the current length
        // and advances it by one.
        Counter.increment(builder);
        builder.buffer[builder.length++] = q;
    }

    @Override // unnamed.PrimitiveArrayCodec
    public final Object toBuilder(Object obj) {
        byte[] bArr = ((ByteArrayValue) obj).storage;
        ByteArrayBuilder builder = new ByteArrayBuilder();
        // The builder takes the value's own array, not a copy, so later appends write into that
        // same storage.
        builder.buffer = bArr;
        builder.length = bArr.length;
        builder.setCount(10);
        return builder;
    }

    @Override // unnamed.PrimitiveArrayCodec
    public final Object emptyValue() {
        return new ByteArrayValue(new byte[0]);
    }

    @Override // unnamed.PrimitiveArrayCodec
    public final void writeElements(ValueEncoder structureEncoder, Object obj, int i) {
        byte[] bArr = ((ByteArrayValue) obj).storage;
        // Only indexes below i are written, so i must not exceed the array length or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i2 = 0; i2 < i; i2++) {
            structureEncoder.encodeInlineElement(descriptor, i2).encodeByte(bArr[i2]);
        }
    }
}
