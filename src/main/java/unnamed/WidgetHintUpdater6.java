/*
 * Pushes a one-time hint state to a single home-screen widget, choosing one of thirty layouts by
 * the int kind. run switches on kind. Cases 0 to 6, case 8 and the default do the work inline,
 * while cases 7 and 9 to 28 each call one private show...Hint method. Every branch follows the
 * same order: get a wallpaper bitmap for the x, y, width and height rectangle, inflate a
 * RemoteViews from the widget's layout, hide the live content, bind a tap PendingIntent, hand the
 * views to WidgetCaptureUpdates.update, and quit the HandlerThread in a finally block. Some
 * branches hide and show views themselves, and others pass that step to a static helper on the
 * widget class. The fields are set once in a constructor and only read after that.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.apps.ClockWidgets;
import com.renroza.liquidglass.widgets.componants.apps_res.ClockWidgetsR;
import com.renroza.liquidglass.widgets.componants.betttery_res.ClockWithR;
import com.renroza.liquidglass.widgets.componants.calender.Calander01Widget;
import com.renroza.liquidglass.widgets.componants.calender.Calander01WidgetR;
import com.renroza.liquidglass.widgets.componants.calender.CalanderVerticleWidget2R;
import com.renroza.liquidglass.widgets.componants.calender.CalendarClockWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.CalendarWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans10;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans10R;
import com.renroza.liquidglass.widgets.componants.calender.CalenderOval;
import com.renroza.liquidglass.widgets.componants.calender.ClockCalWidget2;
import com.renroza.liquidglass.widgets.componants.calender.ClockCalWidget2R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans8;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans8R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTransR;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge3;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge3R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge4;
import com.renroza.liquidglass.widgets.componants.creative.CallWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.CallWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.ClipBoardListWidget;
import com.renroza.liquidglass.widgets.componants.creative.ClipBoardListWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockMini;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockMiniR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.ChatGPTAskWidgetR;
import com.renroza.liquidglass.widgets.componants.search_res.CloudeAskWidgetR;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Shows the "update" hint on one widget: draws the blurred wallpaper background,
 * hides the regular content, wires the tap target and finally quits the handler thread.
 * The widget type is selected by {@code kind}.
 */
public final class WidgetHintUpdater6 implements Runnable {
    /**
     * Picks the branch in run. Values 0 to 28 select a specific widget type. Any other value,
     * including a negative one, falls to the default branch, which renders the CompassWidgetLarge4
     * hint.
     */
    public final int kind;
    /**
     * Supplies the package name for every RemoteViews and is passed to
     * AppWidgetManager.getInstance. It is also the Context given to each intent and PendingIntent
     * factory, so one Context serves the whole update.
     */
    public final Context context;
    /**
     * x, y, width and height form the rectangle passed unchanged to
     * WallpaperBlurHelper.getBlurredWallpaperFromConfig. This class never checks, clamps or
     * rescales them, so whatever the caller measured is what the helper receives.
     */
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    /**
     * Identifies the widget that receives the update. It is also the first argument to every
     * tap-intent factory and to WidgetConfigureActivity.getRadiusForWidget where that is called,
     * so the radius, the tap action and the update all refer to the same widget.
     */
    public final int appWidgetId;
    /**
     * Quit with quitSafely at the end of every branch. Its looper handles the messages already due
     * at that moment, drops later delayed ones and then stops, so the thread cannot run a second
     * hint after this one.
     */
    public final HandlerThread handlerThread;

    /**
     * Accepts an extra int before the thread and does not store it, so two objects built with the
     * same other arguments behave the same whichever constructor made them. appWidgetId is the
     * sixth parameter and kind is always last.
     */
    public WidgetHintUpdater6(Context context, int x, int y, int width, int height, int appWidgetId, int ignoredValue, HandlerThread handlerThread, int kind) {
        this.kind = kind;
        this.context = context;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.appWidgetId = appWidgetId;
        this.handlerThread = handlerThread;
    }

    /**
     * Assigns all eight fields and validates none of them. A null context or id problem shows up
     * only inside run's try blocks, where it is caught and logged. A null thread makes the finally
     * block itself throw, because quitSafely is called on it there.
     */
    public WidgetHintUpdater6(Context context, int x, int y, int width, int height, int appWidgetId, HandlerThread handlerThread, int kind) {
        this.kind = kind;
        this.context = context;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.appWidgetId = appWidgetId;
        this.handlerThread = handlerThread;
    }

    /**
     * Handles kind 7. The wallpaper bitmap is requested with the per-widget radius from
     * WidgetConfigureActivity.getRadiusForWidget, and only the day view is hidden before
     * battery_hint_text is shown. The tap comes from CalenderOval.createTapIntent and is bound to
     * digi_oval, so this widget type does not use a configure intent built in this class.
     */
    private final void showCalenderOvalHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        WidgetUpdateReceiver5 receiver = CalenderOval.ovalReceiver;
        try {
            // The radius lookup runs inside the try. If it throws, the exception is logged like
            // any other failure and no update is sent for this widget in this run.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_oval);
            // With a null bitmap the background_image drawable stays as the layout declares it.
            // The content is still hidden and the hint still shown, so a failed wallpaper fetch
            // does not stop the hint.
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.day, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.digi_oval, CalenderOval.createTapIntent(appWidgetId, context));
            // Reached only after every visibility and click action has been recorded on
            // remoteViews. RemoteViews replays its actions in the order they were added, so
            // anything set after this call would not be part of this update.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("CalenderOvalTAG", "Calender oval widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("CalenderOvalTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Runs after success, after a caught Exception, and also when an Error such as
            // OutOfMemoryError from bitmap work escapes the catch(Exception) clause, so the thread
            // is quit on all of those paths.
            handlerThread.quitSafely();
        }
    }

    /**
     * Shows the hint on a CallWidgetProviderR widget. The background is blurred without a radius,
     * and the whole widget_container is removed, so only the hint text remains. The click is bound
     * to the hint text itself. Exceptions are logged and swallowed, and the thread is
     * still quit.
     */
    private final void showCallWidgetProviderRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        int prefsMode = CallWidgetProviderR.PREFS_MODE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.call_widget_provider_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.widget_container, View.GONE);
            remoteViews.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
            // The click goes on contact_hint_text rather than a container because widget_container
            // was just set to GONE. A listener on a hidden view could never receive a tap.
            remoteViews.setOnClickPendingIntent(R.id.contact_hint_text, CallWidgetProviderR.createTapIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
        } catch (Exception e) {
            Log.e("CallWidgetProviderR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 10. It hides the chatgpt_icon, ask_anything_text and ask_anything views and
     * then shows ask_anything_hint_text. The hint text gets the PendingIntent from
     * ChatGPTAskWidgetR.createConfigurePendingIntent, so the tap area is exactly the view that was
     * made visible.
     */
    private final void showChatGptAskWidgetRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        int defaultValue = ChatGPTAskWidgetR.DEFAULT_VALUE;
        try {
            // Uses the five-argument wallpaper call, so unlike the calendar and clock-N branches
            // no per-widget radius is looked up.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.chat_gpt_ask_widget_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // The three content views are hidden one by one rather than through a shared parent,
            // so a new content view added to chat_gpt_ask_widget_r would stay visible under the
            // hint unless it is also hidden here.
            remoteViews.setViewVisibility(R.id.chatgpt_icon, View.GONE);
            remoteViews.setViewVisibility(R.id.ask_anything_text, View.GONE);
            remoteViews.setViewVisibility(R.id.ask_anything, View.GONE);
            remoteViews.setViewVisibility(R.id.ask_anything_hint_text, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.ask_anything_hint_text, ChatGPTAskWidgetR.createConfigurePendingIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ChatGPTAskWidgetR", "ChatGPTAskWidgetR widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ChatGPTAskWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 11 and matches showClipBoardListWidgetRHint step for step. The only differences
     * are the layout and the class whose buildOpenClipboardIntent supplies the tap. The note list,
     * pencil and header are hidden, and bookmark_hint_text becomes both the visible view and the
     * click target.
     */
    private final void showClipBoardListWidgetHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        int defaultValue = ClipBoardListWidget.DEFAULT_VALUE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clip_board_list_widget);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Only visibility changes here. Any collection adapter bound to widget_note_list
            // elsewhere is not touched by this method and is simply not shown while the hint is
            // up.
            remoteViews.setViewVisibility(R.id.widget_note_list, View.GONE);
            remoteViews.setViewVisibility(R.id.note_pencil, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_header, View.GONE);
            remoteViews.setViewVisibility(R.id.bookmark_hint_text, View.VISIBLE);
            // Like the other factories in this class, buildOpenClipboardIntent takes the widget id
            // first and the context second.
            remoteViews.setOnClickPendingIntent(R.id.bookmark_hint_text, ClipBoardListWidget.buildOpenClipboardIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ClipBoardListWidget", "ClipBoardListWidget widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClipBoardListWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 12 with the clip_board_list_widget_r layout and
     * ClipBoardListWidgetR.buildOpenClipboardIntent. It hides and shows the same view ids as kind
     * 11, so both layouts must contain widget_note_list, note_pencil, widget_header and
     * bookmark_hint_text.
     */
    private final void showClipBoardListWidgetRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        int defaultValue = ClipBoardListWidgetR.DEFAULT_VALUE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clip_board_list_widget_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.widget_note_list, View.GONE);
            remoteViews.setViewVisibility(R.id.note_pencil, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_header, View.GONE);
            remoteViews.setViewVisibility(R.id.bookmark_hint_text, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.bookmark_hint_text, ClipBoardListWidgetR.buildOpenClipboardIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ClipBoardListWidgetR", "ClipBoardListWidgetR widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClipBoardListWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 13. It inflates clock_cal_widget2_r, the same layout kind 14 uses, and the two
     * methods differ only in log text and in which class's static field they read. The tap intent
     * is built here rather than in the widget class: it targets WidgetConfigureActivity and
     * carries the widget id, a reconfigure flag and a calendar intent under single_tap_action.
     */
    private final void showClockCalWidget2Hint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        WidgetUpdateReceiver5 receiver = ClockCalWidget2.timeReceiver;
        try {
            // Passing the radius selects the six-argument overload. getRadiusForWidget is called
            // on every run, so this class never caches a radius between hints.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_cal_widget2_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Four views are hidden: day, date, and the hour and minute backgrounds.
            // battery_hint_text is then made visible in their place.
            remoteViews.setViewVisibility(R.id.day, View.GONE);
            remoteViews.setViewVisibility(R.id.date, View.GONE);
            remoteViews.setViewVisibility(R.id.hour_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.minute_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // An explicit component intent, so it can resolve only to WidgetConfigureActivity in
            // this package.
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            // The literal key appWidgetId is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, so
            // code that reads that standard constant finds this id.
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("reconfigure", true);
            // The nested intent is stored as a Parcelable extra.
            // CalendarIntentHelper.getCalendarIntent is called now, when the hint is built, not
            // when the user taps.
            intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            // setFlags replaces every flag already on the intent rather than adding to them, so
            // these two are the only launch flags it carries.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new extras
            // instead of keeping old ones. FLAG_MUTABLE states mutability explicitly, which apps
            // targeting Android 12 or later must do. Extras are not part of PendingIntent
            // matching, so keeping separate widgets apart depends on how
            // WidgetTapIntents.getActivity uses the id it receives.
            remoteViews.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            // The tag starts with a space, so a logcat filter must include that space to match
            // these lines.
            Log.d(" ClockCalWidget2", "Nothing DateTime R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e(" ClockCalWidget2", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 14. It uses the same layout, hidden views, extras, flags and containert click
     * target as showClockCalWidget2Hint, and differs only in log tag and in the static field it
     * reads before the try.
     */
    private final void showClockCalWidget2RHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        WidgetUpdateReceiver5 receiver = ClockCalWidget2R.timeReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_cal_widget2_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.day, View.GONE);
            remoteViews.setViewVisibility(R.id.date, View.GONE);
            remoteViews.setViewVisibility(R.id.hour_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.minute_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", appWidgetId);
            int i = 2 << 1;
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d(" ClockCalWidget2R", "Nothing DateTime R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e(" ClockCalWidget2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 15. Unlike most branches, it sizes a square through IconSquare before binding
     * the tap. One side length, read once from IconSquare.sideDp, goes to both IconSquare.apply
     * and ClockMini.createTapIntent, so the view sizing and the intent use the same number.
     */
    private final void showClockMiniHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        WidgetUpdateReceiver5 receiver = ClockMini.widgetReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_mini);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.date, View.GONE);
            remoteViews.setViewVisibility(R.id.am, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            // apply records its actions on the same remoteViews before update is called, so they
            // reach the host in this update. Moving this line below the update call would drop the
            // sizing.
            IconSquare.apply(remoteViews, sideDp);
            // The listener is on square_box rather than on the hint text, so a tap anywhere on
            // that box starts the intent.
            remoteViews.setOnClickPendingIntent(R.id.square_box, ClockMini.createTapIntent(appWidgetId, context, sideDp));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ClockMini", "ClockMini widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockMini", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 16. It hides the same date and am views as kind 15 but does no IconSquare
     * sizing. It binds containert through ClockMiniR.createTapIntent, which takes no side length.
     */
    private final void showClockMiniRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        WidgetUpdateReceiver5 receiver = ClockMiniR.widgetReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_mini_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.date, View.GONE);
            remoteViews.setViewVisibility(R.id.am, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.containert, ClockMiniR.createTapIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            // The message says ClockMini while the tag is ClockMiniR, so tell kinds 15 and 16
            // apart by tag rather than by message text.
            Log.d("ClockMiniR", "ClockMini widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockMiniR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 17. Seven views are hidden: time, date, day and day1 to day4.
     * mobile_data_hint_text is then shown. The layout clock_n_trans_r is shared with kind 20,
     * whose method repeats these steps, and the tap opens WidgetConfigureActivity with a calendar
     * intent as its single tap action.
     */
    private final void showClockNTransHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        WidgetUpdateReceiver5 receiver = ClockNTrans.dateReceiver;
        try {
            // The radius variant of the wallpaper call, as used by all branches that build their
            // configure intent inline except kind 23.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.time, View.GONE);
            remoteViews.setViewVisibility(R.id.date, View.GONE);
            remoteViews.setViewVisibility(R.id.day, View.GONE);
            remoteViews.setViewVisibility(R.id.day1, View.GONE);
            remoteViews.setViewVisibility(R.id.day2, View.GONE);
            remoteViews.setViewVisibility(R.id.day3, View.GONE);
            remoteViews.setViewVisibility(R.id.day4, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The intent is attached to containert, so the whole container responds to a tap, not
            // just the hint text.
            remoteViews.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ClockNTrans", "Clock N Trans R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockNTrans", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 18 with clock_n_trans8_r, which kind 19 also uses. It hides day, date and
     * month, shows mobile_data_hint_text and binds the same configure intent pattern to
     * containert.
     */
    private final void showClockNTrans8Hint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        WidgetUpdateReceiver5 receiver = ClockNTrans8.timeTickReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans8_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.day, View.GONE);
            remoteViews.setViewVisibility(R.id.date, View.GONE);
            remoteViews.setViewVisibility(R.id.month, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ClockNTrans8", "Clock N Trans8 R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockNTrans8", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 19. Its layout, hidden views and configure intent match kind 18, and it differs
     * only in log tag and in the static field read before the try.
     */
    private final void showClockNTrans8RHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        WidgetUpdateReceiver5 receiver = ClockNTrans8R.clockReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans8_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.day, View.GONE);
            remoteViews.setViewVisibility(R.id.date, View.GONE);
            remoteViews.setViewVisibility(R.id.month, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ClockNTrans8R", "Clock N Trans8 R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockNTrans8R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 20. It uses the same layout, seven hidden views, extras and click target as
     * kind 17, with its own log tag and static field.
     */
    private final void showClockNTransRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        WidgetUpdateReceiver5 receiver = ClockNTransR.dateReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.time, View.GONE);
            remoteViews.setViewVisibility(R.id.date, View.GONE);
            remoteViews.setViewVisibility(R.id.day, View.GONE);
            remoteViews.setViewVisibility(R.id.day1, View.GONE);
            remoteViews.setViewVisibility(R.id.day2, View.GONE);
            remoteViews.setViewVisibility(R.id.day3, View.GONE);
            remoteViews.setViewVisibility(R.id.day4, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", appWidgetId);
            int i = 7 >> 1;
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ClockNTransR", "Clock N Trans R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockNTransR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 21. It uses the five-argument wallpaper call, hides only the time view and
     * shows mobile_data_hint_text. The tap comes from ClockWidgetOvalR.buildClockTapIntent and is
     * bound to widget_layout.
     */
    private final void showClockWidgetOvalRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        WidgetUpdateReceiver5 receiver = ClockWidgetOvalR.clockReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.time_widget_oval_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.time, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.widget_layout, ClockWidgetOvalR.buildClockTapIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ClockWidgetOvalR", "AnalogTime widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockWidgetOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 22. It builds one PendingIntent from ClockWidgets.createConfigureIntent and
     * attaches it twice: directly to square_box, and through AppWidgetClickTargets.bindDialogOnly.
     * Both routes therefore start the same intent. The square is sized with IconSquare, as in kind
     * 15.
     */
    private final void showClockWidgetsHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        int zero = ClockWidgets.ZERO;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_analog_clock);
            if (blurredWallpaperFromConfig != null) {
                // background_image is made VISIBLE only together with a non-null bitmap. When the
                // bitmap is null, the view keeps the visibility the layout declares, so this
                // branch never forces an empty image view on.
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Hides custom_hour_hand and simpleAnalogClock but not any minute-hand view, unlike
            // kind 23, which hides custom_hour_hand and custom_minute_hand.
            remoteViews.setViewVisibility(R.id.custom_hour_hand, View.GONE);
            remoteViews.setViewVisibility(R.id.simpleAnalogClock, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // The side length from IconSquare feeds both apply and createConfigureIntent, so the
            // configure intent is built for the same size that the views were set to.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(remoteViews, sideDp);
            // The configure intent comes from ClockWidgets rather than being built here, and it is
            // wrapped by WidgetTapIntents.getActivity with the same flag pair the inline branches
            // use.
            PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, ClockWidgets.createConfigureIntent(appWidgetId, context, sideDp), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
            // Called after setOnClickPendingIntent with the same PendingIntent object. Which
            // further views it wires is decided inside AppWidgetClickTargets.
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ClockWidgets", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockWidgets", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 23. Like the calendar branches, it builds the configure intent locally, but its
     * single tap action comes from ClockWidgetsR.getClockAppIntent and it adds an action_label
     * extra. One PendingIntent goes to real_work and to AppWidgetClickTargets.bindDialogOnly, so
     * both start the same configure screen.
     */
    private final void showClockWidgetsRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        int defaultValue = ClockWidgetsR.DEFAULT_VALUE;
        try {
            // No radius is passed here, unlike kind 22, whose layout is also an analog clock.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_widgets_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.custom_hour_hand, View.GONE);
            remoteViews.setViewVisibility(R.id.custom_minute_hand, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", ClockWidgetsR.getClockAppIntent(context));
            // The label is a fixed string rather than a string resource, so this code does not
            // localise it.
            intent.putExtra("action_label", "Open Clock");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // real_work is the click target for this layout. kind 22 uses square_box because its
            // layout is sized through IconSquare.
            remoteViews.setOnClickPendingIntent(R.id.real_work, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ClockWidgetsR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockWidgetsR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 24. It hides the hour and minute images, shows mobile_data_hint_text and binds
     * ClockWithR.createTapIntent to clock_widget_layout, so the whole layout responds to a tap.
     */
    private final void showClockWithRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        WidgetUpdateReceiver5 receiver = ClockWithR.widgetReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_with_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.imageHour, View.GONE);
            remoteViews.setViewVisibility(R.id.imageMinute, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.clock_widget_layout, ClockWithR.createTapIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("ClockWithRTAG", "ClockWithR widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockWithRTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 25. widget_container is hidden as a whole and ask_claude_hint_text becomes
     * visible. That text receives the PendingIntent from
     * CloudeAskWidgetR.getReconfigurePendingIntent, which is its only click binding in this
     * method.
     */
    private final void showCloudeAskWidgetRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        int zero = CloudeAskWidgetR.ZERO;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.cloude_ask_widget_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.widget_container, View.GONE);
            int i = 0 & 0;
            remoteViews.setViewVisibility(R.id.ask_claude_hint_text, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.ask_claude_hint_text, CloudeAskWidgetR.getReconfigurePendingIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("CloudeAskWidgetR", "CloudeAskWidgetR widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("CloudeAskWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 26. Hiding and showing are delegated to CompassWidgetLarge.showHint, so the
     * exact views changed are defined there. This method supplies the background, binds
     * compass_hint_text to createConfigureIntent and sends the update.
     */
    private final void showCompassWidgetLargeHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        String lastDirection = CompassWidgetLarge.lastDirection;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.compass_widget_you);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Must run on this remoteViews before update so that its visibility actions are part
            // of the same update. If it throws, the catch logs the failure and no update is sent.
            CompassWidgetLarge.showHint(remoteViews);
            remoteViews.setOnClickPendingIntent(R.id.compass_hint_text, CompassWidgetLarge.createConfigureIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("CompassWidgetLarge", "CompassWidgetLarge widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("CompassWidgetLarge", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 27 with the same structure as kind 26. The visibility changes come from
     * CompassWidgetLarge3.showHintOnly and the tap from reconfigurePendingIntent, both bound to
     * compass_hint_text.
     */
    private final void showCompassWidgetLarge3Hint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        String lastDirection = CompassWidgetLarge3.lastDirection;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large3);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            CompassWidgetLarge3.showHintOnly(remoteViews);
            remoteViews.setOnClickPendingIntent(R.id.compass_hint_text, CompassWidgetLarge3.reconfigurePendingIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("CompassWidgetLarge3", "CompassWidgetLarge3 widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("CompassWidgetLarge3", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 28. Unlike kinds 26 and 27, it sets visibility itself: main_cr is hidden and
     * compass_hint_text is shown, and that text then gets the PendingIntent from
     * buildConfigurePendingIntent.
     */
    private final void showCompassWidgetLarge3RHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        String lastDirection = CompassWidgetLarge3R.lastDirection;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large3_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.main_cr, View.GONE);
            remoteViews.setViewVisibility(R.id.compass_hint_text, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.compass_hint_text, CompassWidgetLarge3R.buildConfigurePendingIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
            Log.d("CompassWidgetLarge3R", "CompassWidgetLarge3R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("CompassWidgetLarge3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Dispatches on kind. The inline cases have their own try/catch/finally and return from both
     * try and catch, so control never falls into the next case. The other cases call a helper that
     * quits the thread in its own finally, so run adds no second quit for them. For example, kind
     * 7 calls showCalenderOvalHint, and kind 29 or -1 reaches the default compass branch.
     */
    @Override
    public final void run() {
        // Local copies for the inline cases. The private helpers read the fields directly, so
        // these locals are not shared with them.
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;
        switch (this.kind) {
            // Kind 0 inflates calander01_widget_r, the same layout as kind 1. It hides time, date
            // and time_text, shows mobile_data_hint_text and binds a locally built configure
            // intent to cal_0.
            case 0: {
                WidgetUpdateReceiver2 receiver = Calander01Widget.dateReceiver;
                try {
                    // Radius variant of the wallpaper call. The radius comes from
                    // getRadiusForWidget for this widget id on every run.
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.calander01_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // The views are GONE, so they also give up their space in the layout.
                    remoteViews.setViewVisibility(R.id.time, View.GONE);
                    remoteViews.setViewVisibility(R.id.date, View.GONE);
                    remoteViews.setViewVisibility(R.id.time_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
                    // CLEAR_TOP removes any activities above
                    // an existing instance of the configure screen in its task rather than
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Same flag pair as the other inline configure intents. The click target is
                    // cal_0, where most of the other locally built intents use containert.
                    remoteViews.setOnClickPendingIntent(R.id.cal_0, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("Calander01Widget", "Calander01 R widget " + appWidgetId + ": update hint shown");
                    // A return inside try still runs finally before run exits, so the thread is
                    // quit on this success path.
                    return;
                } catch (Exception e) {
                    Log.e("Calander01Widget", "showUpdateHint failed: " + e.getMessage(), e);
                    // This return stops a failure from falling into case 1. Without it, a second
                    // update would run after the thread had already been asked to quit.
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Kind 1 repeats kind 0's steps with the same layout and view ids, and differs only in
            // log tag and in the static field read before the try.
            case 1: {
                WidgetUpdateReceiver2 receiver = Calander01WidgetR.timeReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.calander01_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.time, View.GONE);
                    remoteViews.setViewVisibility(R.id.date, View.GONE);
                    remoteViews.setViewVisibility(R.id.time_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    remoteViews.setOnClickPendingIntent(R.id.cal_0, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("Calander01WidgetR", "Calander01 R widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("Calander01WidgetR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Kind 2 hides only week_row, shows calendar_hint_text and binds
            // CalanderVerticleWidget2R.getCalendarPendingIntent to that text. No configure intent
            // is built in this class for it.
            case 2: {
                WidgetUpdateReceiver2 receiver = CalanderVerticleWidget2R.timeReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.calander_verticle_widget2_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.week_row, View.GONE);
                    remoteViews.setViewVisibility(R.id.calendar_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.calendar_hint_text, CalanderVerticleWidget2R.getCalendarPendingIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("CalanderVerticleWidget2R", "CalanderVerticleWidget2R widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("CalanderVerticleWidget2R", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Kind 3 uses the five-argument wallpaper call and leaves the visibility changes to
            // CalendarClockWidgetR.showHintOnly. The tap is bound to cal_main through
            // buildOpenCalendarIntent.
            case 3: {
                WidgetUpdateReceiver5 receiver = CalendarClockWidgetR.dateReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.calendar_clock_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    CalendarClockWidgetR.showHintOnly(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.cal_main, CalendarClockWidgetR.buildOpenCalendarIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("CalendarClockWidgetR", "Calendar widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("CalendarClockWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Kind 4 inflates calendar_widget_provider_you and hides its content through
            // CalendarWidgetProviderR.hideCalendarViews. cal_main gets the PendingIntent from
            // buildCalendarTapIntent.
            case 4: {
                WidgetUpdateReceiver5 receiver = CalendarWidgetProviderR.dateReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_provider_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // No hint view is made visible in this method, so whether a hint text appears
                    // depends on hideCalendarViews or on the layout's defaults.
                    CalendarWidgetProviderR.hideCalendarViews(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.cal_main, CalendarWidgetProviderR.buildCalendarTapIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("CalendarWidgetProviderR", "Calendar widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("CalendarWidgetProviderR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Kind 5 inflates calender_n_trans10, and kind 6 uses its _r variant. Both hide day,
            // date and the hour and minute backgrounds, show battery_hint_text and bind a locally
            // built configure intent to containert.
            case 5: {
                WidgetUpdateReceiver5 receiver = CalenderNTrans10.clockReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_n_trans10);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.day, View.GONE);
                    remoteViews.setViewVisibility(R.id.date, View.GONE);
                    remoteViews.setViewVisibility(R.id.hour_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.minute_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    remoteViews.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("CalenderNTrans10", "Nothing DateTime R widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("CalenderNTrans10", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Kind 6 follows kind 5's steps, and only the layout, log tag and static field differ.
            case 6: {
                WidgetUpdateReceiver5 receiver = CalenderNTrans10R.clockReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_n_trans10_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.day, View.GONE);
                    remoteViews.setViewVisibility(R.id.date, View.GONE);
                    remoteViews.setViewVisibility(R.id.hour_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.minute_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    remoteViews.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("CalenderNTrans10R", "Nothing DateTime R widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("CalenderNTrans10R", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            case 7:
                showCalenderOvalHint();
                return;
            // widget_container is removed and the click is bound to the hint text. This branch
            // writes a log line only on failure.
            case 8: {
                int prefsMode = CallWidgetProvider.PREFS_MODE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.call_widget_provider);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.widget_container, View.GONE);
                    remoteViews.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    // Uses CallWidgetProvider.createTapIntent rather than the R variant used by
                    // kind 9. The two kinds hide and show the same view ids but differ in layout
                    // and intent factory.
                    remoteViews.setOnClickPendingIntent(R.id.contact_hint_text, CallWidgetProvider.createTapIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    return;
                } catch (Exception e) {
                    Log.e("CallWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Cases 9 to 28 each map to one private helper. Each helper owns its
            // try/catch/finally, so run only has to return once the call completes.
            case 9:
                showCallWidgetProviderRHint();
                return;
            case 10:
                showChatGptAskWidgetRHint();
                return;
            case 11:
                showClipBoardListWidgetHint();
                return;
            case 12:
                showClipBoardListWidgetRHint();
                return;
            case 13:
                showClockCalWidget2Hint();
                return;
            case 14:
                showClockCalWidget2RHint();
                return;
            case 15:
                showClockMiniHint();
                return;
            case 16:
                showClockMiniRHint();
                return;
            case 17:
                showClockNTransHint();
                return;
            case 18:
                showClockNTrans8Hint();
                return;
            case 19:
                showClockNTrans8RHint();
                return;
            case 20:
                showClockNTransRHint();
                return;
            case 21:
                showClockWidgetOvalRHint();
                return;
            case 22:
                showClockWidgetsHint();
                return;
            case 23:
                showClockWidgetsRHint();
                return;
            case 24:
                showClockWithRHint();
                return;
            case 25:
                showCloudeAskWidgetRHint();
                return;
            case 26:
                showCompassWidgetLargeHint();
                return;
            case 27:
                showCompassWidgetLarge3Hint();
                return;
            case 28:
                showCompassWidgetLarge3RHint();
                return;
            // Any kind outside 0 to 28 ends here and renders the CompassWidgetLarge4 hint, so an
            // unexpected value shows the compass hint on that widget instead of failing.
            default: {
                String cachedState = CompassWidgetLarge4.cachedState;
                try {
                    // Five-argument wallpaper call, as in the other compass branches.
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large4);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // showHintOnly records the visibility changes on this remoteViews, and the
                    // click is then bound to compass_hint_text with
                    // createReconfigurePendingIntent.
                    CompassWidgetLarge4.showHintOnly(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.compass_hint_text, CompassWidgetLarge4.createReconfigurePendingIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("CompassWidgetLarge4", "CompassWidgetLarge4 widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("CompassWidgetLarge4", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // The last quit in run. With it, every inline case and every helper ends by
                    // calling quitSafely once in a finally block.
                    handlerThread.quitSafely();
                }
            }
        }
    }
}
