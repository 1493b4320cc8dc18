package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;

/**
 * MusicBarR's counterpart of MediaMonitorTask. Action 0 broadcasts a media update to the widget
 * and rechecks sessions. Any other action starts the session listener again only if notification
 * access is granted, and stops the service otherwise.
 */
public final class SessionRetryTask implements Runnable {
    public final int action;
    public final MusicBarR.MediaMonitorService service;

    public SessionRetryTask(MusicBarR.MediaMonitorService mediaMonitorService, int action) {
        this.action = action;
        this.service = mediaMonitorService;
    }

    @Override
    public final void run() {
        MusicBarR.MediaMonitorService mediaMonitorService = this.service;
        switch (action) {
            case 0: {
                Intent intent = new Intent(mediaMonitorService.getApplicationContext(), MusicBarR.class);
                intent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                mediaMonitorService.sendBroadcast(intent);
                Log.d("MusicBarRFixed", "Sent media update broadcast");
                mediaMonitorService.checkActiveSessions();
                // Cleared after the run so that no task appears pending.
                mediaMonitorService.retryTask = null;
                return;
            }
            default: {
                String listeners = Settings.Secure.getString(mediaMonitorService.getContentResolver(), "enabled_notification_listeners");
                // The setting lists the enabled listener components, or is null when none is set.
                // The package name is matched as a substring.
                if (listeners != null && listeners.contains(mediaMonitorService.getPackageName())) {
                    mediaMonitorService.startListening();
                } else {
                    Log.w("MusicBarRFixed", "Notification listener still not enabled, stopping service");
                    mediaMonitorService.stopSelf();
                }
            }
        }
    }
}
