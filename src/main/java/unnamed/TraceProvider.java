package unnamed;

import androidx.emoji2.text.EmojiCompat;

/**
 * The process-wide emoji support (emoji2's EmojiCompat).
 */
public final class TraceProvider {
    private TraceProvider() {
    }

    /** The configured EmojiCompat; it fails when emoji support was not initialized. */
    public static EmojiCompat getInstance() {
        return EmojiCompat.get();
    }
}
