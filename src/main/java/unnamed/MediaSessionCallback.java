package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.music.MusicDisk;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple2;
import com.renroza.liquidglass.widgets.componants.music.MusicSmall;
import com.renroza.liquidglass.widgets.componants.music_res.MusicDiskR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLarge2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicOval;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimple2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimpleR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSmallR;

/**
 * Registered on the active media session by a music widget. A change of playback state or track
 * asks the widget for a delayed, coalescing redraw of the given ids. The kind names the provider,
 * which must be the class it casts to: 0 MusicDisk, 1 MusicDiskR, 2 MusicLarge2R, 4 MusicOval,
 * 5 MusicSimple, 6 MusicSimple2, 7 MusicSimple2R, 8 MusicSimpleR, 9 MusicSmall. Any other value
 * is MusicSmallR.
 */
public final class MediaSessionCallback extends MediaController.Callback {

    public final AppWidgetProvider provider;
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int[] appWidgetIds;
    public final int kind;

    public MediaSessionCallback(AppWidgetProvider provider, Context context, AppWidgetManager appWidgetManager,
                                int[] appWidgetIds, int kind) {
        this.provider = provider;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;
        this.kind = kind;
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackState state) {
        Log.d("MediaSessionCallback", "Playback state changed: " + (state != null ? state.getState() : "null"));
        requestUpdate();
    }

    @Override
    public final void onMetadataChanged(MediaMetadata metadata) {
        Log.d("MediaSessionCallback", "Metadata changed: "
                + (metadata != null ? metadata.getString(MediaMetadata.METADATA_KEY_TITLE) : "null"));
        requestUpdate();
    }

    /**
     * Not immediate, so a burst of session events ends in one redraw.
     */
    public final void requestUpdate() {
        switch (kind) {
            case 0:
                ((MusicDisk) provider).scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                break;
            case 1:
                ((MusicDiskR) provider).scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                break;
            case 2:
                ((MusicLarge2R) provider).scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                break;
            case 4:
                ((MusicOval) provider).scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                break;
            case 5:
                ((MusicSimple) provider).scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                break;
            case 6:
                ((MusicSimple2) provider).scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                break;
            case 7:
                ((MusicSimple2R) provider).scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                break;
            case 8:
                ((MusicSimpleR) provider).scheduleWidgetUpdate(context, appWidgetManager, appWidgetIds, false);
                break;
            case 9:
                ((MusicSmall) provider).scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                break;
            default:
                ((MusicSmallR) provider).scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                break;
        }
    }
}
