package unnamed;

/**
 * Adds no state or behaviour; everything comes from ListItemBase and the message.
 */
public final class ListItemImpl extends ListItemBase {

    public ListItemImpl(GeneratedMessageBase generatedMessageBase) {
        super(generatedMessageBase);
    }
}
