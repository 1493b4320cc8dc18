package unnamed;

public final class ProtobufTag implements SpanEvent {
    public final int tag;

    public ProtobufTag(int tag) {
        this.tag = tag;
    }

    @Override
    public final Class annotationType() {
        return SpanEvent.class;
    }

    /**
     * Any SpanEvent with the same tag can be equal to this one, but only if its intEncoding is
     * DEFAULT.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SpanEvent) {
                SpanEvent that = (SpanEvent) obj;
                if (this.tag == that.tag()) {
                    return IntEncodingMode.DEFAULT.equals(that.intEncoding());
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This must hash equal SpanEvent instances alike, so it depends only on the tag and
        // DEFAULT.
        return (this.tag ^ 14552422) + ((IntEncodingMode.DEFAULT.hashCode() ^ 2041407134) * 1);
    }

    @Override
    public final IntEncodingMode intEncoding() {
        return IntEncodingMode.DEFAULT;
    }

    @Override
    public final int tag() {
        return this.tag;
    }

    @Override
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + this.tag + "intEncoding=" + IntEncodingMode.DEFAULT + ")";
    }
}
