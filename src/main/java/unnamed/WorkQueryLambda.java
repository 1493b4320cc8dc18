package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Queries of WorkManager's DAOs that take one string and list one text column, run on a database
 * connection: kind 1 the work specs that depend on a work spec (DependencyDao's
 * getDependentWorkIds), kind 7 the unique names of a work spec, kind 19 the tags of a work spec.
 */
public final class WorkQueryLambda implements Function1 {
    public final String argument;
    public final int kind;

    public WorkQueryLambda(String argument, int kind) {
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object connection) {
        String sql;
        switch (kind) {
            case 1:
                sql = "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?";
                break;
            case 7:
                sql = "SELECT name FROM workname WHERE work_spec_id=?";
                break;
            case 19:
                sql = "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?";
                break;
            default:
                throw new IllegalArgumentException("Unknown work query " + kind);
        }
        SQLiteStatement statement = ((SQLiteConnection) connection).prepare(sql);
        try {
            statement.bindText(1, argument);
            ArrayList<String> result = new ArrayList<>();
            while (statement.step()) {
                result.add(statement.getText(0));
            }
            return result;
        } finally {
            statement.close();
        }
    }
}
