package unnamed;

/**
 * emoji2's EmojiCompat.Config as its default font-request config makes it: loader loads the emoji
 * metadata from the downloadable emoji font.
 */
public final class LoaderConfig {
    public final FontFetchLoader loader;

    public LoaderConfig(FontFetchLoader loader) {
        this.loader = loader;
    }
}
