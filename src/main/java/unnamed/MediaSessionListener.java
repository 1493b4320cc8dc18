package unnamed;

import android.app.Service;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.music.MusicDisk;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple2;
import com.renroza.liquidglass.widgets.componants.music.MusicSmall;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicDiskR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLarge2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLargeR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicOval;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimple2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimpleR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSmallR;

import java.util.List;

/**
 * Added by a music widget's MediaMonitorService. Whenever the set of active media sessions
 * changes (a player starts, stops or goes away), the widget is told with an explicit
 * ACTION_MEDIA_UPDATE broadcast, so it redraws with the new session or its idle state. The kind
 * names the widget: 0 MusicBar2R, 1 MusicBarR, 2 MusicDisk, 3 MusicDiskR, 4 MusicLarge2R,
 * 5 MusicLargeR, 6 MusicOval, 7 MusicSimple, 8 MusicSimple2, 9 MusicSimple2R, 10 MusicSimpleR,
 * 11 MusicSmall, any other MusicSmallR. For 0 and 1 the service must be that widget's
 * MediaMonitorService, which sends the broadcast through its own task.
 */
public final class MediaSessionListener implements MediaSessionManager.OnActiveSessionsChangedListener {

    public static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";

    public final Service service;
    public final int kind;

    public MediaSessionListener(Service service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void onActiveSessionsChanged(List<MediaController> controllers) {
        Log.d("MediaSessionListener", "Active sessions changed: " + (controllers != null ? controllers.size() : 0));
        switch (kind) {
            case 0: {
                // The task broadcasts and rechecks the sessions on the service's handler. A task
                // still waiting there is replaced, so one change gives one run.
                MusicBar2R.MediaMonitorService monitor = (MusicBar2R.MediaMonitorService) service;
                if (monitor.pendingRetry != null) {
                    monitor.mainHandler.removeCallbacks(monitor.pendingRetry);
                }
                monitor.pendingRetry = new MediaMonitorTask(monitor, 0);
                monitor.mainHandler.post(monitor.pendingRetry);
                return;
            }
            case 1: {
                MusicBarR.MediaMonitorService monitor = (MusicBarR.MediaMonitorService) service;
                if (monitor.retryTask != null) {
                    monitor.handler.removeCallbacks(monitor.retryTask);
                }
                monitor.retryTask = new SessionRetryTask(monitor, 0);
                monitor.handler.post(monitor.retryTask);
                return;
            }
            default:
                sendUpdate(providerClass());
        }
    }

    public final Class<?> providerClass() {
        switch (kind) {
            case 2:
                return MusicDisk.class;
            case 3:
                return MusicDiskR.class;
            case 4:
                return MusicLarge2R.class;
            case 5:
                return MusicLargeR.class;
            case 6:
                return MusicOval.class;
            case 7:
                return MusicSimple.class;
            case 8:
                return MusicSimple2.class;
            case 9:
                return MusicSimple2R.class;
            case 10:
                return MusicSimpleR.class;
            case 11:
                return MusicSmall.class;
            default:
                return MusicSmallR.class;
        }
    }

    /**
     * Sent even when no session is left, so the widget can show its idle state.
     */
    public final void sendUpdate(Class<?> provider) {
        Intent intent = new Intent(service.getApplicationContext(), provider);
        intent.setAction(ACTION_MEDIA_UPDATE);
        service.sendBroadcast(intent);
        Log.d("MediaSessionListener", "Sent media update broadcast to " + provider.getSimpleName());
    }
}
