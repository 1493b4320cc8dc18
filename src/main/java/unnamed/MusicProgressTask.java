/*
 * Polls a MediaController once a second on the thread that runs it and pushes the playback
 * percentage to one home-screen widget, with widgetKind choosing which widget class draws it. Each
 * tick extrapolates the position from the last reported position, the realtime elapsed since that
 * report and the playback speed, then takes a whole percentage of the track duration. Kinds 0, 1,
 * 2, 4 and 5 pass every reading to that class's updateProgress. Kinds 3, 6, 7 and the default keep
 * the last percentage per widget id in a static map on the widget class and redraw only the
 * progress bar when it changes.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.music.MusicDisk;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple2;
import com.renroza.liquidglass.widgets.componants.music.MusicSmall;
import com.renroza.liquidglass.widgets.componants.music_res.MusicDiskR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicOval;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimple2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimpleR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSmallR;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

import java.util.concurrent.ConcurrentHashMap;

public final class MusicProgressTask implements Runnable {
    /**
     * Chooses the branch of run: 0 MusicDisk, 1 MusicDiskR, 2 MusicOval, 3 MusicSimple, 4
     * MusicSimple2, 5 MusicSimple2R, 6 MusicSimpleR, 7 MusicSmall; any other value, negatives
     * included, drives MusicSmallR.
     */
    public final int widgetKind;
    /**
     * Queried afresh on every tick for playback state and metadata; no reading from it is kept
     * between ticks.
     */
    public final MediaController controller;
    public final AppWidgetManager appWidgetManager;
    /**
     * Identifies the widget to redraw and is the key for the per-widget progress maps of kinds 3,
     * 6, 7 and the default.
     */
    public final int appWidgetId;
    public final Context context;

    /**
     * Keeps the widget id, controller, manager, context and kind in final fields, so a task serves
     * one widget, one controller and one kind for its whole life; the provider argument is not
     * stored.
     */
    public MusicProgressTask(AppWidgetProvider appWidgetProvider, int appWidgetId, MediaController controller, AppWidgetManager appWidgetManager, Context context, int widgetKind) {
        this.widgetKind = widgetKind;
        this.controller = controller;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.context = context;
    }

    /**
     * Same five fields as the other constructor, taking the controller before the widget id.
     */
    public MusicProgressTask(MediaController controller, int appWidgetId, AppWidgetManager appWidgetManager, Context context, int widgetKind) {
        this.widgetKind = widgetKind;
        this.controller = controller;
        this.appWidgetId = appWidgetId;
        this.appWidgetManager = appWidgetManager;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int widgetKind = this.widgetKind;
        // Each case repeats the same poll loop and differs only in how the computed percentage
        // reaches the widget.
        switch (widgetKind) {
            case 0:
                android.os.Handler handler = MusicDisk.mainHandler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        // Sleeping before the first read means the first update lands one second
                        // after run starts; an interrupt during the sleep jumps to the catch
                        // below.
                        Thread.sleep(1000L);
                        PlaybackState playbackState = this.controller.getPlaybackState();
                        // A null state, pause, stop or buffering ends the task rather than waiting
                        // for playback to return.
                        if (playbackState == null || playbackState.getState() != PlaybackState.STATE_PLAYING) {
                            return;
                        }
                        MediaMetadata metadata = this.controller.getMetadata();
                        // Missing metadata skips this tick's update but keeps the loop running.
                        if (metadata != null && playbackState.getState() == 3) {
                            // Position is extrapolated from the last report: elapsed realtime
                            // since getLastPositionUpdateTime, scaled by playback speed, plus the
                            // reported position. Example: reported 30000 ms, 2000 ms ago, speed
                            // 1.0 gives 32000 ms; at speed 2.0 it gives 34000 ms.
                            long elapsed = android.os.SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
                            long position = ((long) (playbackState.getPlaybackSpeed() * elapsed)) + playbackState.getPosition();
                            // The key is the string value of MediaMetadata.METADATA_KEY_DURATION,
                            // in milliseconds like the position.
                            long duration = metadata.getLong("android.media.metadata.DURATION");
                            // Integer division truncates toward zero: 32000 ms of a 240000 ms
                            // track gives 3200000 / 240000 = 13. A duration of 0 or less yields 0
                            // instead of dividing by zero.
                            int progress = duration > 0 ? (int) ((100 * position) / duration) : 0;
                            // Kind 0 sends every tick's reading to MusicDisk.updateProgress, with
                            // a WidgetSizeBundle built from the widget's current options and the
                            // value 3.
                            MusicDisk.updateProgress(this.context, this.appWidgetManager, this.appWidgetId, progress, position, duration, new WidgetSizeBundle(this.context, 3, this.appWidgetManager.getAppWidgetOptions(this.appWidgetId)));
                        }
                    }
                    // Reached only when the interrupt flag is seen at the top of the loop.
                    return;
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws; setting it again lets
                    // code running later on this thread see the interruption.
                    Thread.currentThread().interrupt();
                    return;
                }
            case 1:
                android.os.Handler handler2 = MusicDiskR.mainHandler;
                try {
                    // Loop identical to kind 0; only the update call below differs.
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(1000L);
                        PlaybackState playbackState2 = this.controller.getPlaybackState();
                        // 3 is PlaybackState.STATE_PLAYING, the same test as kind 0.
                        if (playbackState2 == null || playbackState2.getState() != 3) {
                            return;
                        }
                        MediaMetadata metadata2 = this.controller.getMetadata();
                        if (metadata2 != null && playbackState2.getState() == 3) {
                            long elapsed2 = android.os.SystemClock.elapsedRealtime() - playbackState2.getLastPositionUpdateTime();
                            long position2 = ((long) (playbackState2.getPlaybackSpeed() * elapsed2)) + playbackState2.getPosition();
                            long duration2 = metadata2.getLong("android.media.metadata.DURATION");
                            int progress2 = duration2 > 0 ? (int) ((100 * position2) / duration2) : 0;
                            // Like kind 0, but MusicDiskR receives a WidgetSizeSpec built from the
                            // options, context, widget id and 0.
                            MusicDiskR.updateProgress(this.context, this.appWidgetManager, this.appWidgetId, progress2, position2, duration2, new WidgetSizeSpec(this.appWidgetManager.getAppWidgetOptions(this.appWidgetId), this.context, this.appWidgetId, 0));
                        }
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            case 2:
                android.os.Handler handler3 = MusicOval.mainHandler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(1000L);
                        PlaybackState playbackState3 = this.controller.getPlaybackState();
                        if (playbackState3 == null || playbackState3.getState() != 3) {
                            return;
                        }
                        MediaMetadata metadata3 = this.controller.getMetadata();
                        if (metadata3 != null && playbackState3.getState() == 3) {
                            long elapsed3 = android.os.SystemClock.elapsedRealtime() - playbackState3.getLastPositionUpdateTime();
                            long position3 = ((long) (playbackState3.getPlaybackSpeed() * elapsed3)) + playbackState3.getPosition();
                            long duration3 = metadata3.getLong("android.media.metadata.DURATION");
                            int progress3 = duration3 > 0 ? (int) ((100 * position3) / duration3) : 0;
                            Bundle appWidgetOptions2 = this.appWidgetManager.getAppWidgetOptions(this.appWidgetId);
                            new WidgetLayoutTask(appWidgetOptions2, this.context, 2, false);
                            // MusicOval.updateProgress gets no size object and is called on every
                            // tick, whether or not the percentage changed.
                            MusicOval.updateProgress(this.context, this.appWidgetManager, this.appWidgetId, progress3, position3, duration3);
                        }
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            // Kind 3 records the percentage and redraws the MusicSimple bar only when it changes.
            case 3:
                android.os.Handler handler4 = MusicSimple.mainHandler;
                try {
                    // Sleep, state check and position math match kind 0; what differs is the
                    // redraw test below.
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(1000L);
                        PlaybackState playbackState4 = this.controller.getPlaybackState();
                        if (playbackState4 == null || playbackState4.getState() != 3) {
                            return;
                        }
                        MediaMetadata metadata4 = this.controller.getMetadata();
                        if (metadata4 != null && playbackState4.getState() == 3) {
                            long elapsed4 = android.os.SystemClock.elapsedRealtime() - playbackState4.getLastPositionUpdateTime();
                            long position4 = ((long) (playbackState4.getPlaybackSpeed() * elapsed4)) + playbackState4.getPosition();
                            long duration4 = metadata4.getLong("android.media.metadata.DURATION");
                            int progress4 = duration4 > 0 ? (int) ((100 * position4) / duration4) : 0;
                            // Static map on MusicSimple keyed by widget id, so the last drawn
                            // value outlives this task and is seen by any later task for the same
                            // widget.
                            ConcurrentHashMap progressMap = MusicSimple.lastProgress;
                            // A widget with no stored value reads as -1, so its first reading
                            // redraws, for example 0 against -1.
                            Integer num = (Integer) progressMap.getOrDefault(Integer.valueOf(appWidgetId), -1);
                            // For ints, both tests amount to a change of at least one point. An
                            // equal reading skips the store and the redraw.
                            if (progress4 != num.intValue() && Math.abs(progress4 - num.intValue()) >= 1) {
                                // Storing first means a reading of 13 followed by another 13 draws
                                // once.
                                progressMap.put(Integer.valueOf(appWidgetId), Integer.valueOf(progress4));
                                // Size spec from the widget's current options supplies the margin
                                // and spacing used to size the pill.
                                WidgetSizeSpec spec = new WidgetSizeSpec(context, appWidgetManager.getAppWidgetOptions(appWidgetId));
                                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_simple);
                                // The percentage becomes a fraction for the bitmap, e.g. 13 gives
                                // 0.13; the pill is drawn by MusicSimpleR.createPillBitmap into
                                // the music_simple layout's progressBar view.
                                views.setImageViewBitmap(R.id.progressBar, MusicSimpleR.createPillBitmap(progress4 / 100f, spec.margin, spec.spacing, context));
                                // Only the progressBar image is set on these fresh RemoteViews
                                // before they go to WidgetCaptureUpdates.partial, so the rest of
                                // the layout is not rebuilt here.
                                WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, views);
                            }
                        }
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            case 4:
                android.os.Handler handler5 = MusicSimple2.mainHandler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(1000L);
                        PlaybackState playbackState5 = this.controller.getPlaybackState();
                        if (playbackState5 == null || playbackState5.getState() != 3) {
                            return;
                        }
                        MediaMetadata metadata5 = this.controller.getMetadata();
                        if (metadata5 != null && playbackState5.getState() == 3) {
                            long elapsed5 = android.os.SystemClock.elapsedRealtime() - playbackState5.getLastPositionUpdateTime();
                            long position5 = ((long) (playbackState5.getPlaybackSpeed() * elapsed5)) + playbackState5.getPosition();
                            long duration5 = metadata5.getLong("android.media.metadata.DURATION");
                            int progress5 = duration5 > 0 ? (int) ((100 * position5) / duration5) : 0;
                            Bundle appWidgetOptions3 = this.appWidgetManager.getAppWidgetOptions(this.appWidgetId);
                            new WidgetLayoutTask(appWidgetOptions3, this.context, 3, false);
                            // Same as kind 2, with MusicSimple2 drawing every reading.
                            MusicSimple2.updateProgress(this.context, this.appWidgetManager, this.appWidgetId, progress5, position5, duration5);
                        }
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            case 5:
                android.os.Handler handler6 = MusicSimple2R.mainHandler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(1000L);
                        PlaybackState playbackState6 = this.controller.getPlaybackState();
                        if (playbackState6 == null || playbackState6.getState() != 3) {
                            return;
                        }
                        MediaMetadata metadata6 = this.controller.getMetadata();
                        if (metadata6 != null && playbackState6.getState() == 3) {
                            long elapsed6 = android.os.SystemClock.elapsedRealtime() - playbackState6.getLastPositionUpdateTime();
                            long position6 = ((long) (playbackState6.getPlaybackSpeed() * elapsed6)) + playbackState6.getPosition();
                            long duration6 = metadata6.getLong("android.media.metadata.DURATION");
                            int progress6 = duration6 > 0 ? (int) ((100 * position6) / duration6) : 0;
                            Bundle appWidgetOptions4 = this.appWidgetManager.getAppWidgetOptions(this.appWidgetId);
                            Context widgetContext = this.context;
                            int widgetId = this.appWidgetId;
                            // Height in dp for this widget as ResponsiveHeights reports it for the
                            // MusicSimple2R class name.
                            int heightDp = ResponsiveHeights.heightDp(widgetContext, widgetId, MusicSimple2R.class.getName());
                            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(widgetContext);
                            // Stored preferences can override both limits; when the keys are
                            // absent getInt returns the defaults 145 and 200.
                            int minHeightThreshold = defaultSharedPreferences.getInt("widget_min_height_threshold", 145);
                            int maxWidthForScaling = defaultSharedPreferences.getInt("widget_max_width_for_scaling", 200);
                            // A null options bundle skips the size calculation but not the update
                            // at the end.
                            if (appWidgetOptions4 != null) {
                                int minWidth = appWidgetOptions4.getInt("appWidgetMinWidth");
                                int minHeight = appWidgetOptions4.getInt("appWidgetMinHeight");
                                appWidgetOptions4.getInt("appWidgetMaxHeight");
                                int min;
                                // A short widget is scaled by its width capped at
                                // maxWidthForScaling, otherwise by the smaller of width and
                                // height. Example: min width 250, min height 120 (below 145) gives
                                // min(250, 200) = 200; with min height 180 it gives min(250, 180)
                                // = 180.
                                if (minHeight < minHeightThreshold) {
                                    min = Math.min(minWidth, maxWidthForScaling);
                                    Log.d("MusicSimple2RNewTest", "Height too small - using capped width for scaling: " + min);
                                } else {
                                    min = Math.min(minWidth, minHeight);
                                    Log.d("MusicSimple2RNewTest", "Using standard smaller dimension: " + min);
                                }
                                if (heightDp > 0) {
                                    Math.min(min, heightDp);
                                }
                                float density = widgetContext.getResources().getDisplayMetrics().density;
                                float density2 = widgetContext.getResources().getDisplayMetrics().density;
                            }
                            // MusicSimple2R.updateProgress gets only the percentage, position and
                            // duration, on every tick, whatever the size branch above chose.
                            MusicSimple2R.updateProgress(widgetContext, this.appWidgetManager, widgetId, progress6, position6, duration6);
                        }
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            // Kind 6 applies the same change check as kind 3, using MusicSimpleR.progressByWidget.
            case 6:
                android.os.Handler handler7 = MusicSimpleR.mainHandler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(1000L);
                        PlaybackState playbackState7 = this.controller.getPlaybackState();
                        if (playbackState7 == null || playbackState7.getState() != 3) {
                            return;
                        }
                        MediaMetadata metadata7 = this.controller.getMetadata();
                        if (metadata7 != null && playbackState7.getState() == 3) {
                            long elapsed7 = android.os.SystemClock.elapsedRealtime() - playbackState7.getLastPositionUpdateTime();
                            long position7 = ((long) (playbackState7.getPlaybackSpeed() * elapsed7)) + playbackState7.getPosition();
                            long duration7 = metadata7.getLong("android.media.metadata.DURATION");
                            int progress7 = duration7 > 0 ? (int) ((100 * position7) / duration7) : 0;
                            // Static map on MusicSimpleR, separate from the map for kind 3, so the
                            // same widget id is tracked independently per kind.
                            ConcurrentHashMap progressMap2 = MusicSimpleR.progressByWidget;
                            Integer num2 = (Integer) progressMap2.getOrDefault(Integer.valueOf(appWidgetId), -1);
                            // Same at-least-one-point test as kind 3: 12 to 13 redraws, 13 to 13
                            // does not.
                            if (progress7 != num2.intValue() && Math.abs(progress7 - num2.intValue()) >= 1) {
                                progressMap2.put(Integer.valueOf(appWidgetId), Integer.valueOf(progress7));
                                // WidgetSizer supplies contentWidth and padding, passed as the two
                                // size arguments of createPillBitmap.
                                WidgetSizer sizer = new WidgetSizer(context, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                                // Uses the music_simple_r layout; the fraction is formed as in
                                // kind 3.
                                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_simple_r);
                                views.setImageViewBitmap(R.id.progressBar, MusicSimpleR.createPillBitmap(progress7 / 100f, sizer.contentWidth, sizer.padding, context));
                                WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, views);
                            }
                        }
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            // Kind 7 applies the same change check, using MusicSmall.widgetProgressMap.
            case 7:
                android.os.Handler handler8 = MusicSmall.mainHandler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(1000L);
                        PlaybackState playbackState8 = this.controller.getPlaybackState();
                        if (playbackState8 == null || playbackState8.getState() != 3) {
                            return;
                        }
                        MediaMetadata metadata8 = this.controller.getMetadata();
                        if (metadata8 != null && playbackState8.getState() == 3) {
                            long elapsed8 = android.os.SystemClock.elapsedRealtime() - playbackState8.getLastPositionUpdateTime();
                            long position8 = ((long) (playbackState8.getPlaybackSpeed() * elapsed8)) + playbackState8.getPosition();
                            long duration8 = metadata8.getLong("android.media.metadata.DURATION");
                            int progress8 = duration8 > 0 ? (int) ((100 * position8) / duration8) : 0;
                            // Static map on MusicSmall, keyed by widget id like the others.
                            ConcurrentHashMap progressMap3 = MusicSmall.widgetProgressMap;
                            Integer num3 = (Integer) progressMap3.getOrDefault(Integer.valueOf(appWidgetId), -1);
                            // A drop counts as a change too: after seeking back from 40 to 5 the
                            // bar is redrawn at 5.
                            if (progress8 != num3.intValue() && Math.abs(progress8 - num3.intValue()) >= 1) {
                                progressMap3.put(Integer.valueOf(appWidgetId), Integer.valueOf(progress8));
                                // WidgetDimensions supplies padding and maxHeight for
                                // MusicSmall.createProgressBitmap.
                                WidgetDimensions dimens = new WidgetDimensions(context, appWidgetManager.getAppWidgetOptions(appWidgetId));
                                // The music_small_you layout is shared with the default branch.
                                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_small_you);
                                views.setImageViewBitmap(R.id.progressBar, MusicSmall.createProgressBitmap(progress8 / 100f, dimens.padding, dimens.maxHeight, context));
                                WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, views);
                            }
                        }
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            default:
                // Catch-all branch: every widgetKind outside 0 to 7 draws through MusicSmallR.
                android.os.Handler handler9 = MusicSmallR.mainHandler;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(1000L);
                        PlaybackState playbackState9 = this.controller.getPlaybackState();
                        if (playbackState9 == null || playbackState9.getState() != 3) {
                            return;
                        }
                        MediaMetadata metadata9 = this.controller.getMetadata();
                        if (metadata9 != null && playbackState9.getState() == 3) {
                            long elapsed9 = android.os.SystemClock.elapsedRealtime() - playbackState9.getLastPositionUpdateTime();
                            long position9 = ((long) (playbackState9.getPlaybackSpeed() * elapsed9)) + playbackState9.getPosition();
                            long duration9 = metadata9.getLong("android.media.metadata.DURATION");
                            int progress9 = duration9 > 0 ? (int) ((100 * position9) / duration9) : 0;
                            // Last drawn percentage per widget id, kept in a static map on
                            // MusicSmallR.
                            ConcurrentHashMap progressMap4 = MusicSmallR.progressByWidget;
                            Integer num4 = (Integer) progressMap4.getOrDefault(Integer.valueOf(appWidgetId), -1);
                            if (progress9 != num4.intValue() && Math.abs(progress9 - num4.intValue()) >= 1) {
                                progressMap4.put(Integer.valueOf(appWidgetId), Integer.valueOf(progress9));
                                // WidgetSizeSpec built with the value 2 supplies padding and
                                // margin for MusicSmallR.createProgressBitmap; the layout is the
                                // same music_small_you used by kind 7.
                                WidgetSizeSpec spec = new WidgetSizeSpec(appWidgetManager.getAppWidgetOptions(appWidgetId), context, appWidgetId, 2);
                                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_small_you);
                                views.setImageViewBitmap(R.id.progressBar, MusicSmallR.createProgressBitmap(progress9 / 100f, spec.padding, spec.margin, context));
                                // As in the other change-checked kinds, the update carries only
                                // the new progressBar bitmap.
                                WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, views);
                            }
                        }
                    }
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
        }
    }
}
