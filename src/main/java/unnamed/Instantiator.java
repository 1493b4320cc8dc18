package unnamed;

/** Makes new mutable messages from a default instance (protobuf's NewInstanceSchema). */
public final class Instantiator {
    public Object newInstance(Object defaultInstance) {
        // dynamicMethod 4 is a new mutable instance.
        return ((GeneratedMessageBase) defaultInstance).dynamicMethod(4);
    }
}
