/*
 * Keeps the health widgets in step with Health Connect data. WorkManager runs doWork, which skips
 * devices without Health Connect and asks HealthData.refresh for a new snapshot. It redraws the
 * widgets only when that call returns true, and turns any thrown error into a retry. The
 * companion's ensureFresh throttles itself through the shared lastEnsureAt timestamp, restarts the
 * monitor service and reschedules the periodic sync. When the stored snapshot is stale, it also
 * enqueues an immediate one-time run of this worker.
 */
package com.renroza.liquidglass.widgets.services

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget2
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget2R
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidgetR
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget2
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget2R
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget3
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget3R
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidgetR
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidget
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLarge
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLargeR
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetR
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterBarR
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval3R
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval4R
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval5R
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2R
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget4
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget4R
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMiniR
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetR
import com.renroza.liquidglass.widgets.helper.HealthData
import com.renroza.liquidglass.widgets.helper.ServiceStarter
import unnamed.AppUtilsKt.refreshHealthWidgets

/**
 * Refreshes the Health Connect snapshot ([HealthData]) and re-draws the health
 * widgets when the refresh reports new data.
 */
class HealthSyncWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val context = applicationContext
        if (!HealthData.isAvailable(context)) {
            // No Health Connect on this device — nothing to do, and not a failure.
            Log.i("HealthSync", "HEALTH sync: Health Connect is not available on this phone")
            return Result.success()
        }
        // Exceptions from either the refresh or the widget redraw reach the catch, so a failed
        // redraw also leads to a retry.
        return try {
            if (HealthData.refresh(context)) refreshHealthWidgets(context)
            Result.success()
        } catch (t: Throwable) {
            Log.w("HealthSync", "health sync failed", t)
            // Asks WorkManager to run this worker again later under its backoff policy instead of
            // marking the work as failed.
            Result.retry()
        }
    }

    companion object {
        /**
         * 600,000 ms is ten minutes. The same bound drives both the call throttle in ensureFresh
         * and the staleness test on the stored snapshot.
         */
        private const val ENSURE_INTERVAL_MS = 600_000L

        /**
         * Holds the elapsedRealtime of the last call that passed the throttle, and 0 means none
         * has passed yet in this process. Volatile makes a write on one thread visible to callers
         * on other threads.
         */
        @JvmField
        @Volatile
        var lastEnsureAt: Long = 0L

        /**
         * Every health-widget provider.
         */
        @JvmField
        val widgetClasses = listOf(
            HeartRateWidget::class.java, HeartRateWidget2::class.java,
            HeartRateWidgetR::class.java, HeartRateWidget2R::class.java,
            SleepQualityWidget::class.java, SleepQualityWidget2::class.java,
            SleepQualityWidget3::class.java, SleepQualityWidgetR::class.java,
            SleepQualityWidget2R::class.java, SleepQualityWidget3R::class.java,
            StepCalorieCounterWidget::class.java, StepCalorieCounterWidgetLarge::class.java,
            StepCalorieCounterWidgetR::class.java, StepCalorieCounterWidgetLargeR::class.java,
            StepCounterWidget::class.java, StepCounterWidget2::class.java,
            StepCounterWidget4::class.java, StepCounterWidgetR::class.java,
            StepCounterWidget2R::class.java, StepCounterWidget4R::class.java,
            StepCounterOval3R::class.java, StepCounterOval4R::class.java,
            StepCounterOval5R::class.java, StepCounterWidgetMiniR::class.java,
            StepCounterBarR::class.java,
        )

        /**
         * Restarts the monitor service, re-schedules the health sync and, if the
         * Health Connect snapshot is older than [ENSURE_INTERVAL_MS], runs a sync at once.
         *
         * Throttled to once per [ENSURE_INTERVAL_MS]; every failure is only logged.
         */
        @JvmStatic
        fun ensureFresh(context: Context) {
            try {
                val now = android.os.SystemClock.elapsedRealtime()
                // For example, last=700,000 and now=1,000,000 differ by 300,000, which is below
                // 600,000, so the call returns early. elapsedRealtime ignores wall-clock changes.
                if (lastEnsureAt != 0L && now - lastEnsureAt < ENSURE_INTERVAL_MS) return
                // Stamped before the work below, so a call that later fails still blocks repeats
                // for the full interval.
                lastEnsureAt = now
                // Has its own try so that a failed service start does not stop the sync scheduling
                // that follows.
                try { ServiceStarter.startMonitorService(context) }
                catch (t: Throwable) { Log.w("HealthSync", "could not (re)start ScreenMonitorService", t) }
                unnamed.AppUtilsKt.scheduleHealthSync(context)
                // Unlike the throttle, this test uses wall-clock time, so it relies on lastReadAt
                // being in currentTimeMillis units. The snapshot must be over ten minutes old to
                // trigger a run.
                if (System.currentTimeMillis() - HealthData.lastReadAt(context) > ENSURE_INTERVAL_MS) {
                    try {
                        // REPLACE cancels any existing work under the unique name and queues this
                        // request, so repeated calls keep at most one immediate sync.
                        WorkManager.getInstance(context).enqueueUniqueWork(
                            "health_sync_now",
                            ExistingWorkPolicy.REPLACE,
                            OneTimeWorkRequest.Builder(HealthSyncWorker::class.java).build(),
                        )
                    } catch (t: Throwable) { Log.w("HealthSync", "syncNow failed", t) }
                }
            } catch (t: Throwable) {
                // Catches errors from the clock read, scheduleHealthSync and the staleness check,
                // so they are logged instead of thrown to the caller.
                Log.w("HealthSync", "ensureFresh failed", t)
            }
        }
    }
}
