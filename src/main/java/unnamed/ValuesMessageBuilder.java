package unnamed;

/** The builder of a ValuesMessage; it adds nothing to BaseBuilder. */
public final class ValuesMessageBuilder extends BaseBuilder {
    public ValuesMessageBuilder(GeneratedMessageBase defaultInstance) {
        super(defaultInstance);
    }
}
