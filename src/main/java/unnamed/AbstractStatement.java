/*
 * Base for statements tied to one SQLite connection and SQL string. close and reset only call
 * checkOpen here, so they fail once the closed flag has been set.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractStatement implements ClosableResource {

    public final String sql;
    public final SQLiteDatabase connection;
    public boolean closed;

    public AbstractStatement(SQLiteDatabase connection, String sql) {
        this.connection = connection;
        this.sql = sql;
    }

    /**
     * Raises the SQL exception with code 21 when closed is true and returns quietly otherwise;
     * subclasses can call it before any work on the connection.
     */
    public final void checkOpen() {
        if (closed) {
            CallerTypeHelper.throwSqlException(21, "statement is closed");
            throw null;
        }
    }

    @Override
    public void close() {
        checkOpen();
    }

    @Override
    public void reset() {
        checkOpen();
    }
}
