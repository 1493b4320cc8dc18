/*
 * Reads bytes from a wrapped ByteBuffer as an input source and feeds an optional Integer into a
 * MessageDigest. The byte readers, read and skip all advance the buffer's one shared position,
 * while fetch rewinds it to zero and hands back the buffer itself. updateDigest writes its int
 * through the same buffer starting at position zero, so it moves the position that the readers
 * use.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;

public final class BufferInput implements ThrowingSource, Rewinder, DigestKeyUpdater {

    public final ByteBuffer buffer;

    public BufferInput() {
        // Four bytes is exactly one putInt, so array() in updateDigest then holds only that int,
        // in the default big-endian order.
        buffer = ByteBuffer.allocate(4);
    }

    /**
     * Any mode other than 1 leaves the buffer's existing byte order untouched.
     */
    public BufferInput(ByteBuffer byteBuffer, int mode) {
        this.buffer = byteBuffer;
        // Mode 1 switches the buffer to big-endian order
        if(mode == 1) {
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable originalException) throws T {
        // Throws any Throwable, checked or not, through an unchecked generic cast; the return type
        // only lets callers write throw rethrow(t).
        throw (T)originalException;
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void updateDigest(byte[] nonce, Object data, MessageDigest messageDigest) {
        Integer none = (Integer)data;
        // A null value adds nothing to the digest, not even the nonce.
        if(none == null) {
            return;
        }
        messageDigest.update(nonce);
        ByteBuffer buf = this.buffer;
        synchronized(buf) {
            buf.position(0);
            // putInt leaves the position at 4, and array() returns the whole backing array rather
            // than just the written bytes.
            messageDigest.update(buf.putInt(none.intValue()).array());
        }
    }

    @Override
    public final int getUInt16() {
        // Java evaluates the left call first, so the first byte is the high one: 0x12 then 0x34
        // gives 0x1234.
        return (this.getUInt8() << 8) | this.getUInt8();
    }

    @Override
    public final short getUInt8() {
        try {
            ByteBuffer buf = this.buffer;
            if(buf.remaining() < 1) {
                throw new UnexpectedEndOfFileException();
            }
            // The mask turns a signed byte such as -1 into 255.
            return (short)(((short)buf.get()) & 0xFF);
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final Object fetch() {
        ByteBuffer buf = this.buffer;
        buf.position(0);
        return buf;
    }

    @Override
    public final int read(byte[] b, int len) {
        ByteBuffer buf = this.buffer;
        int v = Math.min(len, buf.remaining());
        // Returns -1 when len is 0 or no bytes remain.
        if(v == 0) {
            return -1;
        }
        buf.get(b, 0, v);
        return v;
    }

    @Override
    public final long skip(long count) {
        ByteBuffer buf = this.buffer;
        // The step is capped at the bytes remaining, so the return value is how far the position
        // actually moved.
        int v = ((int)Math.min(buf.remaining(), count));
        buf.position(buf.position() + v);
        return ((long)v);
    }
}
