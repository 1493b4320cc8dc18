/*
 * Builder over a GeneratedMessageBase that adds nothing beyond what BaseBuilder supplies.
 */
package unnamed;

public final class ViewHolderImpl extends BaseBuilder {

    public ViewHolderImpl(GeneratedMessageBase viewHolderConfig) {
        super(viewHolderConfig);
    }
}
