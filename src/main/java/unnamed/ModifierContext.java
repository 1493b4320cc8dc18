package unnamed;

import kotlin.reflect.KClass;

/**
 * Reads and writes values of one type as protobuf fields (Wire's ProtoAdapter): fieldEncoding is
 * how they lie on the wire, type their class, format the proto syntax, identity the value that
 * is written as nothing.
 */
public abstract class ModifierContext {
    public final Context2 fieldEncoding;
    public final KClass type;
    public final String format;
    public final Object identity;

    /** defaults: which optional arguments the caller left out (32: the source file, not kept). */
    public ModifierContext(Context2 fieldEncoding, KClass type, String format, Object identity, int defaults) {
        this.fieldEncoding = fieldEncoding;
        this.type = type;
        this.format = format;
        this.identity = identity;
    }

    /** One value, from the reader. */
    public abstract Object readValue(CodedInputReader reader);

    /** One value, from the reader that adapter wraps. */
    public Object readWithTag(MultiRoleAdapter adapter) {
        return readValue((CodedInputReader) adapter.delegate);
    }

    /** One value, without its tag. */
    public abstract void writeValue(SearchQueryListener writer, Object value);

    /** Bytes that writeValue writes for value. */
    public abstract int computeSize(Object value);

    /** One value as field number tag; null writes nothing. */
    public void writeWithTag(SearchQueryListener writer, int tag, Object value) {
        if (value == null) {
            return;
        }
        writer.writeTag(tag, fieldEncoding);
        if (fieldEncoding == Context2.LENGTH_DELIMITED) {
            writer.writeVarint32(computeSize(value));
        }
        writeValue(writer, value);
    }

    /** Bytes that writeWithTag writes for value. */
    public int computeSizeWithTag(int tag, Object value) {
        if (value == null) {
            return 0;
        }
        int size = computeSize(value);
        if (fieldEncoding == Context2.LENGTH_DELIMITED) {
            size += VarInt.size(size);
        }
        return size + VarInt.size(tag << 3);
    }

    /** An adapter whose optional arguments were all given. */
    public ModifierContext(Context2 fieldEncoding, KClass type, String format, Object identity) {
        this(fieldEncoding, type, format, identity, 0);
    }
}
