package unnamed;

import java.util.Iterator;

/**
 * Runs the statement from createQuery once per bound item and returns the number of rows changed.
 */
public abstract class BatchStatementExecutor {
    public abstract void bind(final ClosableResource closableResource, final Object obj);

    public abstract String createQuery();

    public final int handle(SqlDatabase sqlDatabase, Object obj) {
        // Forces a NullPointerException for a null database, even when the item is null.
        sqlDatabase.getClass();
        // A null item returns 0 without preparing a statement.
        if (obj == null) {
            return 0;
        }
        ClosableResource statement = sqlDatabase.prepare(createQuery());
        try {
            bind(statement, obj);
            statement.step();
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                AppUtilsKt.closeResource(statement, th);
            }
        }
        AppUtilsKt.closeResource(statement, null);
        // The changed-row count is read after the statement is closed.
        return CoroutineScopeHelper.getChangedRows(sqlDatabase);
    }

    /**
     * Reuses one prepared statement for every element. Null elements are skipped and add nothing.
     */
    public final int handleMultiple(SqlDatabase sqlDatabase, Iterable<Object> iterable) {
        sqlDatabase.getClass();
        if (iterable == null) {
            return 0;
        }
        int i = 0;
        ClosableResource statement = sqlDatabase.prepare(createQuery());
        try {
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (next != null) {
                    bind(statement, next);
                    statement.step();
                    // reset lets the next bind and step start from a clean statement.
                    statement.reset();
                    // Counts accumulate per element; for example, three elements with one null,
                    // each changing one row, return 2.
                    i += CoroutineScopeHelper.getChangedRows(sqlDatabase);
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
        return i;
    }

    /**
     * The array form follows the same rules as the Iterable form.
     */
    public final int handleMultiple(SqlDatabase sqlDatabase, Object[] objArr) {
        sqlDatabase.getClass();
        if (objArr == null) {
            return 0;
        }
        int i = 0;
        ClosableResource statement = sqlDatabase.prepare(createQuery());
        try {
            int length = objArr.length;
            int i2 = 0;
            while (i2 < length) {
                Object obj = objArr[i2];
                i2++;
                if (obj != null) {
                    bind(statement, obj);
                    statement.step();
                    statement.reset();
                    i += CoroutineScopeHelper.getChangedRows(sqlDatabase);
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
        return i;
    }
}
