package unnamed;

import java.io.Closeable;
import okio.Buffer;
import okio.Timeout;

/**
 * A closeable source that reads into a Buffer and exposes a timeout.
 */
public interface ByteSource2 extends Closeable {

    long read(Buffer sink, long byteCount);

    /** Returns the timeout for this source. */
    Timeout timeout();
}
