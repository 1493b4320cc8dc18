/*
 * Refreshes the home-screen widgets of one provider, picked by type. Types 0 and 1 give every
 * placed event widget one full update and then stop. The other types run a one-second tick for
 * pomodoro or stopwatch widgets. Each running widget gets either a full update from its provider
 * or, when options exist and the provider's preference flag is on, a partial update that swaps
 * only the time bitmap. While any widget still runs, the task reposts itself on the provider's
 * handler; otherwise it clears the provider's stored runnable and cancels the matching keep-alive
 * alarm.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.calender.EventWidgetlong2R;
import com.renroza.liquidglass.widgets.componants.calender.EventWidgetlongR;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidget;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.StopWatchWidget;
import com.renroza.liquidglass.widgets.componants.creative.StopWatchWidgetR;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;

public final class WidgetUpdateTask7 implements Runnable {

    /**
     * Used for the widget manager, preferences, layouts and alarm service, and held for as long as
     * the task keeps reposting itself.
     */
    public final Context context;

    /**
     * Picks the branch in run: 0 and 1 are the two event widgets, 2 and 3 the pomodoro widgets, 4
     * is StopWatchWidget, and any other value is StopWatchWidgetR.
     */
    public final int type;

    public WidgetUpdateTask7(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    /**
     * Event branches run once. Timer branches reschedule this same instance, so a single object
     * drives the whole tick chain for its provider.
     */
    @Override
    public final void run() {
        int type = this.type;
        Context context = this.context;
        switch (type) {
            case 0: {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, EventWidgetlong2R.class));
                // getAppWidgetIds can return null, in which case the loop is skipped; otherwise
                // each placed widget gets a full update with its current options.
                if (appWidgetIds != null) {
                    for (int appWidgetId : appWidgetIds) {
                        EventWidgetlong2R.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    break;
                }
                break;
            }
            case 1: {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, EventWidgetlongR.class));
                if (appWidgetIds != null) {
                    for (int appWidgetId : appWidgetIds) {
                        EventWidgetlongR.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    break;
                }
                break;
            }
            case 2: {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] presetDurations = PomodoroWidget.PRESET_MINUTES;
                // Only the length of this result is read, with no null check, so the helper must
                // return an array, which may be empty. An empty array means no update is made and
                // the tick stops.
                int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, PomodoroWidget.class);
                int count = widgetIds.length;
                boolean anyRunning = false;
                int index = 0;
                while (index < count) {
                    int appWidgetId = widgetIds[index];
                    // Stopped widgets are skipped and keep whatever view they last showed.
                    if (PomodoroWidget.isRunning(appWidgetId, context)) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        // finishIfExpired runs first for every running widget, before options or
                        // the flag are checked. The provider redraws the whole widget instead of
                        // just the time when finishIfExpired returns true, when options are
                        // missing, or when the PomodoroWidget preference is off (its default is
                        // false).
                        if (PomodoroWidget.finishIfExpired(appWidgetId, context) || options == null || !preferences.getBoolean("PomodoroWidget", false)) {
                            PomodoroWidget.updateWidget(context, appWidgetManager, appWidgetId, options);
                        } else {
                            // Fallbacks of 145 and 200 apply when these keys were never saved.
                            int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
                            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
                            int width = WidgetSize.width(options);
                            int height = WidgetSize.height(options);
                            int size;
                            // Tall widgets use the smaller side, while short ones cap width at the
                            // stored maximum. Example: width 180 and height 160 with threshold 145
                            // give 160, while height 100 gives min(180, 200) = 180.
                            if (height >= minHeightThreshold) {
                                size = Math.min(width, height);
                            } else {
                                size = Math.min(width, maxWidthForScaling);
                            }
                            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.pomodoro_widget_r);
                            // The text size is 0.41 of that size, so a size of 160 gives 65.6; the
                            // remaining arguments go to the bitmap creator unchanged.
                            remoteViews.setImageViewBitmap(R.id.pomodoro_time, TextBitmapCreator.createTextBitmap(context, PomodoroWidget.formatTime(PomodoroWidget.getRemainingMs(appWidgetId, context)), size * 0.41f, 75, 17, false));
                            // setColorFilter is applied to the ImageView so the text bitmap takes
                            // the saved icon tint colour.
                            remoteViews.setInt(R.id.pomodoro_time, "setColorFilter", BlurConfig.load(context).getIconTintColor());
                            // A partial update changes only the time image and leaves the widget's
                            // other views as they were.
                            WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, remoteViews);
                        }
                        // Running state is read again after the update, so a widget that stopped
                        // during this pass does not keep the tick alive.
                        if (PomodoroWidget.isRunning(appWidgetId, context)) {
                            anyRunning = true;
                        }
                    }
                    index++;
                }
                if (anyRunning) {
                    // Reposts this same runnable after one second on the provider's handler,
                    // giving one tick per second while any timer runs.
                    PomodoroWidget.tickHandler.postDelayed(this, 1000L);
                    break;
                } else {
                    // With nothing running, the stored task reference is cleared and then the
                    // keep-alive alarm is cancelled.
                    PomodoroWidget.tickTask = null;
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // getSystemService can return null; in that case no alarm is cancelled and the
                    // branch simply ends.
                    if (alarmManager != null) {
                        // AlarmManager.cancel removes only alarms whose PendingIntent matches this
                        // one: the same request code 0 and an intent equal under
                        // Intent.filterEquals. The target class and action string must therefore
                        // equal those used when the alarm was scheduled.
                        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, StringFormatter.actionIntent(context, PomodoroWidget.class, "com.renroza.glass.widgets.POMODORO_KEEP_ALIVE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                        break;
                    }
                }
                break;
            }
            case 3: {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] presetDurations = PomodoroWidgetR.presetMinutes;
                // Same tick as the PomodoroWidget branch, except that sizes come straight from the
                // options and are capped by a stored responsive height.
                int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, PomodoroWidgetR.class);
                int count = widgetIds.length;
                boolean anyRunning = false;
                int index = 0;
                while (index < count) {
                    int appWidgetId = widgetIds[index];
                    if (PomodoroWidgetR.isRunning(appWidgetId, context)) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        // checkAndNotifyComplete is evaluated first on every running widget, with
                        // the same fallback to a full update as above, keyed on the
                        // PomodoroWidgetR flag.
                        if (PomodoroWidgetR.checkAndNotifyComplete(appWidgetId, context) || options == null || !preferences.getBoolean("PomodoroWidgetR", false)) {
                            PomodoroWidgetR.updateWidget(context, appWidgetManager, appWidgetId, options);
                        } else {
                            int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
                            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
                            // Bundle.getInt returns 0 for an absent key, so missing sizes give a
                            // size of 0 and leave the scale at 1.
                            int minWidth = options.getInt("appWidgetMinWidth");
                            int minHeight = options.getInt("appWidgetMinHeight");
                            int size;
                            if (minHeight >= minHeightThreshold) {
                                size = Math.min(minWidth, minHeight);
                            } else {
                                size = Math.min(minWidth, maxWidthForScaling);
                            }
                            int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, PomodoroWidgetR.class.getName());
                            float targetSize;
                            // A positive stored height caps the target size; zero or less leaves
                            // the base size unchanged.
                            if (heightDp > 0) {
                                targetSize = Math.min(size, heightDp);
                            } else {
                                targetSize = size;
                            }
                            float scale = 1.0f;
                            // The size check avoids dividing by zero. Example: size 180 and
                            // heightDp 120 give a target of 120 and a scale of 120/180, about
                            // 0.67; the scale never exceeds 1.
                            if (size > 0) {
                                scale = Math.min(1.0f, targetSize / size);
                            }
                            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.pomodoro_widget_r);
                            // Text is drawn at 0.41 of the capped target, which is 49.2 for a
                            // target of 120, and the bitmap is passed with the scale to
                            // cropTransparentEdges.
                            remoteViews.setImageViewBitmap(R.id.pomodoro_time, PomodoroWidgetR.cropTransparentEdges(TextBitmapCreator.createTextBitmap(context, PomodoroWidgetR.formatTime(PomodoroWidgetR.getRemainingMs(appWidgetId, context)), targetSize * 0.41f, 75, 17, false), scale));
                            remoteViews.setInt(R.id.pomodoro_time, "setColorFilter", BlurConfig.load(context).getIconTintColor());
                            WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, remoteViews);
                        }
                        if (PomodoroWidgetR.isRunning(appWidgetId, context)) {
                            anyRunning = true;
                        }
                    }
                    index++;
                }
                if (anyRunning) {
                    PomodoroWidgetR.mainHandler.postDelayed(this, 1000L);
                    break;
                } else {
                    PomodoroWidgetR.tickRunnable = null;
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, StringFormatter.actionIntent(context, PomodoroWidgetR.class, "com.renroza.glass.widgets.POMODORO_KEEP_ALIVE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                        break;
                    }
                }
                break;
            }
            case 4: {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Handler handler = StopWatchWidget.handler;
                // Stopwatch tick: there is no expiry check, and the flag key is "StopWatchWidget".
                int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, StopWatchWidget.class);
                int count = widgetIds.length;
                boolean anyRunning = false;
                int index = 0;
                while (index < count) {
                    int appWidgetId = widgetIds[index];
                    if (StopWatchWidget.isRunning(appWidgetId, context)) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        // A missing options bundle, or the flag being off, falls back to the
                        // provider's full update.
                        if (options == null || !preferences.getBoolean("StopWatchWidget", false)) {
                            StopWatchWidget.updateWidget(context, appWidgetManager, appWidgetId, options);
                        } else {
                            int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
                            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
                            int width = WidgetSize.width(options);
                            int height = WidgetSize.height(options);
                            int size;
                            if (height >= minHeightThreshold) {
                                size = Math.min(width, height);
                            } else {
                                size = Math.min(width, maxWidthForScaling);
                            }
                            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.stop_watch_widget_r);
                            // Elapsed time is drawn at 0.41 of the size, using the same sizing
                            // rule as the pomodoro branch.
                            remoteViews.setImageViewBitmap(R.id.stopwatch_time, TextBitmapCreator.createTextBitmap(context, StopWatchWidget.formatTime(StopWatchWidget.getElapsedMillis(appWidgetId, context)), size * 0.41f, 75, 17, false));
                            remoteViews.setInt(R.id.stopwatch_time, "setColorFilter", BlurConfig.load(context).getIconTintColor());
                            WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, remoteViews);
                        }
                        // Running is judged only from the check at the top of the loop and is not
                        // read again after the update.
                        anyRunning = true;
                    }
                    index++;
                }
                if (anyRunning) {
                    StopWatchWidget.handler.postDelayed(this, 1000L);
                    break;
                } else {
                    StopWatchWidget.tickRunnable = null;
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        // The stopwatch keep-alive uses its own action string, so this cancel
                        // leaves the pomodoro alarm alone.
                        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, StringFormatter.actionIntent(context, StopWatchWidget.class, "com.renroza.glass.widgets.STOPWATCH_KEEP_ALIVE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                        break;
                    }
                }
                break;
            }
            default: {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Handler mainHandler = StopWatchWidgetR.mainHandler;
                // StopWatchWidgetR tick: it uses the raw minimum-size options and
                // responsive-height cap of case 3, and the running rule of case 4.
                int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, StopWatchWidgetR.class);
                int count = widgetIds.length;
                boolean anyRunning = false;
                int index = 0;
                while (index < count) {
                    int appWidgetId = widgetIds[index];
                    if (StopWatchWidgetR.isRunning(appWidgetId, context)) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        if (options == null || !preferences.getBoolean("StopWatchWidgetR", false)) {
                            StopWatchWidgetR.updateWidget(context, appWidgetManager, appWidgetId, options);
                        } else {
                            int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
                            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
                            int minWidth = options.getInt("appWidgetMinWidth");
                            int minHeight = options.getInt("appWidgetMinHeight");
                            int size;
                            if (minHeight >= minHeightThreshold) {
                                size = Math.min(minWidth, minHeight);
                            } else {
                                size = Math.min(minWidth, maxWidthForScaling);
                            }
                            int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, StopWatchWidgetR.class.getName());
                            float targetSize;
                            if (heightDp > 0) {
                                targetSize = Math.min(size, heightDp);
                            } else {
                                targetSize = size;
                            }
                            float scale;
                            // Same zero-size guard as case 3, so the scale stays 1 when size is 0
                            // or less.
                            if (size > 0) {
                                scale = Math.min(1.0f, targetSize / size);
                            } else {
                                scale = 1.0f;
                            }
                            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.stop_watch_widget_r);
                            // formatElapsed turns the elapsed time into text before it is drawn
                            // and cropped, with the text at 0.41 of the target size.
                            remoteViews.setImageViewBitmap(R.id.stopwatch_time, StopWatchWidgetR.cropTransparentEdges(TextBitmapCreator.createTextBitmap(context, StopWatchWidgetR.formatElapsed(StopWatchWidgetR.getElapsedTime(appWidgetId, context)), targetSize * 0.41f, 75, 17, false), scale));
                            remoteViews.setInt(R.id.stopwatch_time, "setColorFilter", BlurConfig.load(context).getIconTintColor());
                            WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, remoteViews);
                        }
                        anyRunning = true;
                    }
                    index++;
                }
                if (anyRunning) {
                    StopWatchWidgetR.mainHandler.postDelayed(this, 1000L);
                    break;
                } else {
                    // With no stopwatch running, the stored runnable is dropped and the
                    // STOPWATCH_KEEP_ALIVE alarm for this class is cancelled.
                    StopWatchWidgetR.tickRunnable = null;
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, StringFormatter.actionIntent(context, StopWatchWidgetR.class, "com.renroza.glass.widgets.STOPWATCH_KEEP_ALIVE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                        break;
                    }
                }
                break;
            }
        }
    }
}
