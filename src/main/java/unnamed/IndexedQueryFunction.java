package unnamed;

import com.renroza.liquidglass.widgets.helper.TodoItemDao_Impl;

import java.util.ArrayList;

public final class IndexedQueryFunction implements UnaryFunction {
    /**
     * Selects which query or action invoke runs; index is its single argument.
     */
    public final int kind;
    public final int index;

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
                throw new IndexOutOfBoundsException("Collection doesn't contain element at index " + index + '.');
            case 1:
                return TodoItemDao_Impl.runInsertDefaultItem3(index, (SqlDatabase) object);
            case 2:
                return TodoItemDao_Impl.runGetItemCountForWidget(index, (SqlDatabase) object);
            case 3:
                return TodoItemDao_Impl.runGetTodoItemsForWidgetSync(index, (SqlDatabase) object);
            case 4:
                return TodoItemDao_Impl.runGetTodoItemsForWidget(index, (SqlDatabase) object);
            case 5:
                return TodoItemDao_Impl.runInsertDefaultItem1(index, (SqlDatabase) object);
            case 6:
                return TodoItemDao_Impl.runInsertDefaultItem4(index, (SqlDatabase) object);
            case 7:
                return TodoItemDao_Impl.runGetItemById(index, (SqlDatabase) object);
            case 8:
                return TodoItemDao_Impl.runInsertDefaultItem2(index, (SqlDatabase) object);
            default:
                // Enqueued work not yet scheduled, limited by the number of free scheduler slots
                SqlDatabase connection = (SqlDatabase) object;
                // The LIMIT is the free capacity: index minus the count of unfinished,
                // already-scheduled work without content URI triggers, never below zero. For
                // example, index 20 with 15 such rows returns at most 5 rows, and with 25 rows it
                // returns none.
                ClosableResource statement = connection.prepare("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at=-1 ORDER BY last_enqueue_time LIMIT (SELECT MAX(?-COUNT(*), 0) FROM workspec WHERE schedule_requested_at<>-1 AND LENGTH(content_uri_triggers)=0 AND state NOT IN (2, 3, 5))");
                try {
                    // Fills the single placeholder, the capacity inside the LIMIT subquery.
                    statement.bindLong(1, (long) index);
                    // Column positions are looked up by name once, before the loop, so each row is
                    // read by position.
                    int _columnIndexOfId = SvgPathParser.getColumnIndexOrThrow(statement, "id");
                    int _columnIndexOfState = SvgPathParser.getColumnIndexOrThrow(statement, "state");
                    int _columnIndexOfWorkerClassName = SvgPathParser.getColumnIndexOrThrow(statement, "worker_class_name");
                    int _columnIndexOfInputMergerClassName = SvgPathParser.getColumnIndexOrThrow(statement, "input_merger_class_name");
                    int _columnIndexOfInput = SvgPathParser.getColumnIndexOrThrow(statement, "input");
                    int _columnIndexOfOutput = SvgPathParser.getColumnIndexOrThrow(statement, "output");
                    int _columnIndexOfInitialDelay = SvgPathParser.getColumnIndexOrThrow(statement, "initial_delay");
                    int _columnIndexOfIntervalDuration = SvgPathParser.getColumnIndexOrThrow(statement, "interval_duration");
                    int _columnIndexOfFlexDuration = SvgPathParser.getColumnIndexOrThrow(statement, "flex_duration");
                    int _columnIndexOfRunAttemptCount = SvgPathParser.getColumnIndexOrThrow(statement, "run_attempt_count");
                    int _columnIndexOfBackoffPolicy = SvgPathParser.getColumnIndexOrThrow(statement, "backoff_policy");
                    int _columnIndexOfBackoffDelayDuration = SvgPathParser.getColumnIndexOrThrow(statement, "backoff_delay_duration");
                    int _columnIndexOfLastEnqueueTime = SvgPathParser.getColumnIndexOrThrow(statement, "last_enqueue_time");
                    int _columnIndexOfMinimumRetentionDuration = SvgPathParser.getColumnIndexOrThrow(statement, "minimum_retention_duration");
                    int _columnIndexOfScheduleRequestedAt = SvgPathParser.getColumnIndexOrThrow(statement, "schedule_requested_at");
                    int _columnIndexOfRunInForeground = SvgPathParser.getColumnIndexOrThrow(statement, "run_in_foreground");
                    int _columnIndexOfOutOfQuotaPolicy = SvgPathParser.getColumnIndexOrThrow(statement, "out_of_quota_policy");
                    int _columnIndexOfPeriodCount = SvgPathParser.getColumnIndexOrThrow(statement, "period_count");
                    int _columnIndexOfGeneration = SvgPathParser.getColumnIndexOrThrow(statement, "generation");
                    int _columnIndexOfNextScheduleTimeOverride = SvgPathParser.getColumnIndexOrThrow(statement, "next_schedule_time_override");
                    int _columnIndexOfNextScheduleTimeOverrideGeneration = SvgPathParser.getColumnIndexOrThrow(statement, "next_schedule_time_override_generation");
                    int _columnIndexOfStopReason = SvgPathParser.getColumnIndexOrThrow(statement, "stop_reason");
                    int _columnIndexOfTraceTag = SvgPathParser.getColumnIndexOrThrow(statement, "trace_tag");
                    int _columnIndexOfBackoffOnSystemInterruptions = SvgPathParser.getColumnIndexOrThrow(statement, "backoff_on_system_interruptions");
                    int _columnIndexOfRequiredNetworkType = SvgPathParser.getColumnIndexOrThrow(statement, "required_network_type");
                    int _columnIndexOfRequiredNetworkRequest = SvgPathParser.getColumnIndexOrThrow(statement, "required_network_request");
                    int _columnIndexOfRequiresCharging = SvgPathParser.getColumnIndexOrThrow(statement, "requires_charging");
                    int _columnIndexOfRequiresDeviceIdle = SvgPathParser.getColumnIndexOrThrow(statement, "requires_device_idle");
                    int _columnIndexOfRequiresBatteryNotLow = SvgPathParser.getColumnIndexOrThrow(statement, "requires_battery_not_low");
                    int _columnIndexOfRequiresStorageNotLow = SvgPathParser.getColumnIndexOrThrow(statement, "requires_storage_not_low");
                    int _columnIndexOfTriggerContentUpdateDelay = SvgPathParser.getColumnIndexOrThrow(statement, "trigger_content_update_delay");
                    int _columnIndexOfTriggerMaxContentDelay = SvgPathParser.getColumnIndexOrThrow(statement, "trigger_max_content_delay");
                    int _columnIndexOfContentUriTriggers = SvgPathParser.getColumnIndexOrThrow(statement, "content_uri_triggers");
                    ArrayList _result = new ArrayList();
                    // With no matching rows, the loop never runs and an empty list is returned.
                    while (statement.step()) {
                        // Integer flag columns map to true when non-zero. Only trace_tag and
                        // backoff_on_system_interruptions are checked for SQL NULL; a NULL there
                        // becomes Java null rather than a default value.
                        WorkSpecRecord demax = new WorkSpecRecord(statement.getText(_columnIndexOfId), WorkTypeConverters.intToWorkState((int) statement.getLong(_columnIndexOfState)), statement.getText(_columnIndexOfWorkerClassName), statement.getText(_columnIndexOfInputMergerClassName), WorkDataSerializer.fromByteArray(statement.getBlob(_columnIndexOfInput)), WorkDataSerializer.fromByteArray(statement.getBlob(_columnIndexOfOutput)), statement.getLong(_columnIndexOfInitialDelay), statement.getLong(_columnIndexOfIntervalDuration), statement.getLong(_columnIndexOfFlexDuration), new WorkConstraints(WorkTypeConverters.bytesToNetworkRequest(statement.getBlob(_columnIndexOfRequiredNetworkRequest)), WorkTypeConverters.intToNetworkKind((int) statement.getLong(_columnIndexOfRequiredNetworkType)), ((int) statement.getLong(_columnIndexOfRequiresCharging)) != 0, ((int) statement.getLong(_columnIndexOfRequiresDeviceIdle)) != 0, ((int) statement.getLong(_columnIndexOfRequiresBatteryNotLow)) != 0, ((int) statement.getLong(_columnIndexOfRequiresStorageNotLow)) != 0, statement.getLong(_columnIndexOfTriggerContentUpdateDelay), statement.getLong(_columnIndexOfTriggerMaxContentDelay), WorkTypeConverters.bytesToContentUriTriggers(statement.getBlob(_columnIndexOfContentUriTriggers))), (int) statement.getLong(_columnIndexOfRunAttemptCount), WorkTypeConverters.intToBackoffMode((int) statement.getLong(_columnIndexOfBackoffPolicy)), statement.getLong(_columnIndexOfBackoffDelayDuration), statement.getLong(_columnIndexOfLastEnqueueTime), statement.getLong(_columnIndexOfMinimumRetentionDuration), statement.getLong(_columnIndexOfScheduleRequestedAt), ((int) statement.getLong(_columnIndexOfRunInForeground)) != 0, WorkTypeConverters.intToQuotaPolicy((int) statement.getLong(_columnIndexOfOutOfQuotaPolicy)), (int) statement.getLong(_columnIndexOfPeriodCount), (int) statement.getLong(_columnIndexOfGeneration), statement.getLong(_columnIndexOfNextScheduleTimeOverride), (int) statement.getLong(_columnIndexOfNextScheduleTimeOverrideGeneration), (int) statement.getLong(_columnIndexOfStopReason), statement.isNull(_columnIndexOfTraceTag) ? null : statement.getText(_columnIndexOfTraceTag), statement.isNull(_columnIndexOfBackoffOnSystemInterruptions) ? null : Boolean.valueOf(((int) statement.getLong(_columnIndexOfBackoffOnSystemInterruptions)) != 0));
                        _result.add(demax);
                    }
                    return _result;
                } finally {
                    // Runs even when reading or converting a row throws, so the statement is
                    // always released.
                    statement.close();
                }
        }
    }
}
