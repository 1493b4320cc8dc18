/*
 * Subclasses write their content into a ProtoWriter opened on the given stream. writeTo closes
 * that writer afterwards, even when writing throws.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public abstract class StreamWriter {
    public abstract int getFormatVersion();

    public abstract void writeContent(ProtoSink protoSink);

    public final void writeTo(OutputStream outputStream) throws IOException {
        try (ProtoWriter writer = new ProtoWriter(outputStream)) {
            writeContent(writer);
        }
    }
}
