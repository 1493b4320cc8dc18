/*
 * Runs as a scheduled job that asks SafeService to start the screen-monitor service in the
 * foreground.
 */
package com.renroza.liquidglass.widgets.helper;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.renroza.liquidglass.widgets.services.ScreenMonitorService;

public class ScreenMonitorJobService extends JobService {

	private static final String TAG = "ScreenMonitorJobService";

	@Override
	public boolean onStartJob(JobParameters params) {
		Log.d(TAG, "Job started - checking screen monitor service");
		// Always (re)start the foreground screen-monitor service.
		SafeService.startForeground(this, new Intent(getApplicationContext(), ScreenMonitorService.class));
		// False tells JobScheduler no work continues after this method returns.
		return false; // Job completed
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// True asks JobScheduler to reschedule a job stopped before it finished.
		return true; // Reschedule if it stops
	}
}
