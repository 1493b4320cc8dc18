/*
 * Immutable description of one protobuf field: its field number, wire tag, the byte length of the
 * tag as a varint, and its JSON name. equals and hashCode cover all four.
 */
package unnamed;

import io.opentelemetry.exporter.internal.marshal.CodedOutputStream;

public final class ProtoFieldInfo {

    public final int fieldNumber;

    public final int tag;

    public final int tagSize;

    public final String jsonName;

    public ProtoFieldInfo(int fieldNumber, int tag, int tagSize, String jsonName) {
        this.fieldNumber = fieldNumber;
        this.tag = tag;
        this.tagSize = tagSize;
        this.jsonName = jsonName;
    }

    /**
     * tagSize is the varint length of fieldNumber << 3. For example, field 1 gives 8, which fits
     * in one byte, while field 16 gives 128 and needs two. A wire type changes only the low three
     * bits, so the length also fits the full tag.
     */
    public static ProtoFieldInfo create(String jsonName, int fieldNumber, int tag) {
        return new ProtoFieldInfo(
                fieldNumber, tag, CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3), jsonName);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ProtoFieldInfo) {
            ProtoFieldInfo that = (ProtoFieldInfo) o;
            // jsonName must not be null, since equals and hashCode call methods on it.
            return this.fieldNumber == that.fieldNumber
                    && this.tag == that.tag
                    && this.tagSize == that.tagSize
                    && this.jsonName.equals(that.jsonName);
        }
        return false;
    }

    public int hashCode() {
        // For each field the hash is multiplied by 1000003 and then XORed with that field; int
        // overflow wraps.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.fieldNumber;
        h$ *= 1000003;
        h$ ^= this.tag;
        h$ *= 1000003;
        h$ ^= this.tagSize;
        h$ *= 1000003;
        h$ ^= this.jsonName.hashCode();
        return h$;
    }

    public String toString() {
        return "ProtoFieldInfo{"
                + "fieldNumber=" + this.fieldNumber + ", "
                + "tag=" + this.tag + ", "
                + "tagSize=" + this.tagSize + ", "
                + "jsonName=" + this.jsonName + "}";
    }
}
