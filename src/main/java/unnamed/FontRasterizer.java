package unnamed;

/**
 * An emoji that a font draws (emoji2's TypefaceEmojiRasterizer), as the emoji tree indexes it:
 * the code points of its sequence.
 */
public interface FontRasterizer {
    /** The code point at the index of the emoji's sequence. */
    int codePointAt(int index);
}
