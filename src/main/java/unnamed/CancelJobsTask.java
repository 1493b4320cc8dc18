/*
 * Chooses one of two WorkManager maintenance actions by kind and returns Unit from both. Each
 * branch ends by passing the configuration, work database and schedulers to
 * WorkSchedulers.reschedulePendingWork, so rescheduling sees whatever the branch changed first.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemjob.JobSchedulerExtKt;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Work maintenance task: kind 0 runs a transactional action for the periodic health sync work,
// any other kind cancels every scheduled job; both then reschedule the pending work.
public final class CancelJobsTask implements ValueSupplier2, Function0 {

    /**
     * Picks the branch in invoke: 0 runs the transactional action, and every other value takes the
     * job-cancelling branch.
     */
    public final int kind;
    public final WorkManagerImpl params;

    public CancelJobsTask(WorkManagerImpl params, int kind) {
        this.kind = kind;
        this.params = params;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        WorkManagerImpl params = this.params;
        switch (this.kind) {
            case 0:
                WorkDatabase wm = params.getWorkDatabase();
                wm.getClass();
                // The action runs inside runInTransaction, so its database writes commit together
                // before rescheduling reads them. The getClass call before it throws
                // NullPointerException at once if the database is null.
                wm.runInTransaction(new ActionRunnable(wm, "health_sync_periodic", params, 7));
                WorkSchedulers.reschedulePendingWork(params.getConfiguration(), wm, params.getSchedulers());
                return unit;

            default:
                WorkDatabase wm2 = params.getWorkDatabase();
                Context appContext = params.getApplicationContext();

                String TAG = JobSchedulerHelper.TAG;

                // The WorkManager scheduler from getWmJobScheduler is cleared only on
                // UPSIDE_DOWN_CAKE and later. The system JobScheduler below is cleared on every
                // version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    JobSchedulerExtKt.getWmJobScheduler(appContext).cancelAll();
                }

                JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService("jobscheduler");
                ArrayList<JobInfo> allJobInfos = JobSchedulerHelper.getPendingJobs(appContext, jobScheduler);

                if (allJobInfos != null && !allJobInfos.isEmpty()) {
                    for (JobInfo jobInfo : allJobInfos) {
                        JobSchedulerHelper.cancelJob(jobScheduler, jobInfo.getId());
                    }
                }
                // Marks the stored work as not yet scheduled after its jobs are gone, so the
                // reschedule that follows submits it again.
                wm2.workSpecDao().resetScheduledState();
                WorkSchedulers.reschedulePendingWork(params.getConfiguration(), wm2, params.getSchedulers());
                return unit;
        }
    }
}
