package unnamed;

import java.util.function.BiConsumer;

/**
 * Copies each extended attribute it is handed into its target; kind 2 (the only kind files make)
 * puts it into a TaggedWorkRequestBuilder.
 */
public final class AttributeForwarder implements BiConsumer {
    public final int kind;
    public final Object target;

    public AttributeForwarder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object key, Object value) {
        if (kind != 2) {
            throw new IllegalStateException("No attribute forwarder of kind " + kind);
        }
        ((TaggedWorkRequestBuilder) target).put((AttributeName) key, value);
    }
}
