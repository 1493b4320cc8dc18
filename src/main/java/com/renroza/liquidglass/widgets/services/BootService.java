package com.renroza.liquidglass.widgets.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

import unnamed.WidgetHelpers;
import unnamed.TimeTickReceiver;

/**
 * Foreground service that keeps two receivers registered. It schedules its own restart when
 * destroyed or when its task is removed.
 */
public class BootService
        extends Service {
    public boolean receiversRegistered = false;
    public LocationSettingsReceiver locationReceiver;
    public TimeTickReceiver actionReceiver;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d("BootService", "BootService onCreate");
        this.locationReceiver = new LocationSettingsReceiver();
        this.actionReceiver = new TimeTickReceiver(5);
        // A new instance starts with the flag false, so this branch runs on every onCreate. The
        // flag mainly gates the unregister in onDestroy.
        if (!this.receiversRegistered) {
            IntentFilter eventFilter = new IntentFilter();
            eventFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
            eventFilter.addAction("android.intent.action.BOOT_COMPLETED");
            eventFilter.addAction("android.intent.action.SCREEN_ON");
            eventFilter.addAction("android.intent.action.SCREEN_OFF");
            eventFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            eventFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            this.registerReceiver(this.locationReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
            this.registerReceiver(this.actionReceiver, eventFilter);
            this.receiversRegistered = true;
            Log.d("BootService", "Receivers registered successfully");
        }
        // The channel must exist before startForeground, because the notification below names it
        // by id.
        NotificationChannel channel = new NotificationChannel("BootServiceChannel", "Boot Service", 2);
        channel.setShowBadge(false);
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.enableVibration(false);
        ((NotificationManager)this.getSystemService("notification")).createNotificationChannel(channel);
        Notification notification = new Notification.Builder(this, "BootServiceChannel").setVisibility(-1).setSmallIcon(R.mipmap.ic_launcher).setOngoing(true).setAutoCancel(false).build();
        this.startForeground(1, notification);
    }

    @Override
    public final void onDestroy() {
        Log.d("BootService", "BootService onDestroy - Attempting to restart");
        // The restart is requested first, before any cleanup runs.
        this.scheduleRestart();
        if (this.receiversRegistered && this.actionReceiver != null) {
            // A failed unregister is only logged, and the flag is still cleared, so
            // super.onDestroy always runs.
            try {
                this.unregisterReceiver(this.actionReceiver);
            }
            catch (Exception e) {
                WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error unregistering receiver: "), "BootService");
            }
            this.receiversRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BootService", "BootService onStartCommand");
        return 1;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        Log.d("BootService", "BootService onTaskRemoved - Scheduling restart");
        this.scheduleRestart();
        super.onTaskRemoved(rootIntent);
    }

    public final void scheduleRestart() {
        Intent restartIntent = new Intent(this.getApplicationContext(), BootService.class);
        // Each call uses the same request code and intent. The alarm below therefore replaces any
        // earlier one instead of adding another, for example when onTaskRemoved is followed by
        // onDestroy.
        PendingIntent pendingIntent = PendingIntent.getService(this.getApplicationContext(), 1, restartIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)this.getSystemService("alarm");
        // Fires about one second later on the elapsed-time clock. For example, elapsedRealtime
        // 50000 gives a trigger at 51000.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000L, pendingIntent);
    }
}
