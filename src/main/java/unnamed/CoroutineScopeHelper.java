package unnamed;

/**
 * Static helpers that R8 merged into one class; here the range check of Okio's segmented byte
 * strings.
 */
public final class CoroutineScopeHelper {
    private CoroutineScopeHelper() {
    }

    /**
     * Throws ArrayIndexOutOfBoundsException unless offset and byteCount lie within size bytes.
     */
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /** The number of rows that the last INSERT, UPDATE or DELETE on the connection changed. */
    public static int getChangedRows(SqlDatabase db) {
        return androidx.room.util.SQLiteConnectionUtil.getTotalChangedRows(db);
    }
}
