/*
 * Ties a sensor listener's registration to a Service's screen state. registerReceivers registers
 * screenReceiver for screen on and off broadcasts and registers the sensor at once if the device
 * is interactive. setSensorActive registers or unregisters the listener and resets the throttle
 * state each time. updateDelay stores a value in the throttle and reschedules delayedRunnable on
 * the main-looper handler through scheduleNext. close stops the sensor, pending runs and the
 * receiver once, after which setSensorActive and updateDelay do nothing.
 */
package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

public final class ScreenSensorController implements AutoCloseable {
    public final Service service;
    public final SensorEventListener listener;
    public final SensorManager sensorManager;
    public final ObfuscatedHolder callback;
    public final Sensor sensor;
    public final int samplingRate;
    /**
     * Holds registerListener's result, so it stays false when registration fails.
     */
    public boolean sensorRegistered;
    public boolean receiverRegistered;
    public boolean closed;

    /**
     * Bound to the main looper, so delayed runs execute on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CompassRenderState throttle = new CompassRenderState();
    public final MultiplexReceiver screenReceiver = new MultiplexReceiver(2, this);
    public final TaskRunnable delayedRunnable = new TaskRunnable(10, this);

    public ScreenSensorController(Service service, SensorEventListener listener, SensorManager sensorManager, Sensor sensor, int samplingRate, ObfuscatedHolder callback) {
        this.service = service;
        this.listener = listener;
        this.sensorManager = sensorManager;
        this.sensor = sensor;
        this.samplingRate = samplingRate;
        this.callback = callback;
    }

    public final void updateDelay(int sensorDelaySec) {
        // Only acts while registered and open. A value passed at any other time is dropped, and
        // registering resets pendingValue to null anyway.
        if (sensorRegistered && !closed) {
            throttle.pendingValue = sensorDelaySec;
            // Removes any queued run so only one delayed run is outstanding.
            handler.removeCallbacks(delayedRunnable);
            scheduleNext();
        }
    }

    public final void scheduleNext() {
        // A result of 0 runs immediately on the calling thread, 250 posts the run 250 ms later,
        // and a negative result schedules nothing.
        long relative = throttle.remainingDelay(SystemClock.uptimeMillis());
        if (relative == 0) {
            delayedRunnable.run();
        }
        else if (relative > 0) {
            handler.postDelayed(delayedRunnable, relative);
        }
    }

    @Override
    public final void close() {
        if (closed)
            return;

        // Called before closed is set, because setSensorActive returns early once closed is true.
        setSensorActive(false);
        closed = true;
        handler.removeCallbacks(delayedRunnable);
        if (receiverRegistered) {
            // Unregistering only when registered avoids the IllegalArgumentException Android
            // throws for an unknown receiver.
            service.unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }
    }

    public final void setSensorActive(boolean active) {
        // Repeated calls with the current state are no-ops, so screen events can call this freely.
        if (closed || active == sensorRegistered)
            return;

        SensorEventListener listener = this.listener;
        CompassRenderState throttle = this.throttle;
        SensorManager sensorManager = this.sensorManager;
        if (active) {
            // A missing manager or sensor leaves sensorRegistered false without registering.
            if (sensorManager != null && sensor != null) {
                // Clears lastValue and pendingValue (set by updateDelay), so each registration
                // starts with no earlier throttle state.
                throttle.lastValue = null;
                throttle.pendingValue = null;
                sensorRegistered = sensorManager.registerListener(listener, sensor, samplingRate);
            }
        }
        else {
            // Cleared even without a manager, so the state always reads inactive afterwards.
            sensorRegistered = false;
            if (sensorManager != null)
                sensorManager.unregisterListener(listener);
            handler.removeCallbacks(delayedRunnable);
            throttle.lastValue = null;
            throttle.pendingValue = null;
        }
    }

    public final void registerReceivers() {
        IntentFilter filter = WidgetHelper.createFilterWithActions(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF);
        // API 33 and later take an export flag; the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            service.registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            service.registerReceiver(screenReceiver, filter);
        // Set before the sensor check so close later unregisters the receiver.
        receiverRegistered = true;

        PowerManager power = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the screen is assumed to be on.
        setSensorActive(power == null || power.isInteractive());
    }
}
