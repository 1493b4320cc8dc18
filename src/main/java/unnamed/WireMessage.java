/*
 * Protobuf-style message of eleven fields that computes its encoded length once in the constructor
 * and writes its fields to a ProtoSink in the same order. encodedSize and writeContent must agree
 * field by field: scalar fields are skipped when zero, reference fields when null, and flags
 * unless its low byte is non-zero. mapPlatform translates an OpenTelemetry Severity into the
 * EnumValue used for category.
 */
package unnamed;

public final class WireMessage extends CodedEntry {
    public final FlagSet flags;
    public final String label;
    public final String tag;
    public final long seconds;
    public final long nanos;
    public final EnumValue category;
    public final byte[] payload;
    public final CodedEntry nested;
    public final EntryMessage[] entries;
    public final int count;
    public final byte[] extra;

    public WireMessage(long seconds, long nanos, EnumValue category, byte[] payload, CodedEntry nested, EntryMessage[] entries, int count, FlagSet flags, String label, String tag, byte[] extra) {
        // The size must reach the superclass before any field is assigned, so it comes from a
        // static helper that takes every argument.
        super(encodedSize(seconds, nanos, category, payload, nested, entries, count, flags, label, tag, extra));
        this.seconds = seconds;
        this.nanos = nanos;
        this.label = label;
        this.tag = tag;
        this.flags = flags;
        this.category = category;
        this.payload = payload;
        this.nested = nested;
        this.entries = entries;
        this.count = count;
        this.extra = extra;
    }

    // Encoded length of all fields, computed before the superclass constructor runs.
    private static int encodedSize(long seconds, long nanos, EnumValue category, byte[] payload, CodedEntry nested, EntryMessage[] entries, int count, FlagSet flags, String label, String tag, byte[] extra) {
        int size = WireSizes.sizeOfLong(WireMessageFields.seconds, seconds)
                + WireSizes.sizeOfLong(WireMessageFields.nanos, nanos);
        // category must be non-null. A value of zero is the default and adds nothing, matching
        // writeContent.
        int categoryValue = category.value;
        if (categoryValue != 0) {
            // Negative enum values take the full ten-byte varint.
            size += WireMessageFields.category.tagSize + (categoryValue >= 0 ? VarInts.sizeOf(categoryValue) : 10);
        }
        // payload, entries and extra are always handed to WireSizes, which decides their cost,
        // just as writeContent always hands them to the sink.
        size += WireSizes.sizeOfBytes(WireMessageFields.payload, payload);
        if (nested != null) {
            size += WireSizes.sizeOfMessage(WireMessageFields.nested, nested);
        }
        size += WireSizes.sizeOfRepeated(WireMessageFields.entries, entries);
        if (count != 0) {
            // count costs its tag plus its varint length and is counted only when non-zero, as in
            // writeContent.
            size += WireMessageFields.count.tagSize + VarInts.sizeOf(count);
        }
        // Only the low eight bits of flags count. When any of them is set, the field costs a tag
        // plus a fixed four-byte value, matching writeFixed32.
        if ((flags.bits & 0xff) != 0) {
            size += WireMessageFields.flags.tagSize + 4;
        }
        // label's cost is its tag size plus WireSizes.labelLength; tag is counted the same way
        // with WireSizes.tagLength.
        if (label != null) {
            size += WireMessageFields.label.tagSize + WireSizes.labelLength;
        }
        if (tag != null) {
            size += WireMessageFields.tag.tagSize + WireSizes.tagLength;
        }
        return WireSizes.sizeOfBytes(WireMessageFields.extra, extra) + size;
    }

    public static EnumValue mapPlatform(io.opentelemetry.api.logs.Severity kind) {
        // Maps each Severity ordinal from 0 to 24 one to one onto the SourceKindCodes constant of
        // the same number.
        switch (kind.ordinal()) {
            case 0:
                return SourceKindCodes.code0;
            case 1:
                return SourceKindCodes.code1;
            case 2:
                return SourceKindCodes.code2;
            case 3:
                return SourceKindCodes.code3;
            case 4:
                return SourceKindCodes.code4;
            case 5:
                return SourceKindCodes.code5;
            case 6:
                return SourceKindCodes.code6;
            case 7:
                return SourceKindCodes.code7;
            case 8:
                return SourceKindCodes.code8;
            case 9:
                return SourceKindCodes.code9;
            case 10:
                return SourceKindCodes.code10;
            case 11:
                return SourceKindCodes.code11;
            case 12:
                return SourceKindCodes.code12;
            case 13:
                return SourceKindCodes.code13;
            case 14:
                return SourceKindCodes.code14;
            case 15:
                return SourceKindCodes.code15;
            case 16:
                return SourceKindCodes.code16;
            case 17:
                return SourceKindCodes.code17;
            case 18:
                return SourceKindCodes.code18;
            case 19:
                return SourceKindCodes.code19;
            case 20:
                return SourceKindCodes.code20;
            case 21:
                return SourceKindCodes.code21;
            case 22:
                return SourceKindCodes.code22;
            case 23:
                return SourceKindCodes.code23;
            case 24:
                return SourceKindCodes.code24;
            // Any ordinal beyond 24 falls back to code0, the same as ordinal 0.
            default:
                return SourceKindCodes.code0;
        }
    }

    @Override
    public final void writeContent(ProtoSink protoSink) {
        // Writes fields in the same order, under the same zero and null checks, that encodedSize
        // uses, so the written fields and the counted fields stay in step.
        long seconds = this.seconds;
        if (seconds != 0) {
            protoSink.writeLong(WireMessageFields.seconds, seconds);
        }
        long nanos = this.nanos;
        if (nanos != 0) {
            protoSink.writeLong(WireMessageFields.nanos, nanos);
        }
        EnumValue category = this.category;
        if (category.value != 0) {
            protoSink.writeEnum(WireMessageFields.category, category);
        }
        protoSink.writeBytes(WireMessageFields.payload, this.payload);
        CodedEntry nested = this.nested;
        if (nested != null) {
            protoSink.writeMessage(WireMessageFields.nested, nested);
        }
        protoSink.writeRepeated(WireMessageFields.entries, this.entries);
        int count = this.count;
        if (count != 0) {
            protoSink.writeInt(WireMessageFields.count, count);
        }
        // Masked to the low byte here as in encodedSize, so higher flag bits are never written.
        int flagBits = this.flags.bits & 0xff;
        if (flagBits != 0) {
            protoSink.writeFixed32(WireMessageFields.flags, flagBits);
        }
        String label = this.label;
        if (label != null) {
            protoSink.writeString(WireMessageFields.label, label);
        }
        String tag = this.tag;
        if (tag != null) {
            protoSink.writeStringField(WireMessageFields.tag, tag);
        }
        protoSink.writeBytes(WireMessageFields.extra, this.extra);
    }
}
