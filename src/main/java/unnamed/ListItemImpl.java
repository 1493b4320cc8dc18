package unnamed;

/**
 * Adds no state or behaviour; everything comes from BaseBuilder and the message.
 */
public final class ListItemImpl extends BaseBuilder {

    public ListItemImpl(GeneratedMessageBase generatedMessageBase) {
        super(generatedMessageBase);
    }
}
