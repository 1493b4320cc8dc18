package unnamed;

/**
 * Reads and writes fixed-width floating-point fields (Wire's DOUBLE and FLOAT adapters): kind 0
 * doubles as fixed64, any other kind floats as fixed32.
 */
public final class PrimitiveCodecImpl extends ModifierContext {
    public final int kind;

    public PrimitiveCodecImpl(int kind) {
        super(kind == 0 ? Context2.FIXED64 : Context2.FIXED32,
                ReflectionHolder.createKotlinClass(kind == 0 ? Double.class : Float.class),
                "proto2", kind == 0 ? (Object) 0.0d : (Object) 0.0f, 32);
        this.kind = kind;
    }

    @Override
    public Object readValue(CodedInputReader reader) {
        if (kind == 0) {
            return Double.longBitsToDouble(reader.readRawLong());
        }
        return Float.intBitsToFloat(reader.readRawInt());
    }

    @Override
    public void writeValue(SearchQueryListener writer, Object value) {
        if (kind == 0) {
            writer.writeFixed64(Double.doubleToLongBits(((Number) value).doubleValue()));
        } else {
            writer.writeFixed32(Float.floatToIntBits(((Number) value).floatValue()));
        }
    }

    @Override
    public int computeSize(Object value) {
        return kind == 0 ? 8 : 4;
    }
}
