/*
 * Adapts a RandomAccessFile to the InputStream interface. Every read starts at the file's current
 * position and moves it forward. Closing the stream closes both the paired channel and the file.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public final class RandomAccessInputStream extends InputStream {
    public static final int START_OFFSET = 0;
    public final RandomAccessFile file;
    public final FileChannel channel;

    public RandomAccessInputStream(RandomAccessFile file, FileChannel channel) {
        this.file = file;
        this.channel = channel;
    }

    @Override
    public final void close() throws IOException {
        // The channel is closed before the file. If closing the channel throws, the file stays
        // open.
        channel.close();
        file.close();
    }

    @Override
    public final int read() throws IOException {
        // Returns -1 at end of file, as the file's own read does.
        return file.read();
    }

    @Override
    public final int read(byte[] bufferArray) throws IOException {
        return file.read(bufferArray);
    }

    @Override
    public final int read(byte[] bufferArray, int bufferOffset, int bufferLength) throws IOException {
        return file.read(bufferArray, bufferOffset, bufferLength);
    }
}
