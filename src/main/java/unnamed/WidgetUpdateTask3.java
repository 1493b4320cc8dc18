/*
 * Builds the "update hint" state of many home-screen widgets, or starts a screenshot for the
 * configure screen, with the work selected by taskType. Types 0 to 9 each blur part of the
 * wallpaper into the widget's background, hide the live content and show a hint view. They attach
 * a tap PendingIntent and push the RemoteViews through WidgetCaptureUpdates. Each of those cases
 * then quits the HandlerThread it was given, in a finally block, so the thread ends whether the
 * update succeeds or throws. Type 10 instead asks the accessibility service for a screenshot,
 * handled by ScreenshotCleanCallback, unless the activity has already finished.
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
import com.renroza.liquidglass.widgets.componants.calender.YearProgress;
import com.renroza.liquidglass.widgets.componants.calender.YearProgressR;
import com.renroza.liquidglass.widgets.componants.calender.YearsDaysCountR;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget5;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget6;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidgetR;
import com.renroza.liquidglass.widgets.componants.search_res.YoutubeOvalR;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

public final class WidgetUpdateTask3 implements Runnable {
    // Selects which widget's update hint this task shows (10 = capture screenshot).
    public final int taskType;
    /**
     * For types 0 to 9 this is any Context able to build RemoteViews. For type 10 it must be the
     * WidgetConfigureActivity, because the default branch casts it back.
     */
    public final Context context;
    /**
     * The four crop values are forwarded unchanged, to WallpaperBlurHelper in cases 0 to 9 and to
     * ScreenshotCleanCallback in the default branch.
     */
    public final int cropHeight;
    public final int cropLeft;
    public final int cropTop;
    public final int cropWidth;
    // Holds the HandlerThread to quit, or the accessibility service for the screenshot task.
    public final Object thread;
    /**
     * Target of the RemoteViews update, key for the tap PendingIntent and value of the
     * "appWidgetId" extra.
     */
    public final int widgetId;

    /**
     * Screenshot constructor: it fixes taskType at 10, which reaches the default branch of run,
     * and stores the service in the field that the other cases read as a HandlerThread.
     */
    public WidgetUpdateTask3(int cropLeft, int cropTop, int cropWidth, int cropHeight, int widgetId, WidgetConfigureActivity widgetConfigureActivity, GlassAccessibilityService glassAccessibilityService) {
        this.taskType = 10;
        this.context = widgetConfigureActivity;
        this.thread = glassAccessibilityService;
        this.cropLeft = cropLeft;
        this.cropTop = cropTop;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.widgetId = widgetId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The fields are copied into locals once, and the cases that need them read from these
        // copies.
        int taskType = this.taskType;
        int cropHeight = this.cropHeight;
        int cropWidth = this.cropWidth;
        int cropTop = this.cropTop;
        int cropLeft = this.cropLeft;
        Context context = this.context;
        int widgetId = this.widgetId;
        Object target = this.thread;
        // Cases 0 to 9 cast the stored object to HandlerThread, and every other taskType casts it
        // to GlassAccessibilityService. A task built with the general constructor and a type above
        // 9 therefore fails in the default branch with ClassCastException.
        switch (taskType) {
            case 0:
                HandlerThread handlerThread = (HandlerThread) target;
                TimeTickReceiver timeTickReceiver = WorldClockWidget4R.timeReceiver;
                try {
                    // The helper may return null. The background view then keeps whatever the
                    // layout or an earlier update set, and the hint is still shown.
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget4_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // The live content is hidden and only
                    // the hint text shows until the widget is next redrawn.
                    remoteViews.setViewVisibility(R.id.widget_container, View.GONE);
                    remoteViews.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
                    // Tapping the hint uses the world-clock widget's own PendingIntent for this
                    // widget id.
                    remoteViews.setOnClickPendingIntent(R.id.clock_hint_text, WorldClockWidget4R.createTapPendingIntent(widgetId, context));
                    // The update is pushed through WidgetCaptureUpdates instead of calling
                    // AppWidgetManager.updateAppWidget directly.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    return;
                } catch (Exception unused) {
                    Log.e("WorldClockWidget4R", "showUpdateHint failed: " + unused.getMessage(), unused);
                    return;
                } finally {
                    // quitSafely lets messages already due run before the looper stops, but later
                    // ones are dropped. The thread passed in is owned by this task and must not be
                    // reused afterwards.
                    handlerThread.quitSafely();
                }
            case 1:
                HandlerThread handlerThread2 = (HandlerThread) target;
                TimeTickReceiver timeTickReceiver2 = WorldClockWidget5.clockReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig2 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);
                    RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget5);
                    if (blurredWallpaperFromConfig2 != null) {
                        remoteViews2.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig2);
                    }
                    // This layout has no single content container, so the two location views and
                    // a_second are hidden one by one before the hint is shown.
                    remoteViews2.setViewVisibility(R.id.location1, View.GONE);
                    remoteViews2.setViewVisibility(R.id.location_time1, View.GONE);
                    remoteViews2.setViewVisibility(R.id.a_second, View.GONE);
                    remoteViews2.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
                    // The tap target is built by WorldClockWidget5 for this widget id, so a hint
                    // tap goes where that widget's normal taps go.
                    remoteViews2.setOnClickPendingIntent(R.id.clock_hint_text, WorldClockWidget5.buildTapIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews2);
                    return;
                } catch (Exception unused2) {
                    Log.e("WorldClockWidget5", "showUpdateHint failed: " + unused2.getMessage(), unused2);
                    return;
                } finally {
                    handlerThread2.quitSafely();
                }
            case 2:
                HandlerThread handlerThread3 = (HandlerThread) target;
                TimeTickReceiver timeTickReceiver3 = WorldClockWidget6.timeReceiver;
                try {
                    // Same sequence as case 1, with the world_clock_widget6 layout and
                    // WorldClockWidget6's tap intent.
                    Bitmap blurredWallpaperFromConfig3 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);
                    RemoteViews remoteViews3 = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget6);
                    if (blurredWallpaperFromConfig3 != null) {
                        remoteViews3.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig3);
                    }
                    remoteViews3.setViewVisibility(R.id.location1, View.GONE);
                    remoteViews3.setViewVisibility(R.id.location_time1, View.GONE);
                    remoteViews3.setViewVisibility(R.id.a_second, View.GONE);
                    remoteViews3.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
                    remoteViews3.setOnClickPendingIntent(R.id.clock_hint_text, WorldClockWidget6.buildTapIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews3);
                    return;
                } catch (Exception unused3) {
                    Log.e("WorldClockWidget6", "showUpdateHint failed: " + unused3.getMessage(), unused3);
                    return;
                } finally {
                    handlerThread3.quitSafely();
                }
            case 3:
                HandlerThread handlerThread4 = (HandlerThread) target;
                TimeTickReceiver timeTickReceiver4 = WorldClockWidgetR.receiver;
                try {
                    // Same sequence as case 0, with the world_clock_widget_r layout and
                    // WorldClockWidgetR's tap intent.
                    Bitmap blurredWallpaperFromConfig4 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);
                    RemoteViews remoteViews4 = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget_r);
                    if (blurredWallpaperFromConfig4 != null) {
                        remoteViews4.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig4);
                    }
                    remoteViews4.setViewVisibility(R.id.widget_container, View.GONE);
                    remoteViews4.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
                    remoteViews4.setOnClickPendingIntent(R.id.clock_hint_text, WorldClockWidgetR.createTapIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews4);
                    return;
                } catch (Exception unused4) {
                    Log.e("WorldClockWidgetR", "showUpdateHint failed: " + unused4.getMessage(), unused4);
                    return;
                } finally {
                    handlerThread4.quitSafely();
                }
            case 4:
                Context context2 = this.context;
                int cropLeft2 = this.cropLeft;
                int cropTop2 = this.cropTop;
                int cropWidth2 = this.cropWidth;
                int cropHeight2 = this.cropHeight;
                HandlerThread handlerThread5 = (HandlerThread) target;
                YearProgressTag yearProgressTag = YearProgress.timeTickReceiver;
                try {
                    // Unlike the clock cases, the year-progress cases pass a sixth argument, the
                    // widget's value from getRadiusForWidget, so the blurred background depends on
                    // that per-widget setting too.
                    Bitmap blurredWallpaperFromConfig5 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context2, cropLeft2, cropTop2, cropWidth2, cropHeight2, WidgetConfigureActivity.getRadiusForWidget(widgetId, context2));
                    RemoteViews remoteViews5 = new RemoteViews(context2.getPackageName(), R.layout.year_progress_r);
                    if (blurredWallpaperFromConfig5 != null) {
                        remoteViews5.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig5);
                    }
                    // All four progress views are hidden so that only the hint text shows over the
                    // background.
                    remoteViews5.setViewVisibility(R.id.progressBar, View.GONE);
                    remoteViews5.setViewVisibility(R.id.month_text, View.GONE);
                    remoteViews5.setViewVisibility(R.id.percentage_day, View.GONE);
                    remoteViews5.setViewVisibility(R.id.remaining_days_text, View.GONE);
                    remoteViews5.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    // A tap opens the configure activity in reconfigure mode for this widget. It
                    // also carries the calendar intent under "single_tap_action" so that action
                    // can be passed along from there.
                    Intent intent = new Intent(context2, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", widgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context2));
                    // NEW_TASK is needed because the activity is started from a widget
                    // PendingIntent, not from an activity. CLEAR_TOP removes any activities above
                    // an existing instance of it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT replaces the extras of a matching existing
                    // PendingIntent, so the newest calendar intent and widget id are used. The
                    // whole "containert" view is the click target.
                    remoteViews5.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(context2, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context2), widgetId, remoteViews5);
                    Log.d("YearProgress", "Year Progress R widget " + widgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("YearProgress", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread5.quitSafely();
                }
            case 5:
                Context context3 = this.context;
                int cropLeft3 = this.cropLeft;
                int cropTop3 = this.cropTop;
                int cropWidth3 = this.cropWidth;
                int cropHeight3 = this.cropHeight;
                HandlerThread handlerThread6 = (HandlerThread) target;
                YearProgressTag yearProgressTag2 = YearProgressR.timeTickReceiver;
                try {
                    // Same sequence as case 4, including the same year_progress_r layout and the
                    // same calendar tap action; only the log tag differs.
                    Bitmap blurredWallpaperFromConfig6 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context3, cropLeft3, cropTop3, cropWidth3, cropHeight3, WidgetConfigureActivity.getRadiusForWidget(widgetId, context3));
                    RemoteViews remoteViews6 = new RemoteViews(context3.getPackageName(), R.layout.year_progress_r);
                    if (blurredWallpaperFromConfig6 != null) {
                        remoteViews6.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig6);
                    }
                    remoteViews6.setViewVisibility(R.id.progressBar, View.GONE);
                    remoteViews6.setViewVisibility(R.id.month_text, View.GONE);
                    remoteViews6.setViewVisibility(R.id.percentage_day, View.GONE);
                    remoteViews6.setViewVisibility(R.id.remaining_days_text, View.GONE);
                    remoteViews6.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent2 = new Intent(context3, WidgetConfigureActivity.class);
                    intent2.putExtra("appWidgetId", widgetId);
                    intent2.putExtra("reconfigure", true);
                    intent2.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context3));
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    remoteViews6.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(context3, widgetId, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context3), widgetId, remoteViews6);
                    Log.d("YearProgressR", "Year Progress R widget " + widgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("YearProgressR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread6.quitSafely();
                }
            case 6:
                Context context4 = this.context;
                int cropLeft4 = this.cropLeft;
                int cropTop4 = this.cropTop;
                int cropWidth4 = this.cropWidth;
                int cropHeight4 = this.cropHeight;
                HandlerThread handlerThread7 = (HandlerThread) target;
                YearProgressTag yearProgressTag3 = YearsDaysCountR.dayChangeReceiver;
                try {
                    // Days-count variant: it uses the years_days_count_r layout, hides its four
                    // content views, shows year_days_hint_text and binds the tap on main_year.
                    Bitmap blurredWallpaperFromConfig7 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context4, cropLeft4, cropTop4, cropWidth4, cropHeight4, WidgetConfigureActivity.getRadiusForWidget(widgetId, context4));
                    RemoteViews remoteViews7 = new RemoteViews(context4.getPackageName(), R.layout.years_days_count_r);
                    if (blurredWallpaperFromConfig7 != null) {
                        remoteViews7.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig7);
                    }
                    remoteViews7.setViewVisibility(R.id.year_content, View.GONE);
                    remoteViews7.setViewVisibility(R.id.remaining_days_text, View.GONE);
                    remoteViews7.setViewVisibility(R.id.remaining_text, View.GONE);
                    remoteViews7.setViewVisibility(R.id.year_text, View.GONE);
                    remoteViews7.setViewVisibility(R.id.year_days_hint_text, View.VISIBLE);
                    Intent intent3 = new Intent(context4, WidgetConfigureActivity.class);
                    intent3.putExtra("appWidgetId", widgetId);
                    intent3.putExtra("reconfigure", true);
                    // As in the year-progress cases, the calendar intent rides along as the
                    // single-tap action for the configure screen.
                    intent3.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context4));
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    remoteViews7.setOnClickPendingIntent(R.id.main_year, WidgetTapIntents.getActivity(context4, widgetId, intent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context4), widgetId, remoteViews7);
                    Log.d("YearsDaysCountRTAG", "Years Days Count R widget " + widgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("YearsDaysCountRTAG", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread7.quitSafely();
                }
            case 7:
                HandlerThread handlerThread8 = (HandlerThread) target;
                int youtubeOvalNone = YoutubeOvalR.NONE;
                try {
                    Bitmap blurredWallpaperFromConfig8 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);
                    // YouTube oval variant: the logo, label and icon background are hidden and the
                    // hint itself is the click target. For example, a task built with crop (0,
                    // 120, 400, 200), widget 17 and type 7 blurs that wallpaper region behind
                    // widget 17 and shows youtube_hint_text, then quits its thread.
                    RemoteViews remoteViews8 = new RemoteViews(context.getPackageName(), R.layout.youtube_oval_r);
                    if (blurredWallpaperFromConfig8 != null) {
                        remoteViews8.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig8);
                    }
                    remoteViews8.setViewVisibility(R.id.youtube2, View.GONE);
                    remoteViews8.setViewVisibility(R.id.youtube_text, View.GONE);
                    remoteViews8.setViewVisibility(R.id.icon_bg, View.GONE);
                    remoteViews8.setViewVisibility(R.id.youtube_hint_text, View.VISIBLE);
                    remoteViews8.setOnClickPendingIntent(R.id.youtube_hint_text, YoutubeOvalR.createTapIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews8);
                    Log.d("YoutubeOvalR", "YoutubeOvalR widget " + widgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("YoutubeOvalR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread8.quitSafely();
                }
            case 8:
                HandlerThread handlerThread9 = (HandlerThread) target;
                try {
                    Bitmap blurredWallpaperFromConfig9 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);
                    RemoteViews remoteViews9 = new RemoteViews(context.getPackageName(), R.layout.open_chat_gpt_ai);
                    // In the ChatGPT layouts the background view is made visible only when a
                    // bitmap exists. A failed blur therefore leaves it at the layout's own
                    // visibility, while the hint is still shown.
                    if (blurredWallpaperFromConfig9 != null) {
                        remoteViews9.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews9.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig9);
                    }
                    remoteViews9.setViewVisibility(R.id.chatgpt, View.GONE);
                    remoteViews9.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    // The square side is computed once and used twice: applied to the views and
                    // put into the intent extras, so the configure screen receives the same value
                    // the widget was drawn with.
                    int sideDp = IconSquare.sideDp(context, widgetId);
                    IconSquare.apply(remoteViews9, sideDp);
                    Intent intent4 = new Intent(context, WidgetConfigureActivity.class);
                    intent4.putExtra("appWidgetId", widgetId);
                    intent4.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent4, sideDp);
                    // The tap action launches ChatGPT through OpenChatGptAiWidget's intent, and
                    // the label tells the configure screen what that action is.
                    intent4.putExtra("single_tap_action", OpenChatGptAiWidget.createChatGptLaunchIntent(context));
                    intent4.putExtra("action_label", "Open ChatGPT");
                    intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent4, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // The same PendingIntent is bound to square_box and, through
                    // AppWidgetClickTargets.bindDialogOnly, to any further targets that helper
                    // sets, so all of them open the configure dialog.
                    remoteViews9.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews9, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews9);
                    Log.d("openChatGptAi", "widget " + widgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("openChatGptAi", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread9.quitSafely();
                }
            case 9:
                Context context5 = this.context;
                int cropLeft5 = this.cropLeft;
                int cropTop5 = this.cropTop;
                int cropWidth5 = this.cropWidth;
                int cropHeight5 = this.cropHeight;
                int widgetId5 = this.widgetId;
                HandlerThread handlerThread10 = (HandlerThread) target;
                try {
                    // Same as case 8 but with the _r layout, no square sizing, the
                    // ChatGptWidgetProvider launch intent and test_patan as the click target.
                    Bitmap blurredWallpaperFromConfig10 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context5, cropLeft5, cropTop5, cropWidth5, cropHeight5);
                    RemoteViews remoteViews10 = new RemoteViews(context5.getPackageName(), R.layout.open_chat_gpt_ai_r);
                    if (blurredWallpaperFromConfig10 != null) {
                        remoteViews10.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews10.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig10);
                    }
                    remoteViews10.setViewVisibility(R.id.chatgpt, View.GONE);
                    remoteViews10.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent5 = new Intent(context5, WidgetConfigureActivity.class);
                    intent5.putExtra("appWidgetId", widgetId5);
                    intent5.putExtra("reconfigure", true);
                    intent5.putExtra("single_tap_action", ChatGptWidgetProvider.getChatGptIntent(context5));
                    intent5.putExtra("action_label", "Open ChatGPT");
                    intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity2 = WidgetTapIntents.getActivity(context5, widgetId5, intent5, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews10.setOnClickPendingIntent(R.id.test_patan, activity2);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews10, activity2);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context5), widgetId5, remoteViews10);
                    Log.d("openChatGptAiR", "widget " + widgetId5 + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("openChatGptAiR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread10.quitSafely();
                }
            default:
                // Screenshot path: a finished activity gets no capture, so no callback later works
                // on a closed screen.
                WidgetConfigureActivity widgetConfigureActivity = (WidgetConfigureActivity) context;
                GlassAccessibilityService glassAccessibilityService = (GlassAccessibilityService) target;
                if (widgetConfigureActivity.finished) {
                    return;
                }
                // The callback receives the full crop rectangle, the widget id and both objects so
                // it can continue once the screenshot arrives. The second argument is passed as
                // true.
                glassAccessibilityService.captureScreenshot(new ScreenshotCleanCallback(this.cropLeft, this.cropTop, this.cropWidth, this.cropHeight, this.widgetId, widgetConfigureActivity, glassAccessibilityService), true);
                return;
        }
    }

    /**
     * General constructor for types 0 to 9. The given HandlerThread is quit at the end of run, so
     * each task needs its own running thread and the caller should not quit it.
     */
    public WidgetUpdateTask3(Context context, int cropLeft, int cropTop, int cropWidth, int cropHeight, int widgetId, HandlerThread handlerThread, int taskType) {
        this.taskType = taskType;
        this.context = context;
        this.cropLeft = cropLeft;
        this.cropTop = cropTop;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.widgetId = widgetId;
        this.thread = handlerThread;
    }
}
