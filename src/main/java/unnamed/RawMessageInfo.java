package unnamed;

/**
 * How a generated message describes its fields to the runtime (protobuf's RawMessageInfo): the
 * default instance, the encoded info string and its objects. The first char of the info holds the
 * flags: bit 1 proto2 syntax, bit 2 a message set, bit 4 editions.
 */
public final class RawMessageInfo {
    public final GeneratedMessageBase defaultInstance;
    public final String info;
    public final Object[] objects;
    public final int flags;

    public RawMessageInfo(GeneratedMessageBase defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
        this.flags = info.isEmpty() ? 0 : info.charAt(0);
    }

    /** 1 for proto2, 2 for proto3, 3 for editions. */
    public int syntax() {
        if ((flags & 1) != 0) {
            return 1;
        }
        return (flags & 4) == 4 ? 3 : 2;
    }

    /** The syntax as {@link #syntax()} numbers it. */
    public int getSyntax() {
        return syntax();
    }
}
