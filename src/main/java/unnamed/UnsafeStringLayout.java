/*
 * Finds, once at class load and through UnsafeAccess, the offsets of String's value and coder
 * fields and the byte-array base offset. COMPACT_STRINGS_ENABLED is true only when both field
 * offsets were found.
 */
package unnamed;

import java.lang.reflect.Field;

public abstract class UnsafeStringLayout {

    public static final long STRING_CODER_OFFSET;

    public static final long STRING_VALUE_OFFSET;

    public static final int ARRAY_BASE_OFFSET;

    public static final boolean COMPACT_STRINGS_ENABLED;

    static {
        // Field offsets inside String, -1 where the field is missing or of another type
        long valueOffset;
        if (UnsafeAccess.AVAILABLE) {
            try {
                final Field valueField = String.class.getDeclaredField("value");
                // A value field of any other type, such as char[], yields -1, so the byte-array
                // layout is assumed only when it really holds.
                if (valueField.getType() == byte[].class) {
                    valueOffset = UnsafeAccess.objectFieldOffset(valueField);
                } else {
                    valueOffset = -1L;
                }
            }
            catch (Exception ex) {
                valueOffset = -1L;
            }
        } else {
            valueOffset = -1L;
        }
        STRING_VALUE_OFFSET = valueOffset;
        long coderOffset = -1L;
        if (UnsafeAccess.AVAILABLE) {
            try {
                final Field coderField = String.class.getDeclaredField("coder");
                if (coderField.getType() == Byte.TYPE) {
                    coderOffset = UnsafeAccess.objectFieldOffset(coderField);
                }
            }
            catch (Exception ex) {
                coderOffset = -1L;
            }
        }
        STRING_CODER_OFFSET = coderOffset;
        int arrayBaseOffset;
        // The array base offset does not depend on the field lookups; it is -1 only when
        // UnsafeAccess is unavailable.
        if (UnsafeAccess.AVAILABLE) {
            arrayBaseOffset = UnsafeAccess.arrayBaseOffset();
        } else {
            arrayBaseOffset = -1;
        }
        ARRAY_BASE_OFFSET = arrayBaseOffset;
        COMPACT_STRINGS_ENABLED = (UnsafeStringLayout.STRING_VALUE_OFFSET != -1L && UnsafeStringLayout.STRING_CODER_OFFSET != -1L);
    }
}
