package unnamed;

/**
 * Adds nothing to ViewHolderBase beyond passing the config through.
 */
public final class ScopedWrapper extends ViewHolderBase {

    public ScopedWrapper(ViewHolderConfig config) {
        super(config);
    }
}
