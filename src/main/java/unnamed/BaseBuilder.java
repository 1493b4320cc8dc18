package unnamed;

/**
 * Builder of a generated message (GeneratedMessageLite.Builder): it edits a mutable instance,
 * copied from the built one before the first change after a build.
 */
public class BaseBuilder {
    public final GeneratedMessageBase defaultInstance;
    public GeneratedMessageBase instance;

    /** A builder bound to no message yet: its default instance and instance are set later. */
    public BaseBuilder() {
        this.defaultInstance = null;
    }

    public BaseBuilder(GeneratedMessageBase defaultInstance) {
        this.defaultInstance = defaultInstance;
        if (defaultInstance.isMutable()) {
            throw new IllegalArgumentException("Default instance must be immutable.");
        }
        this.instance = defaultInstance.newEmptyInstance();
    }

    /** Makes the instance mutable before a change, copying it when it was already built. */
    public final void copyOnWrite() {
        if (!instance.isMutable()) {
            instance = instance.mutableCopy();
        }
    }
}
