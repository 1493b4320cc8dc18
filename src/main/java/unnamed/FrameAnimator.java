package unnamed;

/**
 * The GIF decoder that an animated frame loader ({@link AnimatedFrameLoader}) advances
 * (gifdecoder's StandardGifDecoder as the loader reads it): the parsed header with its frames
 * (state) and the index of the current frame, -1 before the first.
 */
public final class FrameAnimator {
    public BufferState state;
    public int frameIndex = -1;
}
