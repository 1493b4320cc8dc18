package unnamed;

import java.io.IOException;
import java.util.Arrays;

import androidx.health.platform.client.proto.ByteString;
import androidx.health.platform.client.proto.CodedOutputStream;

/**
 * Fields a parsed message did not know (UnknownFieldSetLite): parallel arrays of tags (field
 * number and wire type) and values (Long for varint and fixed64, Integer for fixed32, ByteString
 * for length-delimited, UnknownFieldSet for groups). memoized caches the serialized size, -1
 * until computed; EMPTY is shared and immutable.
 */
public final class UnknownFieldSet {
    public static final UnknownFieldSet EMPTY = new UnknownFieldSet(0, new int[0], new Object[0], false);

    public int count;
    public int[] tags;
    public Object[] values;
    public int memoized = -1;
    public boolean mutable;

    private UnknownFieldSet(int count, int[] tags, Object[] values, boolean mutable) {
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.mutable = mutable;
    }

    public static UnknownFieldSet newInstance() {
        return new UnknownFieldSet(0, new int[8], new Object[8], true);
    }

    /** A new mutable set holding the fields of first and then those of second. */
    public static UnknownFieldSet mutableCopyOf(UnknownFieldSet first, UnknownFieldSet second) {
        int count = first.count + second.count;
        int[] tags = Arrays.copyOf(first.tags, Math.max(count, 8));
        System.arraycopy(second.tags, 0, tags, first.count, second.count);
        Object[] values = Arrays.copyOf(first.values, Math.max(count, 8));
        System.arraycopy(second.values, 0, values, first.count, second.count);
        return new UnknownFieldSet(count, tags, values, true);
    }

    public void makeImmutable() {
        mutable = false;
    }

    public void storeField(int tag, Object value) {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
        if (count == tags.length) {
            int length = count < 4 ? 8 : count * 2;
            tags = Arrays.copyOf(tags, length);
            values = Arrays.copyOf(values, length);
        }
        tags[count] = tag;
        values[count] = value;
        count++;
    }

    public int getSerializedSize() {
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        for (int i = 0; i < count; i++) {
            int fieldNumber = tags[i] >>> 3;
            switch (tags[i] & 7) {
                case 0:
                    size += CodedOutputStream.computeUInt64Size(fieldNumber, (Long) values[i]);
                    break;
                case 1:
                    size += CodedOutputStream.computeFixed64Size(fieldNumber, (Long) values[i]);
                    break;
                case 2:
                    size += CodedOutputStream.computeBytesSize(fieldNumber, (ByteString) values[i]);
                    break;
                case 3:
                    size += CodedOutputStream.computeTagSize(fieldNumber) * 2 + ((UnknownFieldSet) values[i]).getSerializedSize();
                    break;
                case 5:
                    size += CodedOutputStream.computeFixed32Size(fieldNumber, (Integer) values[i]);
                    break;
                default:
                    throw new IllegalStateException("Protocol message tag had invalid wire type.");
            }
        }
        memoized = size;
        return size;
    }

    public void writeTo(ProtoWriter writer) throws IOException {
        for (int i = 0; i < count; i++) {
            int fieldNumber = tags[i] >>> 3;
            int wireType = tags[i] & 7;
            writer.writeTag(fieldNumber, wireType);
            switch (wireType) {
                case 0:
                    writer.writeVarint64((Long) values[i]);
                    break;
                case 1:
                    writer.writeFixed64((Long) values[i]);
                    break;
                case 2:
                    writer.writeBytes((ByteString) values[i]);
                    break;
                case 3:
                    ((UnknownFieldSet) values[i]).writeTo(writer);
                    writer.writeTag(fieldNumber, 4);
                    break;
                case 5:
                    writer.writeFixed32((Integer) values[i]);
                    break;
                default:
                    throw new IllegalStateException("Protocol message tag had invalid wire type.");
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnknownFieldSet)) {
            return false;
        }
        UnknownFieldSet other = (UnknownFieldSet) obj;
        if (count != other.count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (tags[i] != other.tags[i] || !values[i].equals(other.values[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 17 * 31 + count;
        for (int i = 0; i < count; i++) {
            hash = hash * 31 + tags[i];
            hash = hash * 31 + values[i].hashCode();
        }
        return hash;
    }
}
