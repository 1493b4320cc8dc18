package unnamed;

import java.nio.charset.StandardCharsets;

/** Encoded sizes of string fields. */
public final class SizeHelpers {
    /** The slot key under which a string's encoded length could be kept for the write pass. */
    public static final BatteryLevel SIZE_CACHE = new BatteryLevel();

    private SizeHelpers() {
    }

    /**
     * A string field, tag included; null or empty strings are left out. The length is computed
     * here, so slots is not needed.
     */
    public static int computeFieldSize(ProtoFieldInfo field, String value, SlotTable2 slots) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return field.tagSize + VarInt.size(length) + length;
    }
}
