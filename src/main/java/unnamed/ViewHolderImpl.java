package unnamed;

/**
 * Adds no state or behaviour; everything comes from ViewHolderBase and the config.
 */
public final class ViewHolderImpl extends ViewHolderBase {

    public ViewHolderImpl(ViewHolderConfig viewHolderConfig) {
        super(viewHolderConfig);
    }
}
