package unnamed;

import java.util.List;

/**
 * A repeated field of a generated message (protobuf's Internal.ProtobufList): a list that can be
 * made immutable once its message is built.
 */
public interface MessageList extends List {
    boolean isModifiable();

    void makeImmutable();
}
