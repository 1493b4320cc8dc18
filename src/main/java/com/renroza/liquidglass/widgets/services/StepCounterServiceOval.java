/*
 * Counts steps from the step-detector sensor inside a foreground service. It stores the daily
 * count, estimated calories and walking minutes in the "StepDataTestR" preferences, then
 * broadcasts update requests to the 16 listed widget providers. onCreate enters the foreground and
 * looks up the sensor before registering the listener, and stops itself if there is no
 * SensorManager or detector. onStartCommand handles a stop action, re-registers the sensor, holds
 * a 10-minute partial wake lock and zeroes the stored values when the stored date is not today.
 * onDestroy releases the lock, unregisters the listener and removes the notification.
 */
package com.renroza.liquidglass.widgets.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLarge;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterBarR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval3R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval5R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget4;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMini;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMiniR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetR;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.NotificationBuilder;
import unnamed.WidgetUtils;

public class StepCounterServiceOval extends Service implements SensorEventListener {

    public SensorManager sensorManager;
    public Sensor stepSensor;
    /**
     * Opened in onCreate. onSensorChanged and onStartCommand both read and write it, so both rely
     * on onCreate having run.
     */
    public SharedPreferences prefs;
    /**
     * Created lazily in onStartCommand and kept across starts. It is acquired with a timeout, so
     * it lapses on its own.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Stops a second registerListener call. Only onDestroy clears it.
     */
    public boolean sensorRegistered = false;

    /**
     * Count for the start of a day. It is also the default when no count is stored.
     */
    public static final int initialSteps = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("StepDataTestR", MODE_PRIVATE);

        // 1. Create Channel
        String CHANNEL_ID = "step_counter_service_channel";
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int i = 3 << 2;
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Step Counter Service",
                NotificationManager.IMPORTANCE_LOW
        );
        // The channel must exist before the notification that names it is posted.
        manager.createNotificationChannel(channel);

        // 2. Build Notification
        NotificationBuilder notification = new NotificationBuilder(this, CHANNEL_ID);
        notification.contentTitle = NotificationBuilder.limitLength("Step Counter Active");
        notification.contentText = NotificationBuilder.limitLength("Tracking steps, calories & time");
        notification.baseNotification.icon = android.R.drawable.ic_menu_compass;
        notification.setFlag(Notification.FLAG_ONGOING_EVENT, true);

        Notification notification1 = notification.build();

        // 3. Start Foreground
        startForeground(1001, notification1);

        Log.d("StepCounterService", "Foreground service started");

        // Initialize Sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager == null) {
            Log.e("StepCounterService", "SensorManager is null!");
            stopForeground(true);
            stopSelf();
            return;
        }

        // Use the Step Detector sensor
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (stepSensor == null) {
            Log.e("StepCounterService", "Step Detector Sensor not available");
            stopForeground(true);
            stopSelf();
            return;
        }

        registerStepSensor();
    }

    public final void registerStepSensor() {
        // Needs both objects set. It is called from onCreate, from onStartCommand and from its own
        // retry.
        if (!sensorRegistered && sensorManager != null && stepSensor != null) {
            boolean registered = sensorManager.registerListener(this, stepSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);

            if (registered) {
                sensorRegistered = true;
                Log.d("StepCounterService", "Step sensor registered successfully");
            } else {
                Log.e("StepCounterService", "Failed to register step sensor");
                // Retry after delay
                new Handler(Looper.getMainLooper()).postDelayed(this::registerStepSensor, 1000);
            }
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // Detector returns 1.0 for every step, so we add to existing count
            String today = WidgetUtils.formatCurrentDate(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()));
            // A stored date other than today restarts the count from initialSteps. So the first
            // step of a new day stores 1 even if onStartCommand has not reset yet.
            int currentSteps = today.equals(prefs.getString("last_reset_date", ""))
                    ? prefs.getInt("stepstestR", initialSteps) : initialSteps;
            int newSteps = currentSteps + 1;

            // Simple distance approximation (0.78m per step)
            double distanceInM = newSteps * 0.78;

            double CALORIES_PER_METER = 0.05;
            double WALKING_SPEED_M_PER_MIN = 83.33333333333333;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("stepstestR", newSteps);
            editor.putString("last_reset_date", today);
            // For 780 m, calories = 780 × 0.05 = 39.0. Minutes = 780 / 83.33 ≈ 9.36, which the int
            // cast truncates to 9. The speed equals 5 km/h.
            editor.putFloat("caloriestestR", (float)(distanceInM * CALORIES_PER_METER));
            editor.putInt("walking_minutesR", (int)(distanceInM / WALKING_SPEED_M_PER_MIN));
            editor.apply();

            // Each step sends one broadcast per provider class, 16 in all.
            updateAllWidgets();
        }
    }

    public final void updateAllWidgets() {
        updateWidgetsOf(StepCounterWidgetR.class);
        updateWidgetsOf(StepCounterWidget4R.class);
        updateWidgetsOf(StepCounterWidget4.class);
        updateWidgetsOf(StepCounterOval5R.class);
        updateWidgetsOf(StepCounterOval3R.class);
        updateWidgetsOf(StepCounterOval4R.class);
        updateWidgetsOf(StepCounterBarR.class);
        updateWidgetsOf(StepCounterWidget.class);
        updateWidgetsOf(StepCounterWidgetMiniR.class);
        updateWidgetsOf(StepCounterWidgetMini.class);
        updateWidgetsOf(StepCalorieCounterWidgetR.class);
        updateWidgetsOf(StepCalorieCounterWidgetLargeR.class);
        updateWidgetsOf(StepCalorieCounterWidgetLarge.class);
        updateWidgetsOf(StepCalorieCounterWidget.class);
        updateWidgetsOf(StepCounterWidget2R.class);
        updateWidgetsOf(StepCounterWidget2.class);
    }

    public final void updateWidgetsOf(Class<?> widgetClass) {
        // An explicit intent to one provider class, carrying every id currently placed for it.
        // With no widgets placed, the ids array is empty but the broadcast is still sent.
        Intent intent = new Intent(this, widgetClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, widgetClass));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A "STOP_SERVICE" intent stops the service without re-registering or taking the wake
        // lock. START_NOT_STICKY keeps the system from recreating it.
        if (intent != null && "STOP_SERVICE".equals(intent.getAction())) {
            Log.d("StepCounterService", "Received stop service command");
            stopSelf();
            return START_NOT_STICKY;
        }

        // Re-register sensor if needed
        if (!sensorRegistered) {
            registerStepSensor();
        }

        // Acquire wake lock if needed
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "StepCounter:WakeLock");
        }

        if (!wakeLock.isHeld()) {
            // The 10-minute timeout releases the lock by itself. A later start acquires it again
            // once it is no longer held.
            wakeLock.acquire(10*60*1000L /*10 minutes*/);
        }

        // Check for daily reset
        String today = WidgetUtils.formatCurrentDate(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()));
        String lastReset = prefs.getString("last_reset_date", "");

        // The date is compared here and on each step, so the count resets on the first start or
        // step of a new day. An empty stored date triggers a reset on first run.
        if (!today.equals(lastReset)) {
            SharedPreferences.Editor editor = prefs.edit();
            // Calories and minutes are zeroed together with the count, so widgets do not pair a
            // fresh count with yesterday's derived values.
            editor.putInt("stepstestR", initialSteps);
            editor.putFloat("caloriestestR", 0f);
            editor.putInt("walking_minutesR", 0);
            editor.putString("last_reset_date", today);
            editor.apply();
            updateAllWidgets();
        }

        // START_STICKY lets the system recreate the service. A recreated start may pass a null
        // intent, which the stop check above allows for.
        return START_STICKY;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        Log.d("StepCounterService", "Service being destroyed");

        // Release wake lock first
        if (wakeLock != null && wakeLock.isHeld()) {
            // Checking isHeld first matters because the timed lock may already have lapsed, and
            // releasing an unheld lock throws.
            wakeLock.release();
        }

        // Unregister sensor
        if (sensorManager != null) {
            // Removes this listener from all sensors. The flag is reset so a fresh instance would
            // register again.
            sensorManager.unregisterListener(this);
            sensorRegistered = false; // Reset flag
        }

        // Stop foreground service
        stopForeground(true);
        super.onDestroy();
    }

}
