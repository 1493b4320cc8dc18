/*
 * Adds nothing to BaseBuilder; it only hands the given message to the BaseBuilder constructor.
 */
package unnamed;

public final class ForwardingWrapper extends BaseBuilder {
    public ForwardingWrapper(GeneratedMessageBase message) {
        super(message);
    }
}
