package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;

/**
 * The redraw that a WidgetMediaCallback posts for a media session event, on the provider's main
 * handler. For MusicBar2R (callback variant 0) kind 0 is a playback change and kind 1 a metadata
 * change; for MusicBarR the kinds are the other way round (1 playback, 0 metadata). A playback
 * change only switches the play/pause icon; a metadata change redraws the whole widget at once.
 */
public final class Widget2UpdateRunnable implements Runnable {
    public final WidgetMediaCallback callback;
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int[] appWidgetIds;
    public final int kind;

    public Widget2UpdateRunnable(WidgetMediaCallback callback, Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds, int kind) {
        this.callback = callback;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (callback.variant == 0) {
            if (kind == 0) {
                MusicBar2R.updatePlaybackStateNow(context, appWidgetManager, appWidgetIds);
            } else {
                ((MusicBar2R) callback.provider).scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
            }
        } else if (kind == 1) {
            MusicBarR.immediateUpdate(context, appWidgetManager, appWidgetIds);
        } else {
            ((MusicBarR) callback.provider).scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
        }
    }
}
