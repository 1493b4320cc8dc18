/*
 * Message schema that deals only with unknown fields and extensions. Hashing, equality and
 * serialized size read a message's unknownFields, merging is handed to SchemaHelpers, and size
 * results are cached in the field set. makeImmutable, isInitialized, writeTo and mergeFromBytes
 * never return normally. The getClass calls on the handlers only act as null checks.
 */
package unnamed;

import androidx.health.platform.client.proto.ByteString;
import androidx.health.platform.client.proto.CodedOutputStream;

public final class UnknownFieldSetSchema implements SchemaContract {
    /**
     * Handler for unknown fields, used directly by mergeFrom; the other methods only null-check
     * it.
     */
    public final UnknownFieldsHandler mergeHelper;
    public final ExtensionHandler extensionSchema;
    public final GeneratedMessageBase defaultInstance;

    public UnknownFieldSetSchema(UnknownFieldsHandler unknownFieldSchema, ExtensionHandler extensionSchema, GeneratedMessageBase defaultInstance) {
        this.mergeHelper = unknownFieldSchema;
        // Only extensionSchema is checked at construction; the unknown-field handler and the
        // default instance may be null here.
        if (extensionSchema == null) {
            throw new NullPointerException();
        }
        this.extensionSchema = extensionSchema;
        this.defaultInstance = defaultInstance;
    }

    @Override
    public final int hashCodeOf(GeneratedMessageBase message) {
        this.mergeHelper.getClass();
        // Hashing and equality ignore everything except unknownFields, which keeps hashCodeOf and
        // equalsOf consistent with each other.
        return message.unknownFields.hashCode();
    }

    @Override
    public final void mergeFrom(Object firstMessage, Object secondMessage) {
        SchemaHelpers.mergeUnknownFields(this.mergeHelper, firstMessage, secondMessage);
    }

    @Override
    public final void makeImmutable(Object message) {
        mergeHelper.getClass();
        UnknownFieldSet fields = ((GeneratedMessageBase) message).unknownFields;
        // The fields are frozen before the throwing call, so that change still takes effect even
        // though the method then fails.
        fields.mutable = false;
        extensionSchema.getClass();
        WidgetUtils.throwUnsupported(message);
        throw null;
    }

    @Override
    public final int serializedSize(GeneratedMessageBase message) {
        this.mergeHelper.getClass();
        UnknownFieldSet fields = message.unknownFields;
        // -1 marks a size not yet computed; after the first computation the total is stored in
        // memoized and returned as is.
        int size = fields.memoized;
        if (size != -1) {
            return size;
        }
        int total = 0;
        for (int i = 0; i < fields.count; i++) {
            int tag = fields.tags[i];
            // Shifting right by 3 drops the protobuf wire-type bits, leaving the field number; for
            // example tag 26 gives field 3.
            int tagNumber = tag >>> 3;
            ByteString data = (ByteString) fields.values[i];
            // Each entry is sized as a protobuf message-set item: start and end group tags for
            // field 1, a field 2 tag plus the field number as a varint, and the bytes as field 3.
            // Example: field 3 with 5 bytes costs 2 + 1 + 1 + (1 + 1 + 5) = 11 bytes.
            int headerSize = CodedOutputStream.computeTagSize(1) * 2;
            int tagSize = CodedOutputStream.computeTagSize(2);
            int idSize = CodedOutputStream.computeUInt32SizeNoTag(tagNumber);
            int dataSize = CodedOutputStream.computeBytesSize(3, data);
            total += headerSize + tagSize + idSize + dataSize;
        }
        fields.memoized = total;
        return total;
    }

    @Override
    public final boolean isInitialized(Object message) {
        this.extensionSchema.getClass();
        WidgetUtils.throwUnsupported(message);
        throw null;
    }

    @Override
    public final void mergeFromBytes(Object message, byte[] data, int offset, int length, SlotState registry) {
        GeneratedMessageBase msg = (GeneratedMessageBase) message;
        // A message still using the shared EMPTY set gets its own fresh set, so the shared one is
        // never written; the method then always throws the invalid-message exception.
        if (msg.unknownFields == UnknownFieldSet.EMPTY) {
            msg.unknownFields = UnknownFieldSet.newInstance();
        }
        throw MiscUtils.invalidMessage(message);
    }

    @Override
    public final void writeTo(Object message, ProtoWriter writer) {
        this.extensionSchema.getClass();
        WidgetUtils.throwUnsupported(message);
        throw null;
    }

    @Override
    public final boolean equalsOf(GeneratedMessageBase first, GeneratedMessageBase second) {
        this.mergeHelper.getClass();
        return first.unknownFields.equals(second.unknownFields);
    }

    @Override
    public final GeneratedMessageBase newInstance() {
        GeneratedMessageBase defaultInstance = this.defaultInstance;
        // A GeneratedMessageBase default creates a new mutable instance directly.
        if (defaultInstance instanceof GeneratedMessageBase) {
            return defaultInstance.newEmptyInstance();
        }
        MessageBuilder builder = (MessageBuilder) defaultInstance.dynamicMethod(5);
        // Either way the builder's instance is returned, after makeImmutable has been called on it
        // if it reported being mutable.
        if (!builder.instance.isMutable()) {
            return builder.instance;
        }
        builder.instance.makeImmutable();
        return builder.instance;
    }
}
