package unnamed;

/** Finds the info of generated message classes (protobuf's MessageInfoFactory). */
public interface MessageInfoSource {
    boolean isSupported(Class messageType);

    RawMessageInfo layoutFor(Class messageType);
}
