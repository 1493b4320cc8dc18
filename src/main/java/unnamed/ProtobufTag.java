package unnamed;

import com.google.firebase.encoders.proto.Protobuf;

public final class ProtobufTag implements Protobuf {
    public final int tag;

    public ProtobufTag(int tag) {
        this.tag = tag;
    }

    @Override
    public final Class annotationType() {
        return Protobuf.class;
    }

    /**
     * Any Protobuf with the same tag can be equal to this one, but only if its intEncoding is
     * DEFAULT.
     */
    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Protobuf) {
                Protobuf that = (Protobuf) other;
                if (this.tag == that.tag()) {
                    return Protobuf.IntEncoding.DEFAULT.equals(that.intEncoding());
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This must hash equal Protobuf instances alike, so it depends only on the tag and
        // DEFAULT.
        return (this.tag ^ 14552422) + ((Protobuf.IntEncoding.DEFAULT.hashCode() ^ 2041407134) * 1);
    }

    @Override
    public final Protobuf.IntEncoding intEncoding() {
        return Protobuf.IntEncoding.DEFAULT;
    }

    @Override
    public final int tag() {
        return this.tag;
    }

    @Override
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + this.tag + "intEncoding=" + Protobuf.IntEncoding.DEFAULT + ")";
    }
}
