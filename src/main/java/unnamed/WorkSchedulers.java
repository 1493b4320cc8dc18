package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.List;

public abstract class WorkSchedulers {

    public static final String TAG = BatteryLevel.makeTag("Schedulers");

    /**
     * Stamps every spec in the batch with one shared timestamp, so all of them record the same
     * schedule time. An empty list writes nothing.
     */
    public static void setLastScheduledTimes(dao workSpecDao, scheduler clock, List<WorkSpecRecord> workSpecs) {
        if (workSpecs.size() > 0) {
            // Throws NullPointerException when clock is null. The time itself is read from the
            // system clock.
            clock.getClass();
            long currentTimeMillis = System.currentTimeMillis();
            for (WorkSpecRecord workSpec : workSpecs) {
                workSpecDao.markWorkSpecScheduled(currentTimeMillis, workSpec.id);
            }
        }
    }

    /**
     * Returns before opening a transaction when there are no schedulers. Limited-slot schedulers
     * get the capped list plus the results of the first query. Unlimited schedulers get every
     * eligible spec.
     */
    public static void reschedulePendingWork(WorkConfiguration config, WorkDatabase workDatabase, List<ExecutionListener> schedulers) {
        if (schedulers == null || schedulers.size() == 0) {
            return;
        }
        List<WorkSpecRecord> enqueuedWorkWithInitialDelay;
        List<WorkSpecRecord> allEligibleWorkSpecsForScheduling;
        dao dao = workDatabase.workSpecDao();
        // All three reads and both timestamp writes run in one transaction. If any step throws,
        // endTransaction in finally rolls the writes back.
        workDatabase.beginTransaction();
        try {
            DatabaseHandle database = dao.database;
            List<WorkSpecRecord> eligibleWorkForSchedulingWithContentUris = (List) SuspendHelper.performBlocking(database, true, false, new DaoQuery(25));
            setLastScheduledTimes(dao, config.clock, eligibleWorkForSchedulingWithContentUris);
            int i = config.maxSchedulerLimit;
            enqueuedWorkWithInitialDelay = (List) SuspendHelper.performBlocking(database, true, false, new IndexedQueryFunction(i, 9));
            setLastScheduledTimes(dao, config.clock, enqueuedWorkWithInitialDelay);
            // Appending here is what makes limited-slot schedulers also receive the first query's
            // specs.
            enqueuedWorkWithInitialDelay.addAll(eligibleWorkForSchedulingWithContentUris);
            allEligibleWorkSpecsForScheduling = (List) SuspendHelper.performBlocking(database, true, false, new DaoQuery(28));
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
        if (enqueuedWorkWithInitialDelay.size() > 0) {
            WorkSpecRecord[] eligibleWorkSpecs = (WorkSpecRecord[]) enqueuedWorkWithInitialDelay.toArray(new WorkSpecRecord[enqueuedWorkWithInitialDelay.size()]);
            for (ExecutionListener scheduler : schedulers) {
                if (scheduler.hasLimitedSchedulingSlots()) {
                    scheduler.schedule(eligibleWorkSpecs);
                }
            }
        }
        if (allEligibleWorkSpecsForScheduling.size() > 0) {
            WorkSpecRecord[] allEligibleWorkSpecs = (WorkSpecRecord[]) allEligibleWorkSpecsForScheduling.toArray(new WorkSpecRecord[allEligibleWorkSpecsForScheduling.size()]);
            for (ExecutionListener scheduler2 : schedulers) {
                if (!scheduler2.hasLimitedSchedulingSlots()) {
                    scheduler2.schedule(allEligibleWorkSpecs);
                }
            }
        }
    }
}
