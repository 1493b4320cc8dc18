/*
 * Moves whole files and streams into ByteBuffers and back: mapFile maps a file read-only, readAll
 * drains a stream into a heap or direct buffer, toByteArray extracts bytes up to the limit, and
 * writeFile writes a buffer from position zero. readAll reuses one 16 KiB scratch array through
 * spareBuffer, and a caller that finds it taken allocates its own.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

public abstract class FileBuffers {

  /**
   * Holds at most one spare array, and readAll puts its array back even when reading fails.
   */
  public static final AtomicReference<byte[]> spareBuffer = new AtomicReference<>();

  public static MappedByteBuffer mapFile(File file) {
    try {
      RandomAccessFile raf = null;
      FileChannel channel = null;
      try {
        long fileSize = file.length();
        // A MappedByteBuffer is int-indexed, so a larger file cannot be mapped.
        if (fileSize > Integer.MAX_VALUE) {
          throw new IOException("File too large to map into memory");
        }
        // File.length also returns 0 for a missing file, so that case fails here too.
        if (fileSize == 0) {
          throw new IOException("File unsuitable for memory mapping");
        }
        raf = new RandomAccessFile(file, "r");
        channel = raf.getChannel();
        // load() pulls the pages in now, and the mapping stays valid after the channel closes
        // below.
        return channel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize).load();
      } finally {
        if (channel != null) try {
          channel.close();
        } catch (IOException ignored) {
        }
        if (raf != null) try {
          raf.close();
        } catch (IOException ignored) {
        }
      }
    } catch (Throwable t) {
      // IOExceptions leave undeclared through sneakyThrow.
      throw sneakyThrow(t);
    }
  }

  public static ByteBuffer readAll(InputStream in, boolean heap) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream(16 * 1024);
    byte[] buffer = spareBuffer.getAndSet(null);
    if (buffer == null) {
      buffer = new byte[16 * 1024];
    }
    try {
      int read;
      while ((read = in.read(buffer)) >= 0) {
        out.write(buffer, 0, read);
      }
    } finally {
      spareBuffer.set(buffer);
    }
    byte[] bytes = out.toByteArray();
    if (heap) {
      return ByteBuffer.wrap(bytes);
    } else {
      // put leaves the position at the end, so rewind makes the copied bytes readable.
      return rewind(ByteBuffer.allocateDirect(bytes.length).put(bytes));
    }
  }

  public static ByteBuffer rewind(ByteBuffer dataBuffer) {
    return (ByteBuffer) ((Buffer) dataBuffer).position(0);
  }

  public static byte[] toByteArray(ByteBuffer buffer) {
    byte[] buf;
    int offset;
    int limit;
    ArraySlice slice = null;
    if (!buffer.isReadOnly() && buffer.hasArray()) {
      buf = buffer.array();
      offset = buffer.arrayOffset();
      limit = buffer.limit();
      slice = new ArraySlice();
      {
        slice.array = buf;
        slice.offset = offset;
        slice.limit = limit;
      }
    }
    // The backing array is returned as-is only if it starts at offset 0 and the limit covers all
    // of it, e.g. a wrapped 10-byte array with limit 10; with limit 8, bytes 0 to 7 are copied
    // through a read-only view, so the caller's position is left as it was.
    if (slice == null || slice.offset != 0 || slice.limit != ((byte[]) slice.array).length) {
      buffer = buffer.asReadOnlyBuffer();
      buf = new byte[buffer.limit()];
      ((Buffer) buffer).position(0);
      buffer.get(buf);
    } else {
      buf = buffer.array();
    }
    return buf;
  }

  public static void writeFile(ByteBuffer buffer, File file) throws IOException {
    rewind(buffer);
    RandomAccessFile raf = null;
    FileChannel channel = null;
    try {
      // rw mode creates a missing file but does not truncate an existing one.
      raf = new RandomAccessFile(file, "rw");
      channel = raf.getChannel();
      channel.write(buffer);
      channel.force(false);
      channel.close();
      raf.close();
    } finally {
      // On success the channel and file are already closed, and closing them again has no effect.
      if (channel != null) {
        try {
          channel.close();
        } catch (IOException ignored) {
        }
      }
      if (raf != null) {
        try {
          raf.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  // Rethrows any throwable without declaring checked exceptions.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
