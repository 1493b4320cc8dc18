package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;

/**
 * Reads the SystemIdInfo row of one generation of a work spec on a WorkManager database
 * connection; null when the work has no system id.
 */
public final class SystemIdQuery implements Function1 {
    public final String workSpecId;
    public final int generation;
    public final int kind;

    public SystemIdQuery(String workSpecId, int generation, int kind) {
        this.workSpecId = workSpecId;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object connection) {
        SQLiteStatement statement = ((SQLiteConnection) connection)
                .prepare("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?");
        try {
            statement.bindText(1, workSpecId);
            statement.bindLong(2, generation);
            if (!statement.step()) {
                return null;
            }
            int idColumn = statement.getColumnNames().indexOf("work_spec_id");
            int generationColumn = statement.getColumnNames().indexOf("generation");
            int systemIdColumn = statement.getColumnNames().indexOf("system_id");
            return new WorkTagRecord(statement.getText(idColumn), (int) statement.getLong(generationColumn),
                    (int) statement.getLong(systemIdColumn));
        } finally {
            statement.close();
        }
    }
}
