package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

/**
 * Runs database work on a connection to its database; dispatch runs the block for the given
 * statement in a suspending call.
 */
public abstract class DatabaseRunner {
    public SqlDatabase database;

    public abstract Object dispatch(String sql, Function1 block, ContinuationImpl continuation);
}
