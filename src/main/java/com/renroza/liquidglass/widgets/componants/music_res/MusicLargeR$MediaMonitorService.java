/*
 * Runs as a foreground service that watches media sessions and sends MusicLargeR an update
 * broadcast. onCreate posts a low-importance notification and enters the foreground before any
 * monitoring starts. onStartCommand then registers one MediaSessionListener with the session
 * manager and runs broadcastMediaUpdate once as an initial check. Both the registration and the
 * active-session query are made for the NotificationListener component, so they only succeed once
 * that listener has notification access. onDestroy unregisters the listener and removes the
 * notification, and the sessionListener field links these steps.
 */
package com.renroza.liquidglass.widgets.componants.music_res;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.services.NotificationListener;

import java.util.List;

import unnamed.MediaSessionListener;

/**
 * Foreground service that watches active media sessions and notifies MusicLargeR when a
 * session is present.
 */
public class MusicLargeR$MediaMonitorService extends Service {
    /**
     * Also works as a guard: once set, later start commands skip registration and the initial
     * broadcast.
     */
    public MediaSessionListener sessionListener;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
    public static final int NO_VALUE = 0;

    @Override
    public final void onCreate() {
        super.onCreate();

        // Start as a foreground service
        String channelId = "music_widget_service";
        // Creating a channel whose id already exists keeps the existing channel, so running this
        // on every onCreate reuses the one channel.
        android.app.NotificationChannel channel = new android.app.NotificationChannel(
                channelId,
                "Music Widget Service",
                android.app.NotificationManager.IMPORTANCE_LOW
        );

        android.app.NotificationManager notificationManager = getSystemService(android.app.NotificationManager.class);
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("Music Widget")
                .setContentText("Monitoring media playback")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // Notification id 1 is the one that stopForeground(true) removes in onDestroy.
        startForeground(1, builder.build());

        Log.d("MusicLargeRNewasdasdTest", "MediaMonitorService started in foreground");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Initialize media session monitoring
        MediaSessionManager mediaSessionManager = (MediaSessionManager)
                getSystemService(MEDIA_SESSION_SERVICE);

        if (sessionListener == null) {
            sessionListener = new MediaSessionListener(this, 5);

            try {
                // Without notification access this throws SecurityException. sessionListener is
                // already assigned by then, so onDestroy still tries to remove it inside its own
                // try. The initial broadcast is inside this try too, so a failing session query
                // lands in the same catch.
                mediaSessionManager.addOnActiveSessionsChangedListener(
                        sessionListener,
                        new ComponentName(this, NotificationListener.class)
                );

                // Initial check
                broadcastMediaUpdate();

                Log.d("MusicLargeRNewasdasdTest", "Media session listener added");
            } catch (SecurityException e) {
                Log.e("MusicLargeRNewasdasdTest", "Permission denied for media session listener", e);
                // Returning START_NOT_STICKY after stopping keeps the system from recreating a
                // service that cannot monitor sessions.
                stopSelf();
                return START_NOT_STICKY;
            }
        }

        // START_STICKY lets the system recreate the service after it is killed. The intent is
        // never read, so the null intent of such a restart still leads to registration.
        return START_STICKY;
    }

    /**
     * Has no catch of its own, so a SecurityException from getActiveSessions goes to the caller;
     * the call from onStartCommand is covered by that method's try.
     */
    public final void broadcastMediaUpdate() {
        MediaSessionManager mediaSessionManager = (MediaSessionManager)
                getSystemService(Context.MEDIA_SESSION_SERVICE);

        List<MediaController> sessions = mediaSessionManager.getActiveSessions(
                new ComponentName(this, NotificationListener.class)
        );

        // Nothing is sent when no session is active. The explicit target means only
        // MusicLargeR receives the broadcast.
        if (!sessions.isEmpty()) {
            // One broadcast is sent however many sessions are active, and it carries no extras
            // describing them.
            Intent intent = new Intent(getApplicationContext(), MusicLargeR.class);
            intent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
            sendBroadcast(intent);
            Log.d("MusicLargeRNewasdasdTest", "Sent media update broadcast");

            Log.d("MusicLargeRNewasdasdTest", "Active media session found, broadcasting update");
        }
    }

    @Override
    public final void onDestroy() {
        if (sessionListener != null) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager)
                    getSystemService(Context.MEDIA_SESSION_SERVICE);
            try {
                mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                Log.d("MusicLargeRNewasdasdTest", "Media session listener removed");
            } catch (Exception e) {
                Log.e("MusicLargeRNewasdasdTest", "Error removing session listener", e);
            }
            sessionListener = null;
        }

        stopForeground(true);
        super.onDestroy();
        Log.d("MusicLargeRNewasdasdTest", "MediaMonitorService destroyed");
    }
}
