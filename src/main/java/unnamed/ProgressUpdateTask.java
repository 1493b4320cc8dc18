package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

/**
 * One progress tick of a music bar widget, posted by its progress thread (WidgetTaskRunnable) to
 * the main handler. Kind 0 is MusicBar2R, any other value MusicBarR. The elapsed and total time
 * go to text_duration through a partial update, so the rest of the widget stays as it is, and the
 * percentage is stored for the widget.
 */
public final class ProgressUpdateTask implements Runnable {
    public final AppWidgetProvider widget;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Context context;
    public final int progress;
    public final long position;
    public final long duration;
    public final int kind;

    public ProgressUpdateTask(AppWidgetProvider widget, AppWidgetManager appWidgetManager, int appWidgetId, Context context,
                              int progress, long position, long duration, int kind) {
        this.widget = widget;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.progress = progress;
        this.position = position;
        this.duration = duration;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            RemoteViews views;
            if (kind == 0) {
                views = new RemoteViews(context.getPackageName(), R.layout.music_bar2_r);
                views.setTextViewText(R.id.text_duration,
                        MusicBar2R.formatTime(position) + " / " + MusicBar2R.formatTime(duration));
                MusicBar2R.progressByWidget.put(appWidgetId, progress);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.music_bar_r);
                views.setTextViewText(R.id.text_duration,
                        MusicBarR.formatTime(position) + " / " + MusicBarR.formatTime(duration));
                MusicBarR.progressPercents.put(appWidgetId, progress);
            }
            WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, views);
        } catch (Exception e) {
            // A failed tick is skipped; the next one a second later tries again.
            Log.e(kind == 0 ? "MusicBar2RFixed" : "MusicBarRFixed", "Error updating progress", e);
        }
    }
}
