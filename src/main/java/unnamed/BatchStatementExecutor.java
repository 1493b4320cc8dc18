/*
 * Runs one SQL statement, which a subclass supplies through createQuery, against a SqlDatabase for
 * one entity or for a batch. Each public method prepares the statement once, lets the subclass
 * bind an entity's values through bind, steps it, and closes it on every exit path. On failure,
 * any thrown Throwable goes to AppUtilsKt.closeResource before it is rethrown. The single-entity
 * form returns the changed-row count read from the database after closing, and the batch forms add
 * up that count after each step.
 */
package unnamed;

import java.util.Iterator;

public abstract class BatchStatementExecutor {
    public abstract void bind(final ClosableResource closableResource, final Object obj);

    public abstract String createQuery();

    public final int handle(SqlDatabase sqlDatabase, Object entity) {
        // Calling getClass on a null database throws NullPointerException before the entity check,
        // so a null database fails even when entity is null.
        sqlDatabase.getClass();
        if (entity == null) {
            return 0;
        }
        ClosableResource statement = sqlDatabase.prepare(createQuery());
        try {
            bind(statement, entity);
            statement.step();
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                AppUtilsKt.closeResource(statement, th);
            }
        }
        AppUtilsKt.closeResource(statement, null);
        return CoroutineScopeHelper.getChangedRows(sqlDatabase);
    }

    public final int handleMultiple(SqlDatabase sqlDatabase, Iterable<Object> entities) {
        sqlDatabase.getClass();
        if (entities == null) {
            return 0;
        }
        int total = 0;
        // One prepared statement serves the whole batch, and reset after each step readies it for
        // the next bind. Example: entities A, null and B, each changing one row, give a total of
        // 2, because the null is skipped.
        ClosableResource statement = sqlDatabase.prepare(createQuery());
        try {
            Iterator it = entities.iterator();
            while (it.hasNext()) {
                Object entity = it.next();
                if (entity != null) {
                    bind(statement, entity);
                    statement.step();
                    statement.reset();
                    total += CoroutineScopeHelper.getChangedRows(sqlDatabase);
                }
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                AppUtilsKt.closeResource(statement, th);
            }
        }
        AppUtilsKt.closeResource(statement, null);
        return total;
    }

    public final int handleMultiple(SqlDatabase sqlDatabase, Object[] entities) {
        sqlDatabase.getClass();
        if (entities == null) {
            return 0;
        }
        int total = 0;
        ClosableResource statement = sqlDatabase.prepare(createQuery());
        try {
            int length = entities.length;
            int index = 0;
            while (index < length) {
                Object entity = entities[index];
                index++;
                if (entity != null) {
                    bind(statement, entity);
                    statement.step();
                    statement.reset();
                    total += CoroutineScopeHelper.getChangedRows(sqlDatabase);
                }
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                AppUtilsKt.closeResource(statement, th);
            }
        }
        AppUtilsKt.closeResource(statement, null);
        return total;
    }
}
