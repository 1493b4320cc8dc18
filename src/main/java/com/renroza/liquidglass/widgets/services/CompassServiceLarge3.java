/*
 * Runs a foreground service that reads the device's orientation sensor and hands each azimuth
 * reading, rounded to a whole degree, to a ScreenSensorController. onCreate builds and registers
 * the controller with this service as its listener, then posts a low-importance notification and
 * promotes the service to the foreground. onSensorChanged forwards readings and onDestroy closes
 * the controller.
 */
package com.renroza.liquidglass.widgets.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.renroza.liquidglass.widgets.R;

import unnamed.NotificationBuilder;
import unnamed.ObfuscatedHolder;
import unnamed.ScreenSensorController;

public class CompassServiceLarge3 extends Service implements SensorEventListener {
    public SensorManager sensorManager;

    public ScreenSensorController tracker;


    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means nothing can bind; the service only runs when started.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The values[0] of TYPE_ORIENTATION is the azimuth in degrees.
        Sensor orientationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // This service is passed both as Context and as SensorEventListener, so readings come back
        // to onSensorChanged below; the final argument pairs 20 with this service.
        this.tracker = new ScreenSensorController(this, this, this.sensorManager, orientationSensor, 1, new ObfuscatedHolder(20, this));
        this.tracker.registerReceivers();

        NotificationChannel channel = new NotificationChannel("compass_service_channel", "Compass Service", NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        NotificationBuilder builder = new NotificationBuilder(this, "compass_service_channel");
        builder.contentTitle = NotificationBuilder.limitCharSequenceLength("Compass Service");
        builder.contentText = NotificationBuilder.limitCharSequenceLength("Tracking your orientation in the background");
        builder.notification.icon = R.mipmap.ic_launcher;

        startForeground(1, builder.build());
    }

    @Override
    public final void onDestroy() {
        // tracker stays null if onCreate threw before assigning it, so teardown does not crash.
        if (this.tracker != null) {
            this.tracker.close();
        }
        super.onDestroy();
    }


    @Override
    public final void onSensorChanged(SensorEvent event) {
        // 3 is the value of Sensor.TYPE_ORIENTATION, so other sensors are ignored; rounding is to
        // the nearest degree without wrapping, e.g. 123.5 gives 124 and 359.6 gives 360.
        if (event.sensor.getType() == 3 && tracker != null) {
            tracker.updateDelay(Math.round(event.values[0]));
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {

    }
}
