package com.renroza.liquidglass.widgets.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.renroza.liquidglass.widgets.R;

import unnamed.NotificationBuilder;
import unnamed.ScreenSensorController;
import unnamed.ObfuscatedHolder;

/**
 * Foreground service that feeds rounded orientation readings to a ScreenSensorController built
 * with ObfuscatedHolder kind 15.
 */
public class CompassService extends Service implements SensorEventListener {

    public static final int INITIAL_VALUE = 0;

    public SensorManager sensorManager;
    public ScreenSensorController compassTracker;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Initialize sensors
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null when the device lacks this sensor, and that result goes to
        // the controller as is.
        Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // Initialize compass tracker
        compassTracker = new ScreenSensorController(
                this,
                this,
                sensorManager,
                orientationSensor,
                1,
                new ObfuscatedHolder(15, this))
        ;

        compassTracker.registerReceivers();

        // Start foreground service with notification
        NotificationChannel channel = new NotificationChannel("compass_service_channel", "Compass Service", NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        NotificationBuilder notificationBuilder = new NotificationBuilder(this, "compass_service_channel");
        notificationBuilder.contentTitle = (NotificationBuilder.prepareText("Compass Service"));
        notificationBuilder.contentText = (NotificationBuilder.prepareText("Tracking your orientation in the background"));
        notificationBuilder.notification.icon = R.mipmap.ic_launcher;

        Notification notification = notificationBuilder.build();
        // The channel created above must exist first, because the notification refers to it by id.
        startForeground(1, notification);
    }

    @Override
    public final void onDestroy() {
        // The tracker is only set in onCreate, and this check keeps close from running on a null
        // reference.
        if (compassTracker != null) {
            compassTracker.close();
        }
        super.onDestroy();
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            if (compassTracker != null) {
                // Rounds the first value to the nearest int before passing it on. For example,
                // 359.5 becomes 360 and 12.4 becomes 12.
                compassTracker.updateDelay(Math.round(event.values[0]));
            }
        }
    }

    /**
     * Accuracy changes are ignored, and only value updates reach the tracker.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Not implemented
    }
}
