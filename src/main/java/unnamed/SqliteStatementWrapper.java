/*
 * Adapts a SQLiteStatement to Executable; the superclass receives the same statement, and execute
 * returns neither a row id nor a change count.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteProgram;

/**
 * Wraps a {@link SQLiteStatement} and executes it.
 */
public final class SqliteStatementWrapper extends FrameworkSQLiteProgram implements Executable {

  public final SQLiteStatement statement;

  public SqliteStatementWrapper(SQLiteStatement statement) {
    super(statement);
    this.statement = statement;
  }

  @Override
  public final void execute() {
    statement.execute();
  }
}
