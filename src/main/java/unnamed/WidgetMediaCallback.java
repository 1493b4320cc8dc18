/*
 * Listens to a media session and turns each playback, metadata or session-end event into work
 * posted on the mainHandler of MusicBar2R or MusicBarR, chosen by variant. Playback and metadata
 * changes post a Widget2UpdateRunnable, and session destruction posts a WidgetTaskRunnable. Each
 * runnable is handed this callback, the widget data and a small integer code that differs by event
 * and variant. The callbacks themselves only log and post, so the runnables run later on the
 * handler's thread.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;

public final class WidgetMediaCallback extends MediaController.Callback {

  public final AppWidgetProvider provider;
  /**
   * widgetId appears in every log line and is passed to WidgetTaskRunnable, but not to
   * Widget2UpdateRunnable.
   */
  public final int widgetId;
  public final Context context;
  public final AppWidgetManager appWidgetManager;
  public final int[] appWidgetIds;
  // 0 serves MusicBar2R, any other value MusicBarR
  public final int variant;

  public WidgetMediaCallback(
      AppWidgetProvider provider,
      int widgetId,
      Context context,
      AppWidgetManager appWidgetManager,
      int[] appWidgetIds,
      int variant) {
    this.variant = variant;
    this.provider = provider;
    this.widgetId = widgetId;
    this.context = context;
    this.appWidgetManager = appWidgetManager;
    this.appWidgetIds = appWidgetIds;
  }

  @Override
  public final void onPlaybackStateChanged(PlaybackState state) {
    // seconds stays 0, so the variant-0 branch passes 0 while the other branch passes the literal
    // 1.
    int seconds = 0;
    switch (variant) {
      case 0:
        // A null state logs the text null instead of a state code.
        Log.d(
            "MusicBar2RFixed",
            new StringBuilder("Playback state changed immediately for widget: ")
                .append(widgetId)
                .append(", state: ")
                .append(state != null ? state.getState() : "null")
                .toString());
        MusicBar2R.mainHandler.post(
            new Widget2UpdateRunnable(this, context, appWidgetManager, appWidgetIds, seconds));
        break;
      default:
        Log.d(
            "MusicBarRFixed",
            new StringBuilder("Playback state changed immediately for widget: ")
                .append(widgetId)
                .append(", state: ")
                .append(state != null ? state.getState() : "null")
                .toString());
        MusicBarR.mainHandler.post(
            new Widget2UpdateRunnable(this, context, appWidgetManager, appWidgetIds, 1));
        break;
    }
  }

  @Override
  public final void onMetadataChanged(MediaMetadata metadata) {
    // The codes are swapped relative to playback changes: variant 0 passes 1, and the other branch
    // passes seconds, which is 0.
    int seconds = 0;
    switch (variant) {
      case 0:
        WidgetHelper.logDebug(
            new StringBuilder("Metadata changed immediately for widget: "), widgetId, "MusicBar2RFixed");
        // A null metadata logs the text null instead of reading the TITLE key.
        MiscUtils.logTwoStrings(
            "New title: ",
            metadata != null ? metadata.getString("android.media.metadata.TITLE") : "null",
            "MusicBar2RFixed");
        MusicBar2R.mainHandler.post(
            new Widget2UpdateRunnable(this, context, appWidgetManager, appWidgetIds, 1));
        break;
      default:
        WidgetHelper.logDebug(
            new StringBuilder("Metadata changed immediately for widget: "), widgetId, "MusicBarRFixed");
        MiscUtils.logTwoStrings(
            "New title: ",
            metadata != null ? metadata.getString("android.media.metadata.TITLE") : "null",
            "MusicBarRFixed");
        MusicBarR.mainHandler.post(
            new Widget2UpdateRunnable(this, context, appWidgetManager, appWidgetIds, seconds));
        break;
    }
  }

  @Override
  public final void onSessionDestroyed() {
    // Session end posts a WidgetTaskRunnable that also receives widgetId, with code 1 for variant
    // 0 and 3 for any other variant.
    switch (variant) {
      case 0:
        WidgetHelper.logDebug(
            new StringBuilder("Media session destroyed for widget: "), widgetId, "MusicBar2RFixed");
        MusicBar2R.mainHandler.post(
            new WidgetTaskRunnable(this, widgetId, context, appWidgetManager, appWidgetIds, 1));
        break;
      default:
        WidgetHelper.logDebug(
            new StringBuilder("Media session destroyed for widget: "), widgetId, "MusicBarRFixed");
        MusicBarR.mainHandler.post(
            new WidgetTaskRunnable(
                this, widgetId, context, appWidgetManager, appWidgetIds, 3));
        break;
    }
  }
}
