package unnamed;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.work.Constraints;
import androidx.work.Data;

import com.renroza.liquidglass.widgets.helper.TodoItemDao_Impl;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class IndexedQueryFunction implements Function1 {
    /**
     * Chooses the branch in invoke. Values 0 to 8 select the matching case, and any other value,
     * negative ones included, falls to the workspec query.
     */
    public final int kind;
    /**
     * Passed unchanged to each delegate in kinds 1 to 8. In the query branch it is the upper bound
     * bound into the LIMIT expression. In kind 0 it only appears in the exception message.
     */
    public final int index;

    /**
     * The parameter order is (index, kind), the reverse of the field order, so callers must pass
     * the index first.
     */
    public IndexedQueryFunction(int index, int kind) {
        this.kind = kind;
        this.index = index;
    }

    @Override
    public final Object invoke(Object object) {
        switch (kind) {
            case 0:
                // Always fails: reports the requested index as missing
                ((Integer) object).intValue();
                // Only reached if the cast and unboxing above succeed: a non-Integer argument
                // fails first with ClassCastException, and a null one with NullPointerException.
                throw new IndexOutOfBoundsException("Collection doesn't contain element at index " + index + '.');
            case 1:
                // Each delegating case casts the argument before calling, so passing anything
                // other than a SQLiteConnection fails with ClassCastException before any query
                // runs.
                return TodoItemDao_Impl.runInsertDefaultItem3(index, (SQLiteConnection) object);
            case 2:
                return TodoItemDao_Impl.runGetItemCountForWidget(index, (SQLiteConnection) object);
            case 3:
                return TodoItemDao_Impl.runGetTodoItemsForWidgetSync(index, (SQLiteConnection) object);
            case 4:
                return TodoItemDao_Impl.runGetTodoItemsForWidget(index, (SQLiteConnection) object);
            case 5:
                return TodoItemDao_Impl.runInsertDefaultItem1(index, (SQLiteConnection) object);
            case 6:
                return TodoItemDao_Impl.runInsertDefaultItem4(index, (SQLiteConnection) object);
            case 7:
                return TodoItemDao_Impl.runGetItemById(index, (SQLiteConnection) object);
            case 8:
                return TodoItemDao_Impl.runInsertDefaultItem2(index, (SQLiteConnection) object);
            default:
                // Enqueued work not yet scheduled, limited by the number of free scheduler slots
                SqlDatabase connection = (SqlDatabase) object;
                // The LIMIT is index minus the count of rows that have schedule_requested_at set,
                // no content_uri_triggers and a state outside 2, 3 and 5, floored at 0. With index
                // 20 and 15 such rows, at most 5 rows come back. With 25 such rows, MAX(-5, 0)
                // gives 0 and the list is empty.
                ClosableResource statement = connection.prepare("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at=-1 ORDER BY last_enqueue_time LIMIT (SELECT MAX(?-COUNT(*), 0) FROM workspec WHERE schedule_requested_at<>-1 AND LENGTH(content_uri_triggers)=0 AND state NOT IN (2, 3, 5))");
                try {
                    // Fills the single ? placeholder, the index inside the LIMIT subquery, with
                    // index widened to long.
                    statement.bindLong(1, (long) index);
                    // Each column position is looked up once before the loop, so every row is read
                    // by position. A missing column throws here, before any row is stepped.
                    int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                    int _columnIndexOfState = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "state");
                    int _columnIndexOfWorkerClassName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "worker_class_name");
                    int _columnIndexOfInputMergerClassName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input_merger_class_name");
                    int _columnIndexOfInput = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input");
                    int _columnIndexOfOutput = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "output");
                    int _columnIndexOfInitialDelay = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "initial_delay");
                    int _columnIndexOfIntervalDuration = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "interval_duration");
                    int _columnIndexOfFlexDuration = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flex_duration");
                    int _columnIndexOfRunAttemptCount = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_attempt_count");
                    int _columnIndexOfBackoffPolicy = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_policy");
                    int _columnIndexOfBackoffDelayDuration = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_delay_duration");
                    int _columnIndexOfLastEnqueueTime = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_enqueue_time");
                    int _columnIndexOfMinimumRetentionDuration = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "minimum_retention_duration");
                    int _columnIndexOfScheduleRequestedAt = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "schedule_requested_at");
                    int _columnIndexOfRunInForeground = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_in_foreground");
                    int _columnIndexOfOutOfQuotaPolicy = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "out_of_quota_policy");
                    int _columnIndexOfPeriodCount = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "period_count");
                    int _columnIndexOfGeneration = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "generation");
                    int _columnIndexOfNextScheduleTimeOverride = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override");
                    int _columnIndexOfNextScheduleTimeOverrideGeneration = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override_generation");
                    int _columnIndexOfStopReason = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "stop_reason");
                    int _columnIndexOfTraceTag = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trace_tag");
                    int _columnIndexOfBackoffOnSystemInterruptions = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_on_system_interruptions");
                    int _columnIndexOfRequiredNetworkType = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_type");
                    int _columnIndexOfRequiredNetworkRequest = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_request");
                    int _columnIndexOfRequiresCharging = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_charging");
                    int _columnIndexOfRequiresDeviceIdle = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_device_idle");
                    int _columnIndexOfRequiresBatteryNotLow = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_battery_not_low");
                    int _columnIndexOfRequiresStorageNotLow = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_storage_not_low");
                    int _columnIndexOfTriggerContentUpdateDelay = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_content_update_delay");
                    int _columnIndexOfTriggerMaxContentDelay = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_max_content_delay");
                    int _columnIndexOfContentUriTriggers = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_uri_triggers");
                    // Rows are added in ascending last_enqueue_time order, as given by the ORDER
                    // BY.
                    ArrayList _result = new ArrayList();
                    while (statement.step()) {
                        // Integer columns are stored as long and narrowed with (int), and flag
                        // columns become true for any nonzero value. Only trace_tag and
                        // backoff_on_system_interruptions are null-checked; they give null when
                        // the column is NULL. The Constraints object is built from the requirement
                        // and trigger columns, passed in the order its constructor takes them.
                        WorkSpecRecord demax = new WorkSpecRecord(statement.getText(_columnIndexOfId), WorkTypeConverters.intToWorkState((int) statement.getLong(_columnIndexOfState)), statement.getText(_columnIndexOfWorkerClassName), statement.getText(_columnIndexOfInputMergerClassName), Data.fromByteArray(statement.getBlob(_columnIndexOfInput)), Data.fromByteArray(statement.getBlob(_columnIndexOfOutput)), statement.getLong(_columnIndexOfInitialDelay), statement.getLong(_columnIndexOfIntervalDuration), statement.getLong(_columnIndexOfFlexDuration), new Constraints(WorkTypeConverters.bytesToNetworkRequest(statement.getBlob(_columnIndexOfRequiredNetworkRequest)), WorkTypeConverters.intToNetworkKind((int) statement.getLong(_columnIndexOfRequiredNetworkType)), ((int) statement.getLong(_columnIndexOfRequiresCharging)) != 0, ((int) statement.getLong(_columnIndexOfRequiresDeviceIdle)) != 0, ((int) statement.getLong(_columnIndexOfRequiresBatteryNotLow)) != 0, ((int) statement.getLong(_columnIndexOfRequiresStorageNotLow)) != 0, statement.getLong(_columnIndexOfTriggerContentUpdateDelay), statement.getLong(_columnIndexOfTriggerMaxContentDelay), WorkTypeConverters.bytesToContentUriTriggers(statement.getBlob(_columnIndexOfContentUriTriggers))), (int) statement.getLong(_columnIndexOfRunAttemptCount), WorkTypeConverters.intToBackoffMode((int) statement.getLong(_columnIndexOfBackoffPolicy)), statement.getLong(_columnIndexOfBackoffDelayDuration), statement.getLong(_columnIndexOfLastEnqueueTime), statement.getLong(_columnIndexOfMinimumRetentionDuration), statement.getLong(_columnIndexOfScheduleRequestedAt), ((int) statement.getLong(_columnIndexOfRunInForeground)) != 0, WorkTypeConverters.intToQuotaPolicy((int) statement.getLong(_columnIndexOfOutOfQuotaPolicy)), (int) statement.getLong(_columnIndexOfPeriodCount), (int) statement.getLong(_columnIndexOfGeneration), statement.getLong(_columnIndexOfNextScheduleTimeOverride), (int) statement.getLong(_columnIndexOfNextScheduleTimeOverrideGeneration), (int) statement.getLong(_columnIndexOfStopReason), statement.isNull(_columnIndexOfTraceTag) ? null : statement.getText(_columnIndexOfTraceTag), statement.isNull(_columnIndexOfBackoffOnSystemInterruptions) ? null : Boolean.valueOf(((int) statement.getLong(_columnIndexOfBackoffOnSystemInterruptions)) != 0));
                        _result.add(demax);
                    }
                    // An empty result set returns an empty list, never null.
                    return _result;
                } finally {
                    // Runs on the normal return and also when a lookup or row conversion throws,
                    // so the statement is released in both cases.
                    statement.close();
                }
        }
    }
}
