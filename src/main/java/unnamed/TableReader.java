package unnamed;

import java.nio.ByteBuffer;

/**
 * A table of a FlatBuffers buffer (emoji2's metadata is one): buffer is the ByteBuffer and
 * position where the table starts. offset reads the table's vtable.
 */
public class TableReader {
    public Object buffer;
    public int position;

    /** Points this reader at the table at position of buffer. */
    public TableReader at(ByteBuffer byteBuffer, int tablePosition) {
        this.buffer = byteBuffer;
        this.position = tablePosition;
        return this;
    }

    /**
     * The offset of the field whose vtable slot is vtableOffset (4 for the first field, 6 for the
     * second, ...), relative to position; 0 when the table does not hold the field.
     */
    public int offset(int vtableOffset) {
        ByteBuffer bb = (ByteBuffer) buffer;
        int vtable = position - bb.getInt(position);
        return vtableOffset < bb.getShort(vtable) ? bb.getShort(vtable + vtableOffset) : 0;
    }

    /** The number of elements of the vector field at offset. */
    public int vectorLength(int fieldOffset) {
        ByteBuffer bb = (ByteBuffer) buffer;
        int at = fieldOffset + position;
        return bb.getInt(at + bb.getInt(at));
    }

    /** Where the elements of the vector field at offset start. */
    public int vectorStart(int fieldOffset) {
        ByteBuffer bb = (ByteBuffer) buffer;
        int at = fieldOffset + position;
        return at + bb.getInt(at) + 4;
    }

    /** The table that the offset stored at the given absolute position points to. */
    public int indirect(int at) {
        return at + ((ByteBuffer) buffer).getInt(at);
    }
}
