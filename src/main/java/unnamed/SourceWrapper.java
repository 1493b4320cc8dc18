/*
 * Adds no behavior of its own and only passes the message to BaseBuilder.
 */
package unnamed;

public final class SourceWrapper extends BaseBuilder {
    public SourceWrapper(GeneratedMessageBase base) {
        super(base);
    }
}
