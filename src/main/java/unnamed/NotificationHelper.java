package unnamed;

import android.app.job.JobScheduler;
import android.content.Context;

/**
 * WorkManager's job-scheduler lookup (getWmJobScheduler): from Android 14 on, WorkManager keeps its
 * jobs in a namespace of their own, and this gives the job scheduler of that namespace.
 */
public final class NotificationHelper {
    /** The namespace in which WorkManager schedules its jobs. */
    public static final String WORK_MANAGER_NAMESPACE = "androidx.work.systemjobscheduler";

    private NotificationHelper() {
    }

    /** The job scheduler of WorkManager's namespace; needs Android 14 (API 34). */
    public static JobScheduler forContext(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return jobScheduler.forNamespace(WORK_MANAGER_NAMESPACE);
    }
}
