package unnamed;

import java.nio.ByteOrder;

/**
 * Single bytes read and written through the aligned int that holds them (protobuf's UnsafeUtil
 * for platforms without byte access), by the platform's byte order.
 */
public final class UnsafeBytes {
    public static final boolean isBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    public static byte getByteBigEndian(long offset, Object target) {
        return (byte) ((UnsafeAccess.UNSAFE.getInt(target, offset & ~3L) >>> (int) (((~offset) & 3) << 3)) & 0xFF);
    }

    public static byte getByteLittleEndian(long offset, Object target) {
        return (byte) ((UnsafeAccess.UNSAFE.getInt(target, offset & ~3L) >>> (int) ((offset & 3) << 3)) & 0xFF);
    }

    public static void putByteBigEndian(Object target, long offset, byte value) {
        int intValue = UnsafeAccess.UNSAFE.getInt(target, offset & ~3L);
        int shift = ((~(int) offset) & 3) << 3;
        int output = (intValue & ~(0xFF << shift)) | ((0xFF & value) << shift);
        UnsafeAccess.UNSAFE.putInt(target, offset & ~3L, output);
    }

    public static void putByteLittleEndian(Object target, long offset, byte value) {
        int intValue = UnsafeAccess.UNSAFE.getInt(target, offset & ~3L);
        int shift = (((int) offset) & 3) << 3;
        int output = (intValue & ~(0xFF << shift)) | ((0xFF & value) << shift);
        UnsafeAccess.UNSAFE.putInt(target, offset & ~3L, output);
    }
}
