/*
 * Keeps the app's volume and earbuds home-screen widgets in step with media volume by sending them
 * update broadcasts whenever it sees a change. One process-wide instance, built from the
 * application context, runs two detectors at once. One is a MediaRouter callback for route
 * selection and route volume events. The other polls the music stream volume once a second on the
 * main thread. Both lead to notifyWidgetUpdate, which finds the placed instances of six widget
 * providers and sends each provider an explicit ACTION_APPWIDGET_UPDATE. startMonitoring and
 * stopMonitoring switch isMonitoring, which also gates the poll, and each returns early if called
 * twice in a row.
 */
package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery6;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery6R;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetHorizontal;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetVertical;

import unnamed.WidgetUtils;

public class VolumeMonitor {
    private static final String TAG = "VolumeMonitor";
    /**
     * Shared instance, created lazily by getInstance and kept for the life of the process once
     * created.
     */
    private static VolumeMonitor instance;
    private Context context;
    private AudioManager audioManager;
    private MediaRouter mediaRouter;
    private MediaRouter.SimpleCallback mediaRouterCallback;
    /**
     * Set before the detectors are registered and cleared before they are torn down; the polling
     * runnable reads it on every tick to decide whether to run again.
     */
    private boolean isMonitoring = false;
    /**
     * Last music stream volume seen by the poll; -1 means nothing has been recorded yet, so the
     * first reading is stored without counting as a change.
     */
    private int lastVolume = -1;
    /**
     * Bound to the main looper, so the poll and the widget broadcasts it triggers run on the UI
     * thread.
     */
    private Handler handler;
    private Runnable volumeCheckRunnable;

    private VolumeMonitor(Context context) {
        // Only the application context is kept, so the static instance does not hold on to an
        // Activity or Service that passes itself in.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that two threads racing on first use still produce one instance; later calls
     * ignore their context argument.
     */
    public static synchronized VolumeMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new VolumeMonitor(context);
        }
        return instance;
    }

    public boolean isMonitoring() {
        return isMonitoring;
    }

    public void startMonitoring() {
        if (isMonitoring) {
            Log.d(TAG, "Already monitoring");
            return;
        }

        Log.d(TAG, "Starting volume monitoring");
        // The flag goes up before the poll is posted, so the runnable's first run sees it set and
        // schedules itself again.
        isMonitoring = true;

        // Dual approach: MediaRouter callback plus polling every second as a fallback
        setupMediaRouterCallback();
        setupPollingFallback();
    }

    public void stopMonitoring() {
        if (!isMonitoring) {
            return;
        }

        Log.d(TAG, "Stopping volume monitoring");
        // Cleared first so that a poll tick already queued stops rescheduling even if
        // removeCallbacks below does not catch it.
        isMonitoring = false;

        // Remove MediaRouter callback
        if (mediaRouter != null && mediaRouterCallback != null) {
            try {
                mediaRouter.removeCallback(mediaRouterCallback);
                Log.d(TAG, "MediaRouter callback removed");
            } catch (Exception e) {
                Log.e(TAG, "Error removing MediaRouter callback", e);
            }
        }

        // Stop polling
        if (handler != null && volumeCheckRunnable != null) {
            // Drops any pending tick; together with the cleared flag this ends the one-second
            // loop.
            handler.removeCallbacks(volumeCheckRunnable);
            Log.d(TAG, "Polling stopped");
        }
    }

    /**
     * Register with MediaRouter
     */
    private void setupMediaRouterCallback() {
        try {
            // The lookup and the registration are both inside the try, so a failure here is only
            // logged and the polling fallback still starts.
            mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);

            // Either event only triggers a widget refresh; the route and volume passed in are not
            // read.
            mediaRouterCallback = new MediaRouter.SimpleCallback() {
                @Override
                public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo route) {
                    super.onRouteSelected(router, type, route);
                    Log.d(TAG, "MediaRouter: Route selected");
                    notifyWidgetUpdate();
                }

                @Override
                public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
                    super.onRouteVolumeChanged(router, route);
                    Log.d(TAG, "MediaRouter: Volume changed detected");
                    notifyWidgetUpdate();
                }
            };

            if (mediaRouter != null) {
                // Listens to user and live-audio routes; the unfiltered-events flag asks for
                // callbacks on routes outside that type mask as well.
                mediaRouter.addCallback(
                        MediaRouter.ROUTE_TYPE_USER | MediaRouter.ROUTE_TYPE_LIVE_AUDIO,
                        mediaRouterCallback,
                        MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS
                );

                Log.d(TAG, "MediaRouter callback registered");
            }

        } catch (Exception e) {
            Log.e(TAG, "Error setting up MediaRouter", e);
        }
    }

    /**
     * Polling fallback - checks volume every second
     */
    private void setupPollingFallback() {
        if (audioManager != null) {
            // Seeds the baseline at start, so a volume change made while monitoring was off is not
            // reported on the first tick; if audioManager is null the field keeps its earlier
            // value.
            lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        volumeCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (isMonitoring) {
                    checkVolumeChange();
                    // Reschedules only while monitoring, so about one second passes between the
                    // end of one check and the start of the next.
                    handler.postDelayed(this, 1000); // Check every second
                }
            }
        };

        // The first check runs on the next pass of the main loop rather than after a delay.
        handler.post(volumeCheckRunnable);
        Log.d(TAG, "Polling fallback started");
    }

    private void checkVolumeChange() {
        if (audioManager == null) return;
        
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Example: with a baseline of 5 and the stream now at 7, the update is sent and the
        // baseline becomes 7; a later tick at 7 only stores 7 again. A baseline of -1 is replaced
        // without sending anything.
        if (lastVolume != -1 && lastVolume != currentVolume) {
            WidgetUtils.logDebug(new StringBuilder("Polling: Volume changed from "), lastVolume, " to ", currentVolume, TAG);
            lastVolume = currentVolume;
            notifyWidgetUpdate();
        } else {
            lastVolume = currentVolume;
        }
    }

    /**
     * Both the MediaRouter callback and the poll can reach this, so one volume change may trigger
     * it twice.
     */
    private void notifyWidgetUpdate() {
        Log.d(TAG, "Notifying widgets to update");

        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // For VolumeWidgetVertical
            ComponentName verticalWidget = new ComponentName(context, VolumeWidgetVertical.class);
            // Only providers with at least one placed widget get a broadcast, and the broadcast
            // carries exactly those ids.
            int[] verticalWidgetIds = appWidgetManager.getAppWidgetIds(verticalWidget);

            if (verticalWidgetIds != null && verticalWidgetIds.length > 0) {
                // Explicit intent addressed to the provider class, carrying the standard update
                // action and the widget id extra that widget providers receive for updates.
                Intent updateIntent = new Intent(context, VolumeWidgetVertical.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, verticalWidgetIds);
                context.sendBroadcast(updateIntent);
                Log.d(TAG, "Vertical widget update broadcast sent (" + verticalWidgetIds.length + " widgets)");
            }

            // For VolumeWidgetHorizontal
            ComponentName horizontalWidget = new ComponentName(context, VolumeWidgetHorizontal.class);
            int[] horizontalWidgetIds = appWidgetManager.getAppWidgetIds(horizontalWidget);

            if (horizontalWidgetIds != null && horizontalWidgetIds.length > 0) {
                Intent updateIntent = new Intent(context, VolumeWidgetHorizontal.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, horizontalWidgetIds);
                context.sendBroadcast(updateIntent);
                Log.d(TAG, "Horizontal widget update broadcast sent (" + horizontalWidgetIds.length + " widgets)");
            }

            // For VolumeWidgetR
            ComponentName volumeWidgetR = new ComponentName(context, VolumeWidgetR.class);
            int[] volumeWidgetRIds = appWidgetManager.getAppWidgetIds(volumeWidgetR);

            if (volumeWidgetRIds != null && volumeWidgetRIds.length > 0) {
                Intent updateIntent = new Intent(context, VolumeWidgetR.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, volumeWidgetRIds);
                context.sendBroadcast(updateIntent);
                Log.d(TAG, "VolumeWidgetR update broadcast sent (" + volumeWidgetRIds.length + " widgets)");
            }

            // For VolumeWidget
            ComponentName volumeWidget = new ComponentName(context, VolumeWidget.class);
            int[] volumeWidgetIds = appWidgetManager.getAppWidgetIds(volumeWidget);

            if (volumeWidgetIds != null && volumeWidgetIds.length > 0) {
                Intent updateIntent = new Intent(context, VolumeWidget.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, volumeWidgetIds);
                context.sendBroadcast(updateIntent);
                Log.d(TAG, "VolumeWidget update broadcast sent (" + volumeWidgetIds.length + " widgets)");
            }

            // For EarBudsBattery6R
            ComponentName earBudsBattery6R = new ComponentName(context, EarBudsBattery6R.class);
            int[] earBudsBattery6RIds = appWidgetManager.getAppWidgetIds(earBudsBattery6R);

            if (earBudsBattery6RIds != null && earBudsBattery6RIds.length > 0) {
                Intent updateIntent = new Intent(context, EarBudsBattery6R.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, earBudsBattery6RIds);
                context.sendBroadcast(updateIntent);
                Log.d(TAG, "EarBudsBattery6R update broadcast sent (" + earBudsBattery6RIds.length + " widgets)");
            }

            // For EarBudsBattery6
            ComponentName earBudsBattery6 = new ComponentName(context, EarBudsBattery6.class);
            int[] earBudsBattery6Ids = appWidgetManager.getAppWidgetIds(earBudsBattery6);

            if (earBudsBattery6Ids != null && earBudsBattery6Ids.length > 0) {
                Intent updateIntent = new Intent(context, EarBudsBattery6.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, earBudsBattery6Ids);
                context.sendBroadcast(updateIntent);
                Log.d(TAG, "EarBudsBattery6 update broadcast sent (" + earBudsBattery6Ids.length + " widgets)");
            }

            // Logs only when the four volume providers have no placed widgets; the earbuds
            // providers are not part of this condition.
            if (verticalWidgetIds.length == 0 &&
                horizontalWidgetIds.length == 0 &&
                (volumeWidgetRIds == null || volumeWidgetRIds.length == 0) &&
                (volumeWidgetIds == null || volumeWidgetIds.length == 0)) {
                Log.d(TAG, "No volume widgets found to update");
            }

        } catch (Exception e) {
            // Any exception ends the pass, so providers later in the sequence get no broadcast for
            // this notification.
            Log.e(TAG, "Error updating widgets", e);
        }
    }
}
