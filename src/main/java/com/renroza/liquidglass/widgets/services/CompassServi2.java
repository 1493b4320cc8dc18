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
 * Foreground service that feeds orientation readings to a ScreenSensorController. It differs from
 * CompassService only in the ObfuscatedHolder kind, 14 here.
 */
public class CompassServi2
        extends Service
        implements SensorEventListener {
    public static final int INITIAL_VALUE = 0;
    public SensorManager sensorManager;
    public ScreenSensorController compassTracker;

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.sensorManager = (SensorManager)this.getSystemService("sensor");
        // getDefaultSensor returns null when the device lacks this sensor, and that result goes to
        // the controller as is.
        Sensor orientationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        this.compassTracker = new ScreenSensorController(this, this, this.sensorManager, orientationSensor, 1, new ObfuscatedHolder(14, this));
        this.compassTracker.registerReceivers();
        // The channel is created before the notification that names it, and both come before
        // startForeground.
        NotificationChannel channel = new NotificationChannel("compass_service_channel", "Compass Service", 2);
        NotificationManager notificationManager = (NotificationManager)this.getSystemService("notification");
        notificationManager.createNotificationChannel(channel);
        NotificationBuilder notificationBuilder = new NotificationBuilder(this, "compass_service_channel");
        notificationBuilder.contentTitle = NotificationBuilder.prepareText("Compass Service");
        notificationBuilder.contentText = NotificationBuilder.prepareText("Tracking your orientation in the background");
        notificationBuilder.notification.icon = R.mipmap.ic_launcher;
        Notification notification = notificationBuilder.build();
        int notificationId = 1;
        this.startForeground(notificationId, notification);
    }

    @Override
    public final void onDestroy() {
        // The tracker is only set in onCreate, and this check keeps close from running on a null
        // reference.
        if (this.compassTracker != null) {
            this.compassTracker.close();
        }
        super.onDestroy();
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        // Other sensor types, and readings that arrive while there is no tracker, are ignored. The
        // first value is rounded, e.g. 123.6 becomes 124.
        if (sensorEvent.sensor.getType() == 3 && this.compassTracker != null) {
            this.compassTracker.updateDelay(Math.round(sensorEvent.values[0]));
        }
    }
}
