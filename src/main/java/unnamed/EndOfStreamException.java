package unnamed;

import java.io.IOException;

/**
 * The end of the data came before the image header was read (Glide's Reader.EndOfFileException).
 */
public final class EndOfStreamException extends IOException {
    public EndOfStreamException() {
        super("Unexpectedly reached end of a file");
    }
}
