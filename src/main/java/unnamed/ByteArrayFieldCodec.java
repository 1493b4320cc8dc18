package unnamed;

public final class ByteArrayFieldCodec extends PrimitiveArrayCodec {
    public static final ByteArrayFieldCodec INSTANCE = new ByteArrayFieldCodec(ByteCodec.INSTANCE);

    public ByteArrayFieldCodec(ElementCodec elementCodec) {
        super(elementCodec);
    }

    @Override // unnamed.PrimitiveArrayCodec
    public final int sizeOf(Object obj) {
        return ((ByteArrayValue) obj).storage.length;
    }

    @Override // unnamed.PrimitiveArrayCodec
    public final void readElement(StructureDecoder structureDecoder, int i, Object obj) {
        ByteArrayBuilder builder = (ByteArrayBuilder) obj;
        byte q = structureDecoder.decodeInlineElement(descriptor, i).decodeByte();
        Counter.ensureCapacity(builder);
        builder.buffer[builder.position++] = q;
    }

    @Override // unnamed.PrimitiveArrayCodec
    public final Object toBuilder(Object obj) {
        byte[] bArr = ((ByteArrayValue) obj).storage;
        ByteArrayBuilder builder = new ByteArrayBuilder();
        builder.buffer = bArr;
        builder.position = bArr.length;
        builder.ensureCapacity(10);
        return builder;
    }

    @Override // unnamed.PrimitiveArrayCodec
    public final Object newEmptyList() {
        return new ByteArrayValue(new byte[0]);
    }

    @Override // unnamed.PrimitiveArrayCodec
    public final void writeElements(StructureEncoder structureEncoder, Object obj, int i) {
        byte[] bArr = ((ByteArrayValue) obj).storage;
        for (int i2 = 0; i2 < i; i2++) {
            structureEncoder.encodeInlineElement(descriptor, i2).encodeByte(bArr[i2]);
        }
    }
}
