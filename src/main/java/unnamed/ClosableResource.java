package unnamed;

import androidx.sqlite.SQLiteStatement;

/**
 * A prepared SQLite statement (androidx.sqlite's SQLiteStatement) under the names Room's
 * generated code calls it by: putLong and putString bind an argument, execute runs the statement
 * once.
 */
public interface ClosableResource extends SQLiteStatement {

    default void putLong(int index, long value) {
        bindLong(index, value);
    }

    default void putString(int index, String value) {
        bindText(index, value);
    }

    default void execute() {
        step();
    }
}
