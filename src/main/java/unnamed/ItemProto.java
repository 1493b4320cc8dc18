/*
 * A generated message type with six fields, two strings and four ints. Each static setter writes
 * one field and sets that field's bit in bitField0_ to mark it present. dynamicMethod answers the
 * base class's requests for the schema, new instances, builders and the shared default instance,
 * which the static block registers.
 */
package unnamed;

public final class ItemProto extends GeneratedMessageBase {

    private static final ItemProto DEFAULT_INSTANCE = new ItemProto();
    /**
     * Presence bits: 1 code, 2 title, 4 kind, 8 summary, 16 count, 32 size.
     */
    private int bitField0_;
    private int code_;
    private String title_ = "";
    private String summary_ = "";
    private int kind_;
    private int count_;
    private int size_;

    static {
        GeneratedMessageBase.registerDefaultInstance(ItemProto.class, DEFAULT_INSTANCE);
    }

    public static void setSummary(ItemProto instance, String value) {
        instance.bitField0_ |= 8;
        instance.summary_ = value;
    }

    public static void setTitle(ItemProto instance, String value) {
        // Throws NullPointerException on a null value before any field or bit changes.
        value.getClass();
        instance.bitField0_ |= 2;
        instance.title_ = value;
    }

    public static void setSize(ItemProto instance, int value) {
        instance.bitField0_ |= 32;
        instance.size_ = value;
    }

    public static void setKind(ItemProto instance, int value) {
        // Stores whatever CategoryHelper.forNumber returns for the raw value, not the raw value
        // itself.
        instance.kind_ = CategoryHelper.forNumber(value);
        instance.bitField0_ |= 4;
    }

    public static void setCount(ItemProto instance, int value) {
        instance.bitField0_ |= 16;
        instance.count_ = value;
    }

    public static void setCode(ItemProto instance, int value) {
        instance.bitField0_ |= 1;
        instance.code_ = value;
    }

    public static ItemProtoBuilder newBuilder() {
        return (ItemProtoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Shifted down by one, so method 1 goes to case 0; method 2 and any value above 6 reach
        // the default branch.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fieldMetadata = {"", "", "", "", FieldDefaults.DEFAULT_KIND, "", "", ""};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", fieldMetadata);
            case 3:
                return new ItemProto();
            case 4:
                return new ItemProtoBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
