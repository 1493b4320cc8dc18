/*
 * Implements MessageOps over a message's unknown-field set. Equality and hash code compare only
 * that set, serialized size is summed from its entries and cached, and merging two messages goes
 * to SchemaUtils.mergeFields. makeImmutable, mergeFrom, isInitialized and mergeFromBytes each end
 * by throwing what MiscUtils.newClassCast returns.
 */
package unnamed;

import androidx.health.platform.client.proto.ByteString;
import androidx.health.platform.client.proto.CodedOutputStream;
import androidx.health.platform.client.proto.ExtensionRegistryLite;

public final class MessageSchema implements MessageOps {
    public final GeneratedMessageBase source;

    public MessageSchema(RawMessageInfo messageInfo, GeneratedMessageBase source) {
        this.source = source;
    }

    @Override
    public final GeneratedMessageBase buildPartial() {
        GeneratedMessageBase extendableMessage = this.source;
        if (extendableMessage instanceof GeneratedMessageBase) {
            return extendableMessage.newEmptyInstance();
        }
        BaseBuilder builder = (BaseBuilder) extendableMessage.dynamicMethod(5);
        if (!builder.instance.isMutable()) {
            return builder.instance;
        }
        GeneratedMessageBase m = builder.instance;
        m.makeImmutable();
        return builder.instance;
    }

    @Override
    public final void makeImmutable(Object message) {
        GeneratedMessageBase m = (GeneratedMessageBase) message;
        UnknownFieldSet unknownFieldSet = m.unknownFields;
        // Clears the mutable flag on the unknown-field set before the throw below.
        if (unknownFieldSet.mutable) {
            unknownFieldSet.mutable = false;
        }
        throw MiscUtils.newClassCast(m);
    }

    @Override
    public final void mergeFrom(Object message, ExtensionRegistryLite extensionRegistryLite) {
        throw MiscUtils.newClassCast(message);
    }

    @Override
    public final boolean isEqual(GeneratedMessageBase message, GeneratedMessageBase other) {
        // Two messages count as equal here when their unknown-field sets are, whatever else they
        // hold.
        return message.unknownFields.equals(other.unknownFields);
    }

    @Override
    public final void mergeMessage(Object destMessage, Object srcMessage) {
        SchemaUtils.mergeFields(destMessage, srcMessage);
    }

    @Override
    public final boolean isInitialized(Object message) {
        throw MiscUtils.newClassCast(message);
    }

    @Override
    public final int computeHashCode(GeneratedMessageBase message) {
        return message.unknownFields.hashCode();
    }

    @Override
    public final int getSerializedSize(GeneratedMessageBase message) {
        UnknownFieldSet unknownFieldSet = message.unknownFields;
        // The computed size is cached in the field set; -1 means not yet computed.
        int size = unknownFieldSet.memoized;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        for (int i = 0; i < unknownFieldSet.count; i++) {
            // Drops the three low wire-type bits of the tag, so tag 42 gives field number 5.
            int fieldNumber = unknownFieldSet.tags[i] >>> 3;
            ByteString value = (ByteString) unknownFieldSet.values[i];
            int startTagSize = CodedOutputStream.computeUInt32SizeNoTag(8);
            int typeTagSize = CodedOutputStream.computeUInt32SizeNoTag(16);
            int typeIdSize = CodedOutputStream.computeUInt32SizeNoTag(fieldNumber) + typeTagSize;
            int messageTagSize = CodedOutputStream.computeUInt32SizeNoTag(24);
            int length = value.size();
            // Each entry is sized as a wrapped item: two one-byte markers, the field number with
            // its tag, the length prefix, the bytes and a closing tag. Field 5 with 10 bytes
            // totals 2 + 2 + 1 + 10 + 1 = 16.
            size2 += startTagSize + startTagSize + typeIdSize + CodedOutputStream.computeUInt32SizeNoTag(length) + length + messageTagSize;
        }
        // An empty set caches 0, so later calls skip the loop.
        unknownFieldSet.memoized = size2;
        return size2;
    }

    @Override
    public final void mergeFromBytes(Object message, byte[] data, int offset, int limit, SlotState parserContext) {
        GeneratedMessageBase m = (GeneratedMessageBase) message;
        UnknownFieldSet unknownFieldSet = m.unknownFields;
        // The shared EMPTY set is replaced with a fresh instance so this message does not write
        // into a set that other messages also point to.
        if (unknownFieldSet == UnknownFieldSet.EMPTY) {
            m.unknownFields = UnknownFieldSet.newInstance();
        }
        throw MiscUtils.newClassCast(m);
    }
}
