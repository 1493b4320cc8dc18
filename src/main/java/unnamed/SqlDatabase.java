package unnamed;

import androidx.sqlite.SQLiteConnection;

/**
 * A connection to a SQLite database (androidx.sqlite's SQLiteConnection) whose statements are
 * ClosableResources; compile is another name of prepare.
 */
public interface SqlDatabase extends SQLiteConnection {

    @Override
    ClosableResource prepare(String sql);

    default ClosableResource compile(String sql) {
        return prepare(sql);
    }
}
