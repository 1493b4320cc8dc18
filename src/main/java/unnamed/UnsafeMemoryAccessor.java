/*
 * Reads and writes primitive values at raw offsets within an object through UnsafeBytes helpers.
 * Booleans and bytes use a big- or little-endian byte accessor, chosen by UnsafeBytes.isBigEndian.
 * Floats and doubles travel as their int and long bit patterns through getInt, putInt, getLong and
 * putLong. Each method behaves the same for mode 0 as for any other mode, and unaligned access is
 * always reported as unsupported.
 */
package unnamed;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends UnsafeAccessorBase {
    /**
     * Selects a switch branch in each accessor, and both branches are identical in every method.
     */
    public final int mode;

    public UnsafeMemoryAccessor(Unsafe unsafe, int mode) {
        super(unsafe);
        this.mode = mode;
    }

    /**
     * Getters take offset then target, while putters take target, offset, value. Any nonzero byte,
     * for example 2, reads as true, not only 1.
     */
    @Override
    public final boolean getBoolean(long offset, Object target) {
        switch (mode) {
            case 0:
                if (UnsafeBytes.isBigEndian) {
                    return UnsafeBytes.getByteBigEndian(offset, target) != 0;
                } else {
                    return UnsafeBytes.getByteLittleEndian(offset, target) != 0;
                }
            default:
                if (UnsafeBytes.isBigEndian) {
                    return UnsafeBytes.getByteBigEndian(offset, target) != 0;
                } else {
                    return UnsafeBytes.getByteLittleEndian(offset, target) != 0;
                }
        }
    }

    @Override
    public final byte getByte(long offset, Object target) {
        switch (mode) {
            case 0:
                if (UnsafeBytes.isBigEndian) {
                    return UnsafeBytes.getByteBigEndian(offset, target);
                } else {
                    return UnsafeBytes.getByteLittleEndian(offset, target);
                }
            default:
                if (UnsafeBytes.isBigEndian) {
                    return UnsafeBytes.getByteBigEndian(offset, target);
                } else {
                    return UnsafeBytes.getByteLittleEndian(offset, target);
                }
        }
    }

    /**
     * Reuses the 8-byte long read, so byte order follows getLong. For example, bits
     * 0x3FF0000000000000 read back as 1.0.
     */
    @Override
    public final double getDouble(long offset, Object target) {
        switch (mode) {
            case 0:
                return Double.longBitsToDouble(getLong(offset, target));
            default:
                return Double.longBitsToDouble(getLong(offset, target));
        }
    }

    /**
     * Reuses the 4-byte int read. For example, bits 0x3F800000 read back as 1.0f.
     */
    @Override
    public final float getFloat(long offset, Object target) {
        switch (mode) {
            case 0:
                return Float.intBitsToFloat(getInt(offset, target));
            default:
                return Float.intBitsToFloat(getInt(offset, target));
        }
    }

    /**
     * true is stored as byte 1 and false as 0, which getBoolean reads back unchanged.
     */
    @Override
    public final void putBoolean(Object target, long offset, boolean value) {
        switch (mode) {
            case 0:
                if (UnsafeBytes.isBigEndian) {
                    UnsafeBytes.putByteBigEndian(target, offset, value ? (byte) 1 : 0);
                } else {
                    UnsafeBytes.putByteLittleEndian(target, offset, value ? (byte) 1 : 0);
                }
                return;
            default:
                if (UnsafeBytes.isBigEndian) {
                    UnsafeBytes.putByteBigEndian(target, offset, value ? (byte) 1 : 0);
                } else {
                    UnsafeBytes.putByteLittleEndian(target, offset, value ? (byte) 1 : 0);
                }
                return;
        }
    }

    @Override
    public final void putByte(Object target, long offset, byte value) {
        switch (mode) {
            case 0:
                if (UnsafeBytes.isBigEndian) {
                    UnsafeBytes.putByteBigEndian(target, offset, value);
                } else {
                    UnsafeBytes.putByteLittleEndian(target, offset, value);
                }
                return;
            default:
                if (UnsafeBytes.isBigEndian) {
                    UnsafeBytes.putByteBigEndian(target, offset, value);
                } else {
                    UnsafeBytes.putByteLittleEndian(target, offset, value);
                }
                return;
        }
    }

    /**
     * doubleToLongBits collapses every NaN to one canonical pattern, so NaN payloads are not
     * preserved across a put and get.
     */
    @Override
    public final void putDouble(Object target, long offset, double value) {
        switch (mode) {
            case 0:
                putLong(target, offset, Double.doubleToLongBits(value));
                return;
            default:
                putLong(target, offset, Double.doubleToLongBits(value));
                return;
        }
    }

    /**
     * floatToIntBits likewise collapses every NaN to a single pattern before the 4-byte write.
     */
    @Override
    public final void putFloat(Object target, long offset, float value) {
        switch (mode) {
            case 0: {
                putInt(target, offset, Float.floatToIntBits(value));
                return;
            }
            default: {
                putInt(target, offset, Float.floatToIntBits(value));
                return;
            }
        }
    }

    /**
     * Returns false for every mode, so multi-byte access through this accessor is treated as
     * aligned only.
     */
    @Override
    public final boolean supportsUnalignedAccess() {
        switch (mode) {
            case 0:
                return false;
            default:
                return false;
        }
    }
}
