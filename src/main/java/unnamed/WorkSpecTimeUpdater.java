/*
 * Function over a SqlDatabase that writes time into one timestamp column of the workspec row whose
 * id is workSpecId: kind 0 sets schedule_requested_at and any other kind sets last_enqueue_time.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WorkSpecTimeUpdater implements Function1 {
    public final int kind;
    public final long time;
    public final String workSpecId;

    public WorkSpecTimeUpdater(int kind, String workSpecId, long time) {
        this.kind = kind;
        this.time = time;
        this.workSpecId = workSpecId;
    }

    @Override
    public final Object invoke(Object input) {
        int type = this.kind;
        String id = this.workSpecId;
        long timestamp = this.time;
        SqlDatabase db = (SqlDatabase) input;
        switch (type) {
            case 0:
                ClosableResource scheduleStatement = db.compile("UPDATE workspec SET schedule_requested_at=? WHERE id=?");
                try {
                    // Binding indexes count from 1: the time fills the first placeholder and the
                    // id the second.
                    scheduleStatement.putLong(1, timestamp);
                    scheduleStatement.putString(2, id);
                    scheduleStatement.execute();
                    // The change count is read before the finally block closes the statement, and
                    // close runs even when execute throws.
                    return DatabaseChanges.countChanges(db);
                } finally {
                    scheduleStatement.close();
                }
            default:
                ClosableResource enqueueStatement = db.compile("UPDATE workspec SET last_enqueue_time=? WHERE id=?");
                try {
                    enqueueStatement.putLong(1, timestamp);
                    enqueueStatement.putString(2, id);
                    enqueueStatement.execute();
                    // This kind returns Unit, so callers get no change count.
                    return Unit.INSTANCE;
                } finally {
                    enqueueStatement.close();
                }
        }
    }
}
