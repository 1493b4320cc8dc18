package unnamed;

/**
 * One frame of a GIF (gifdecoder's GifFrame), as a BufferState holds them.
 */
public final class FrameInfo {
    /** How long the frame shows, in milliseconds. */
    public int delay;
}
