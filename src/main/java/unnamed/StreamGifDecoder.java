/*
 * Glide decoder for GIF data arriving as an InputStream. The check method refuses the source when
 * animation is disabled. Otherwise it accepts the source only when the header parsers in list a,
 * using pool c, identify a GIF. The decode method buffers the whole stream into a byte array and
 * passes it, wrapped as a ByteBuffer, to decoder b with the requested size and options.
 */
package unnamed;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class StreamGifDecoder implements ResourceDecoder {
    public final ArrayList a;
    public final ResourceDecoder b;
    public final ArrayPool c;

    public StreamGifDecoder(ArrayList a, ResourceDecoder b, ArrayPool c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final ValueProvider a(Object source, int width, int height, Options options) {
        InputStream inputStream = (InputStream) source;
        // Chunks are 16 KiB, and the output buffer grows as needed, so memory use reaches the full
        // stream size.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(16384);
        byte[] e;
        // Reads the whole stream into memory; a read failure is logged and yields no result
        try {
            byte[] buffer = new byte[16384];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            e = outputStream.toByteArray();
        } catch (IOException ioException) {
            // The warning is written only when that level is enabled for this tag.
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", ioException);
            }
            e = null;
        }
        // A read failure ends as a null result for the caller rather than an exception.
        if (e == null) {
            return null;
        }
        return this.b.a(ByteBuffer.wrap(e), width, height, options);
    }

    @Override
    public final boolean b(Object source, Options options) throws IOException {
        InputStream inputStream = (InputStream) source;
        // When animation is disabled, the stream is refused without being read.
        if (((Boolean) options.get(GifOptions.disableAnimation)).booleanValue()) {
            return false;
        }
        // Any type other than GIF, including an unrecognised header, is refused.
        return ImageHeaderParserUtils.getType(this.a, inputStream, this.c) == ImageHeaderParser.ImageType.GIF;
    }
}
