package unnamed;

import androidx.sqlite.SQLite;

/**
 * Error helpers of the SQLite driver.
 */
public final class CallerTypeHelper {
    private CallerTypeHelper() {
    }

    /** Throws the SQLiteException for a SQLite result code and message. */
    public static void throwSqlException(int errorCode, String message) {
        SQLite.throwSQLiteException(errorCode, message);
    }
}
