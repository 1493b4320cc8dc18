package unnamed;

/** Builder of {@link ItemProto} messages. */
public final class ItemProtoBuilder extends BaseBuilder {
    public ItemProtoBuilder(GeneratedMessageBase defaultInstance) {
        super(defaultInstance);
    }
}
