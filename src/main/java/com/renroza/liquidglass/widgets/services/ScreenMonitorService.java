/*
 * Runs as a foreground service that keeps receivers registered for Bluetooth, screen, power and
 * location-provider broadcasts, and drives a refresh runnable on the main thread. onCreate creates
 * a silent, low-importance notification channel, enters the foreground and only then registers the
 * receivers; if the foreground start throws, it stops itself. onStartCommand schedules the refresh
 * runnable while the screen is interactive. onDestroy cancels it, unregisters the receivers and,
 * if the foreground start had succeeded, sets a one-shot alarm that starts the service again about
 * a second later. The receiversRegistered flag keeps registration and unregistration paired.
 */
package com.renroza.liquidglass.widgets.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

import unnamed.BatteryDateReceiver;
import unnamed.DispatchRunnable;
import unnamed.MultiplexReceiver;
import unnamed.NotificationBuilder;
import unnamed.TimeTickReceiver;
import unnamed.WidgetHelpers;

public class ScreenMonitorService extends Service {

    public BatteryDateReceiver bluetoothReceiver;
    public ScreenStateReceiver screenStateReceiver;
    public TimeTickReceiver powerReceiver;
    /**
     * Set only after every registration in registerReceivers succeeds. onDestroy unregisters only
     * while it is true, then clears it.
     */
    public boolean receiversRegistered = false;
    public LocationSettingsReceiver locationReceiver;
    /**
     * True once startForeground has returned. onDestroy schedules a restart only in that case, so
     * the stopSelf after a failed start does not re-arm the alarm.
     */
    public boolean foregroundStarted = false;


    private static final String TAG = "ScreenMonitorService";

    /**
     * Both values are elapsed-realtime milliseconds, two minutes and twenty seconds.
     * scheduleHealthTick combines them.
     */
    private static final long HEALTH_REFRESH_MS = 120_000L;
    private static final long MIN_HEALTH_TICK_GAP_MS = 20_000L;

    /**
     * Main-looper handler that runs healthTickRunnable. removeCallbacks on it cancels any pending
     * tick.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Elapsed-realtime stamp of the last tick. 0 means none is recorded, which makes
     * scheduleHealthTick post at once.
     */
    public long lastHealthTickTime = 0L;

    // Periodic health widget refresh
    public final DispatchRunnable healthTickRunnable = new DispatchRunnable(16, this);

    /**
     * Static so it can be read without an instance. It is true from onCreate until onDestroy.
     */
    public static boolean isRunning = false;


    /**
     * Created with the field rather than in onCreate, so onDestroy unregisters it without a null
     * check.
     */
    public final MultiplexReceiver screenEventReceiver = new MultiplexReceiver(8, this);

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service onCreate");
        isRunning = true;
        screenStateReceiver = new ScreenStateReceiver();

        int i = 3 << 5;
        powerReceiver = new TimeTickReceiver(5);

        locationReceiver = new LocationSettingsReceiver();

        // Create the notification channel (only once, not every time registerReceivers is called)
        String CHANNEL_ID = "widget_service_channel";
        // Creating a channel whose id already exists does not add a second channel, so repeated
        // onCreate calls are harmless.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "Widget Update Service",
                NotificationManager.IMPORTANCE_LOW);

        channel.setDescription("Widget Service is Running");
        channel.setShowBadge(false);
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.enableVibration(false);

        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);

        NotificationBuilder notification = new NotificationBuilder(this, CHANNEL_ID);
        notification.contentTitle = NotificationBuilder.limitLength("Widget Service is Running");
        notification.contentText = NotificationBuilder.limitLength("Running to keep your widgets up-to-date");
        notification.baseNotification.icon = R.mipmap.ic_launcher;
        notification.priority = Notification.PRIORITY_LOW;
        notification.visibility = Notification.VISIBILITY_SECRET;

        Notification foregroundNotification = notification.build();


        try {
            // Notification id 100. Receivers are registered only after this returns, so a failed
            // start leaves nothing registered.
            startForeground(100, foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            foregroundStarted = true;
            // Register receivers after foreground service is started
            registerReceivers();
        } catch (Exception e) {
            Log.e(TAG, "Failed to start foreground service: " + e.getMessage());
            stopSelf(); // Stop the service if foreground service fails
        }
    }

    public final void registerReceivers() {
        // Further calls return at once once all receivers are in place.
        if (receiversRegistered) return;

        try {
            // Bluetooth receiver

            bluetoothReceiver = new BatteryDateReceiver(this);
            IntentFilter bluetoothFilter = new IntentFilter();
            bluetoothFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            bluetoothFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, bluetoothFilter);

            // Screen state receiver
            IntentFilter screenStateFilter = new IntentFilter();
            // SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime, which is why
            // these filters live in a running service.
            screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_USER_PRESENT); // Triggered on unlock
            registerReceiver(screenStateReceiver, screenStateFilter);

            IntentFilter health = new IntentFilter();
            health.addAction(Intent.ACTION_SCREEN_ON);      // start ticks
            health.addAction(Intent.ACTION_SCREEN_OFF);     // stop ticks
            health.addAction(Intent.ACTION_USER_PRESENT);   // screen unlocked -> treat as on
            // SCREEN_ON and USER_PRESENT also match screenStateReceiver, so one unlock reaches
            // both receivers.
            registerReceiver(screenEventReceiver, health);


            // Power connectivity receiver
            IntentFilter powerFilter = new IntentFilter();
            powerFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            powerFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            powerFilter.addAction(Intent.ACTION_SCREEN_ON);
            powerFilter.addAction(Intent.ACTION_SCREEN_OFF);
            powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(powerReceiver, powerFilter);

            // Location settings receiver
            IntentFilter locationFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            registerReceiver(locationReceiver, locationFilter);


            // Reached only if no registerReceiver call threw.
            receiversRegistered = true;
            Log.d(TAG, "All receivers registered successfully");
        } catch (Exception e) {
            // After a failure the flag stays false, so onDestroy skips unregistering, and a later
            // call to this method registers again from the start.
            WidgetHelpers.logError(e, new StringBuilder("Error registering receivers: "), TAG);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service onStartCommand");
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // A missing PowerManager counts as screen on, so ticks are still scheduled.
            boolean on = (pm == null) || pm.isInteractive();
            // Any error while checking the screen state is swallowed, so onStartCommand always
            // returns START_STICKY.
            if (on) scheduleHealthTick();
        } catch (Throwable ignored) {
        }
        // This only logs and does not change what is returned.
        if (isRunning) {
            Log.d(TAG, "Service is already running");
        }
        // START_STICKY asks the system to recreate the service after it is killed. This method
        // never reads the intent, which may then be null.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {

        Log.i(TAG, "HEALTH ticks: stop (screen off)");
        // Runs before isRunning is cleared, so no pending tick runs on the main looper after the
        // service is gone.
        handler.removeCallbacks(healthTickRunnable);

        Log.d(TAG, "Service onDestroy");
        isRunning = false;
        if (foregroundStarted) {
            // Reached also through stopSelf, so a normally stopped service is still restarted
            // about a second later.
            scheduleRestart();
        }

        if (receiversRegistered) {
            try {
                // An exception from any unregister call skips the calls after it. The error is
                // logged and the flag below is still cleared.
                if (screenStateReceiver != null) unregisterReceiver(screenStateReceiver);
                if (bluetoothReceiver != null) unregisterReceiver(bluetoothReceiver);
                if (powerReceiver != null) unregisterReceiver(powerReceiver);
                if (locationReceiver != null) unregisterReceiver(locationReceiver);
                unregisterReceiver(screenEventReceiver);

            } catch (Exception e) {
                WidgetHelpers.logError(e, new StringBuilder("Error unregistering receivers: "), TAG);
            }
            receiversRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "Service onTaskRemoved - Scheduling restart");

        // Re-arms the service when the app's task is swiped away, even though onDestroy may not
        // run.
        scheduleRestart();
        super.onTaskRemoved(rootIntent);
    }

    public final void scheduleRestart() {
        Intent restartIntent = new Intent(getApplicationContext(), ScreenMonitorService.class);
        // Request code 1 with FLAG_ONE_SHOT lets this PendingIntent fire once. FLAG_IMMUTABLE
        // supplies the mutability flag that newer Android versions require.
        PendingIntent pendingIntent = PendingIntent.getForegroundService(
                getApplicationContext(), 1, restartIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device. The restart fires 1000 ms from now, or at the
        // next wake-up if the device is asleep.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pendingIntent);
    }

    public final void scheduleHealthTick() {
        // Clears any queued tick first, so repeated calls leave at most one pending.
        handler.removeCallbacks(healthTickRunnable);
        long elapsed = SystemClock.elapsedRealtime();
        long delta = elapsed - lastHealthTickTime;
        // Example: a last tick 5000 ms ago is inside the 20000 ms gap, so the next tick waits
        // 120000 − 5000 = 115000 ms. A zero stamp, or a gap of 20000 ms or more, posts a tick at
        // once.
        if (lastHealthTickTime != 0L && delta < MIN_HEALTH_TICK_GAP_MS) {
            long wait = HEALTH_REFRESH_MS - delta;
            handler.postDelayed(healthTickRunnable, wait);
        } else {
            Log.i(TAG, "HEALTH ticks: start (screen on)");
            handler.post(healthTickRunnable);
        }
    }

}
