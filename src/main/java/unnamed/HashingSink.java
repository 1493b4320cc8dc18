/*
 * Feeds each byte written through this sink into a SHA-256 digest, then passes the same buffer on
 * to the downstream sink. write walks the buffer's segment chain from its head and hashes exactly
 * byteCount bytes before forwarding them. The digest is never reset here, so it accumulates over
 * every write call.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okio.Buffer;
import okio.Segment;

public final class HashingSink extends ForwardingSink {
    public final MessageDigest digest;

    public HashingSink(DiscardingSink downstream) throws NoSuchAlgorithmException {
        super(downstream);
        this.digest = MessageDigest.getInstance("SHA-256");
    }

    @Override
    public final void write(Buffer byteWriter, long byteCount) {
        try {
            byteWriter.getClass();
            CoroutineScopeHelper.checkOffsetAndCount(byteWriter.size(), 0L, byteCount);
            Segment segment = byteWriter.head;
            long offset = 0;

            while (offset < byteCount) {
                // Each pass hashes either the rest of the requested count or the segment's
                // readable bytes (limit - pos), whichever is smaller. For example, byteCount 10
                // with a 6-byte head segment hashes 6 bytes, then 4 from the next segment.
                int length = (int) Math.min(byteCount - offset, segment.limit - segment.pos);
                MessageDigest messageDigest = this.digest;
                messageDigest.update(segment.data, segment.pos, length);
                offset += (long)length;
                segment = segment.next;
            }

            // Hashing reads the segments in place without consuming them, so the full byteCount is
            // still in the buffer when it is forwarded here.
            super.write(byteWriter, byteCount);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
