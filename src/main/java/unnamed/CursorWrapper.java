/*
 * Reads named string columns from the current row of a wrapped Android Cursor. One getter maps SQL
 * NULL to Java null, and the other fails with NullPointerException.
 */
package unnamed;

import android.database.Cursor;

public final class CursorWrapper {
    public final Cursor cursor;

    public CursorWrapper(Cursor cursor) {
        // Calling getClass rejects a null cursor with NullPointerException when the object is
        // constructed.
        cursor.getClass();
        this.cursor = cursor;
    }

    public final String getStringOrNull(String column) {
        Cursor cursor = this.cursor;
        int columnIndex = cursor.getColumnIndex(column);
        return cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
    }

    public final String getStringOrThrow(String column) {
        Cursor cursor = this.cursor;
        String string = cursor.getString(cursor.getColumnIndex(column));
        // This forces a NullPointerException when the column holds NULL, so callers never receive
        // null.
        string.getClass();
        return string;
    }
}
