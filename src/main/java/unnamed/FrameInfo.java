package unnamed;

/**
 * One frame of a GIF (gifdecoder's GifFrame), as a BufferState holds them.
 */
public final class FrameInfo {
}
