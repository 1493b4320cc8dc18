/*
 * Moves broadcast-receiver work onto a background thread while keeping the broadcast alive. run()
 * calls goAsync and queues the work with its pending result. runAndFinish runs that work under a
 * fresh capture generation and then always finishes the result.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.BroadcastReceiver;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.DispatchTask;
import unnamed.NamedThreadFactory;

public final class WidgetBroadcastWork {
    /**
     * Zero core threads with an unbounded queue means a single worker, created on demand, runs the
     * tasks one at a time in order and exits after 30 s idle.
     */
    private static final ThreadPoolExecutor WORKER = new ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new NamedThreadFactory(5));

    private WidgetBroadcastWork() {
    }

    public static Thread newWorkerThread(Runnable work) {
        Thread thread = new Thread(work, "GlassBatteryRefresh");
        thread.setDaemon(true);
        return thread;
    }

    public static void run(BroadcastReceiver receiver, Runnable work) {
        BroadcastReceiver.PendingResult result = receiver.goAsync();
        try {
            WORKER.execute(new DispatchTask(3, work, result));
        } catch (RuntimeException e) {
            // If queuing fails, the pending result is finished here so the broadcast is not left
            // open, and then the exception is rethrown.
            if (result != null) result.finish();
            throw e;
        }
    }

    public static void runAndFinish(Runnable work, BroadcastReceiver.PendingResult result) {
        try {
            try {
                WidgetCaptureUpdates.withFreshCaptureState(work);
            } catch (RuntimeException e) {
                Log.w("WidgetBroadcastWork", "Automatic widget refresh failed", e);
            }
        } finally {
            // finally finishes the result even when work throws an Error, which the catch above
            // does not handle.
            if (result != null) result.finish();
        }
    }
}
