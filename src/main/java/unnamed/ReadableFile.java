/*
 * Wraps one file opened for synchronous reading and writing, with a size limit fixed at
 * construction. A ResourceHandle built over the RandomAccessInputStream does the closing, and
 * close() runs it once. compact() drops everything before the current file pointer and deletes the
 * file once it is empty. deleteFile, close and compact lock on the instance, so compacting cannot
 * interleave with closing.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ReadableFile implements Closeable {
    public final File file;
    public final RandomAccessInputStream fileAccess;
    public final AtomicBoolean closed;
    public final ResourceHandle writer;
    public final ComponentA config;
    public final long sizeLimit;

    public ReadableFile(File file, long sizeLimit, StorageSettings queuePlusOne) throws IOException {
        var config1 = ComponentA.DEFAULT;
        this.closed = new AtomicBoolean(false);
        this.file = file;
        this.config = config1;
        // The effective limit adds the settings' extraLimit to the caller's value; for example,
        // 1000 plus 24 gives 1024.
        this.sizeLimit = sizeLimit + queuePlusOne.extraLimit;
        int startOffset = RandomAccessInputStream.START_OFFSET;
        // Mode rwd writes file content synchronously to the device on each update, and
        // force(false) flushes pending content without metadata.
        RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
        FileChannel channel = accessFile.getChannel();
        channel.force(false);
        this.fileAccess = new RandomAccessInputStream(accessFile, channel);
        this.writer = new ResourceHandle(1, this.fileAccess);
    }

    /**
     * Closes before deleting. A failed delete raises an IOException naming the file, and the file
     * stays closed.
     */
    public final void deleteFile() throws IOException {
        synchronized (this) {
            close();
            if (!this.file.delete()) {
                throw new IOException("Could not delete file: " + this.file);
            }
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        synchronized (this) {
            // compareAndSet lets only the first close() reach writer.close(); later calls do
            // nothing.
            if (this.closed.compareAndSet(false, true)) {
                this.writer.close();
            }
        }
    }

    /**
     * Moves the unread tail to the start of the file. With a 100-byte file and the pointer at 40,
     * the 60 remaining bytes are read, the file is truncated to 60, the bytes are written back at
     * 0 and the pointer is reset to 0.
     */
    public final void compact() throws IOException {
        synchronized (this) {
            RandomAccessInputStream fr = this.fileAccess;
            FileChannel channel = fr.channel;
            java.io.RandomAccessFile accessFile = fr.file;
            long position = accessFile.getFilePointer();
            if (position != 0) {
                long afterLen = channel.size() - position;
                if (afterLen > 0) {
                    byte[] data = new byte[(int) afterLen];
                    accessFile.read(data);
                    accessFile.seek(0L);
                    // Truncating before the rewrite leaves the file exactly afterLen bytes long.
                    channel.truncate(afterLen);
                    accessFile.write(data);
                    accessFile.seek(0L);
                } else {
                    // A pointer at or past the end means every byte has been consumed, so the file
                    // is emptied.
                    channel.truncate(0L);
                }
            }
            // An empty file, whether it was just emptied or was already empty, is closed and
            // deleted.
            if (this.fileAccess.channel.size() == 0) {
                deleteFile();
            }
        }
    }

    @Override
    public final String toString() {
        return "ReadableFile{file=" + this.file + '}';
    }
}
