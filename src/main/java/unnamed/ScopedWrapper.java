/*
 * Builder subclass that passes its GeneratedMessageBase config straight to BaseBuilder and adds
 * nothing.
 */
package unnamed;

public final class ScopedWrapper extends BaseBuilder {

    public ScopedWrapper(GeneratedMessageBase config) {
        super(config);
    }
}
