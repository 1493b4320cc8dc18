/*
 * Carries out one of two deferred jobs for MusicBar2R.MediaMonitorService, chosen by the action
 * code. Action 0 tells the MusicBar2R receiver that media changed, rechecks active sessions and
 * clears the service's pendingRetry. Any other code starts the session listener if notification
 * access is granted, or else stops the service.
 */
package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;

public final class MediaMonitorTask implements Runnable {
    public final int action;
    public final MusicBar2R.MediaMonitorService service;

    public MediaMonitorTask(MusicBar2R.MediaMonitorService mediaMonitorService, int action) {
        this.action = action;
        this.service = mediaMonitorService;
    }

    @Override
    public final void run() {
        MusicBar2R.MediaMonitorService mediaMonitorService = this.service;
        int action = this.action;
        switch (action) {
            case 0: {
                int flags = MusicBar2R.MediaMonitorService.DEFAULT_STATE;
                // An explicit intent addressed to the MusicBar2R class, so only that receiver gets
                // the update.
                Intent intent = new Intent(mediaMonitorService.getApplicationContext(), MusicBar2R.class);
                intent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                mediaMonitorService.sendBroadcast(intent);
                Log.d("MusicBar2RFixed", "Sent media update broadcast");
                mediaMonitorService.checkActiveSessions();
                mediaMonitorService.pendingRetry = null;
                return;
            }
            default: {
                int flags = MusicBar2R.MediaMonitorService.DEFAULT_STATE;
                // This secure setting lists the enabled notification listeners; null counts as not
                // enabled, and a plain substring test for the package name counts as enabled.
                String string = Settings.Secure.getString(mediaMonitorService.getContentResolver(), "enabled_notification_listeners");
                if (string != null && string.contains(mediaMonitorService.getPackageName())) {
                    mediaMonitorService.startSessionListener();
                    return;
                } else {
                    Log.w("MusicBar2RFixed", "Notification listener still not enabled, stopping service");
                    mediaMonitorService.stopSelf();
                    return;
                }
            }
        }
    }
}
