package unnamed;

/**
 * A loader of the emoji metadata repository (emoji2's EmojiCompat.MetadataRepoLoader):
 * initialize starts the load, whose repository or failure goes to the callback.
 */
public interface ServiceSource {
    void initialize(AbstractClientBuilder callback);
}
