package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import androidx.work.Logger;
import androidx.work.impl.background.systemjob.JobSchedulerExtKt;
import androidx.work.impl.background.systemjob.SystemJobService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of WorkManager's SystemJobScheduler (package-private and private there): the
 * pending jobs that WorkManager's own job service runs (the listing through JobSchedulerExtKt's
 * getSafePendingJobs), and cancelling one of them by id. A job scheduler that fails is logged,
 * not thrown.
 */
public final class JobSchedulerHelper {
    public static final String TAG = Logger.tagWithPrefix("SystemJobScheduler");

    private JobSchedulerHelper() {
    }

    /** The pending jobs of this app's SystemJobService, or null when the scheduler can't list them. */
    public static ArrayList<JobInfo> getPendingJobs(Context context, JobScheduler jobScheduler) {
        List<JobInfo> pendingJobs = JobSchedulerExtKt.getSafePendingJobs(jobScheduler);
        if (pendingJobs == null) {
            return null;
        }
        ArrayList<JobInfo> jobs = new ArrayList<>(pendingJobs.size());
        ComponentName jobService = new ComponentName(context, SystemJobService.class);
        for (JobInfo jobInfo : pendingJobs) {
            if (jobService.equals(jobInfo.getService())) {
                jobs.add(jobInfo);
            }
        }
        return jobs;
    }

    /** Cancels the job with the id; a failure is logged. */
    public static void cancelJob(JobScheduler jobScheduler, int id) {
        try {
            jobScheduler.cancel(id);
        } catch (Throwable e) {
            Logger.get().error(TAG, String.format(Locale.getDefault(), "Exception while trying to cancel job (%d)", id), e);
        }
    }
}
