/*
 * Pushes eligible WorkManager work to the available schedulers. reschedulePendingWork reads three
 * lists of work specs inside one database transaction and marks the first two as scheduled at the
 * current time. It then hands the combined limited batch to schedulers with limited slots, and a
 * list of up to 200 specs to those without limits.
 */
package unnamed;

import androidx.work.Clock;
import androidx.work.Configuration;
import androidx.work.Logger;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import java.util.List;

public abstract class WorkSchedulers {

    public static final String TAG = Logger.tagWithPrefix("Schedulers");

    public static void setLastScheduledTimes(WorkSpecDao workSpecDao, Clock clock, List<WorkSpec> workSpecs) {
        if (workSpecs.size() > 0) {
            // The Clock is only null-checked, since the time comes from System.currentTimeMillis,
            // and every spec in the batch gets the same timestamp.
            clock.getClass();
            long currentTimeMillis = System.currentTimeMillis();
            for (WorkSpec workSpec : workSpecs) {
                workSpecDao.markWorkSpecScheduled(workSpec.id, currentTimeMillis);
            }
        }
    }

    public static void reschedulePendingWork(Configuration config, WorkDatabase workDatabase, List<Scheduler> schedulers) {
        if (schedulers == null || schedulers.size() == 0) {
            return;
        }
        List<WorkSpec> enqueuedWorkWithInitialDelay;
        List<WorkSpec> allEligibleWorkSpecsForScheduling;
        WorkSpecDao dao = workDatabase.workSpecDao();
        workDatabase.beginTransaction();
        try {
            List<WorkSpec> eligibleWorkForSchedulingWithContentUris = dao.getEligibleWorkForSchedulingWithContentUris();
            setLastScheduledTimes(dao, config.getClock(), eligibleWorkForSchedulingWithContentUris);
            int i = config.getMaxSchedulerLimit();
            enqueuedWorkWithInitialDelay = dao.getEligibleWorkForScheduling(i);
            setLastScheduledTimes(dao, config.getClock(), enqueuedWorkWithInitialDelay);
            // The content-URI specs are fetched apart from the limit and appended here, so the
            // batch sent to limited schedulers may hold more than getMaxSchedulerLimit specs.
            enqueuedWorkWithInitialDelay.addAll(eligibleWorkForSchedulingWithContentUris);
            // This third list is read but is not marked as scheduled.
            allEligibleWorkSpecsForScheduling = dao.getAllEligibleWorkSpecsForScheduling(200);
            workDatabase.setTransactionSuccessful();
        } finally {
            // Runs even when an exception is thrown. If setTransactionSuccessful has not run, the
            // reads and the scheduled marks are rolled back.
            workDatabase.endTransaction();
        }
        if (enqueuedWorkWithInitialDelay.size() > 0) {
            WorkSpec[] eligibleWorkSpecs = enqueuedWorkWithInitialDelay.toArray(new WorkSpec[enqueuedWorkWithInitialDelay.size()]);
            for (Scheduler scheduler : schedulers) {
                // Each scheduler receives exactly one of the two arrays, chosen by
                // hasLimitedSchedulingSlots.
                if (scheduler.hasLimitedSchedulingSlots()) {
                    scheduler.schedule(eligibleWorkSpecs);
                }
            }
        }
        if (allEligibleWorkSpecsForScheduling.size() > 0) {
            WorkSpec[] allEligibleWorkSpecs = allEligibleWorkSpecsForScheduling.toArray(new WorkSpec[allEligibleWorkSpecsForScheduling.size()]);
            for (Scheduler scheduler2 : schedulers) {
                if (!scheduler2.hasLimitedSchedulingSlots()) {
                    scheduler2.schedule(allEligibleWorkSpecs);
                }
            }
        }
    }
}
