/*
 * Renders a home-screen widget that shows today's total app usage against a daily time limit as a
 * composed text bitmap and a battery drawable. onUpdate, onAppWidgetOptionsChanged and the update
 * branch of onReceive all funnel into updateWidget, which checks the usage-stats app op,
 * optionally paints a blurred wallpaper background, sizes the views from the widget's option
 * bundle and fills in the usage and image. A boolean in default preferences stored under the class
 * name chooses between two layouts and gates the blur and the hint path in updateAllWidgets. The
 * "ScreenTimePrefs" file holds the time limit. onReceive re-arms a 30-minute self-update alarm and
 * a midnight ResetReceiver alarm, and onDisabled cancels both and clears "ScreenTimePrefs".
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppUsageUtil;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.TimeFormatter2;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.CategoryHelper;
import unnamed.UsageDurationMapper;

/**
 * Screen Time widget with the emoji battery art. Shows the usage since the
 * last reset as a composited value/unit bitmap and picks the battery image
 * from the usage relative to the configured time limit.
 */
public class ScreenTimeWidgetEmoji3 extends AppWidgetProvider {

    /**
     * Request code for the self-update broadcast. scheduleUpdateAlarm and onDisabled must build
     * the PendingIntent with this same code, class and action, or cancel would not match the armed
     * alarm.
     */
    public static final int NO_FLAGS = 0;

    /**
     * Hides the progress, usage, label and permission views and leaves only the hint text visible.
     * The caller attaches the hint's click action.
     */
    public static void showHintOnly(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.progress, View.GONE);
        remoteViews.setViewVisibility(R.id.progress_bg, View.GONE);
        remoteViews.setViewVisibility(R.id.screen_time, View.GONE);
        remoteViews.setViewVisibility(R.id.screen_text, View.GONE);
        remoteViews.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        remoteViews.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap action that reopens WidgetConfigureActivity for this widget id in reconfigure
     * mode. A TimePickerActivity intent is nested as "single_tap_action" with the label "Set Time
     * Limit". updateWidget builds the same extras inline for the granted-permission tap, so
     * changes to one should be mirrored in the other.
     */
    public static PendingIntent createConfigurePendingIntent(int appWidgetId, Context context) {
        int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        Intent singleTapIntent = StringFormatter.intentWithFlags(context, intentFlags, TimePickerActivity.class);

        Intent configurationIntent = WidgetUtils.intentWithExtra(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configurationIntent.putExtra("reconfigure", true);
        configurationIntent.putExtra("single_tap_action", singleTapIntent);
        configurationIntent.putExtra("action_label", "Set Time Limit");
        // setFlags overwrites whatever flags the helper put on the intent, leaving exactly
        // NEW_TASK | CLEAR_TOP.
        configurationIntent.setFlags(intentFlags);
        return WidgetTapIntents.getActivity(context, appWidgetId, configurationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Arms one exact wake-up alarm 1,800,000 ms (30 × 60 × 1000) from now that sends
     * ACTION_APPWIDGET_UPDATE to this provider. onReceive calls this again on every such
     * broadcast, so the single-shot alarms form a chain. The same PendingIntent with
     * FLAG_UPDATE_CURRENT replaces the pending alarm rather than adding a second one.
     */
    public static void scheduleUpdateAlarm(Context context) {
        android.util.Log.d("ScreenTimeWidgetEmoji3", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager no alarm is set, and the chain resumes only when another update
        // broadcast arrives.
        if (alarmManager == null) {
            return;
        }

        Intent intent = StringFormatter.actionIntent(context, ScreenTimeWidgetEmoji3.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NO_FLAGS, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long triggerTime = System.currentTimeMillis() + 30 * 60 * 1000;
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

    /**
     * For each instance of this provider, and only when the class-named preference flag is true,
     * either shows a tappable hint or starts a background render. The choice depends on the
     * placement saved by WidgetConfigureActivity.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji3.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean licensed = sharedPreferences.getBoolean("ScreenTimeWidgetEmoji3", false);
                if (licensed) {
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                    int xOffset = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                    int yOffset = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                    float baseWidgetWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                    float baseWidgetHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                    Context appContext = context.getApplicationContext();
                    // Any negative saved offset or non-positive saved size counts as no usable
                    // placement. For example, x = -1 or width 0.0 gets the hint layout with a tap
                    // into configuration.
                    if (xOffset < 0 || yOffset < 0 || baseWidgetWidth <= 0 || baseWidgetHeight <= 0) {
                        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.screen_time_widget_emoji3_r);
                        showHintOnly(remoteViews);
                        remoteViews.setOnClickPendingIntent(R.id.screen_hint_text,
                                createConfigurePendingIntent(appWidgetId, appContext));
                        WidgetCaptureUpdates.update(widgetManager, appWidgetId, remoteViews);
                    } else {
                        // Each widget gets its own HandlerThread named after its id. The thread
                        // object, the integer offsets, the truncated sizes and 24 are handed to
                        // WidgetHintUpdater3, which runs on that thread's looper.
                        HandlerThread handlerThread = new HandlerThread(StringFormatter.concat("ScreenTime3HintBlur-", appWidgetId));
                        handlerThread.start();
                        Handler handler = new Handler(handlerThread.getLooper());
                        handler.post(new WidgetHintUpdater3(appContext, xOffset, yOffset,
                                (int) baseWidgetWidth, (int) baseWidgetHeight,
                                appWidgetId, handlerThread, 24));
                    }
                }
            }
        }
    }

    /**
     * Builds and pushes the full view for one widget. Layout sizing, the usage bitmap, the battery
     * image and the tap actions are produced only when options is non-null. With null options,
     * only the background work and the final push run.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews remoteViews;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean licensed = prefs.getBoolean("ScreenTimeWidgetEmoji3", false);

        if (!licensed) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji3_r);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults are 145 dp for the height below which the widget is sized by width, and 200 dp
        // for the width cap used in that case.
        int thresholdHeight = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        boolean hasUsagePermission = false;
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts as granted. MODE_DEFAULT, MODE_IGNORED and the others all
            // show the permission prompt.
            int mode = appOpsManager.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(),
                    context.getPackageName());
            hasUsagePermission = (mode == AppOpsManager.MODE_ALLOWED);
            android.util.Log.d("ScreenTimeWidgetEmoji3", "Permission check result: " + hasUsagePermission);
        } catch (Exception e) {
            WidgetHelpers.logError(e, new StringBuilder("Error checking permission: "), "ScreenTimeWidgetEmoji3");
            hasUsagePermission = false;
        }

        // Reads the same key as the layout choice above, so blur and theme colouring apply exactly
        // when the screen_time_widget_emoji3_r layout is in use.
        boolean showBlur = sharedPreferences.getBoolean("ScreenTimeWidgetEmoji3", false);

        if (showBlur) {
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // With no saved blur bitmap, the background is left as the layout defines it, but the
            // hint text is still hidden below.
            if (blurBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightColor = cfg.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Canvas drawing needs a mutable bitmap, so the overlay is painted on a
                    // mutable copy. SRC_ATOP lays the colour only over pixels that already have
                    // alpha, which keeps transparent areas transparent. A colour of 0 skips the
                    // overlay.
                    Bitmap blurCopy = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurCopy);
                    Paint paint = WidgetHelpers.colorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = blurCopy;
                }
                remoteViews.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = cfg.getTintColor();
                // A tint of 0 means no colour filter is set on the background.
                if (tintColor != 0) {
                    remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            remoteViews.setViewVisibility(R.id.screen_hint_text, View.GONE);
        }

        if (options != null) {
            int widgetWidthDp = WidgetSize.width(options);
            int widgetHeightDp = WidgetSize.height(options);
            // Short widgets are sized by width capped at maxWidthForScaling, others by their
            // smaller side. Example: 300×120 dp with threshold 145 gives min(300, 200) = 200. A
            // 180×180 widget gives 180.
            float targetSize = widgetHeightDp < thresholdHeight ? Math.min(widgetWidthDp, maxWidthForScaling) : Math.min(widgetWidthDp, widgetHeightDp);
            remoteViews.setViewLayoutHeight(R.id.app_screen_time, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.app_screen_time, targetSize, TypedValue.COMPLEX_UNIT_DIP);

            // The battery art and its backing are 73% of the square. For targetSize 200 that is
            // 146 dp.
            float bgSize = targetSize * 0.730f;
            remoteViews.setViewLayoutHeight(R.id.progress_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.progress_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.progress, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.progress, bgSize, TypedValue.COMPLEX_UNIT_DIP);

            // Value sits below the top edge, label above the bottom edge, both scaled with the widget.
            float rightMarginPx = targetSize * 0.080f;
            // Both margins are in dp and scale with the square. For targetSize 200 each is 16 dp.
            remoteViews.setViewLayoutMargin(R.id.screen_time, RemoteViews.MARGIN_TOP, rightMarginPx, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.screen_text, RemoteViews.MARGIN_BOTTOM, rightMarginPx, TypedValue.COMPLEX_UNIT_DIP);

            // The label font scales with the square, e.g. 200 × 0.068 = 13.6. The label bitmap is
            // set before the permission branch, so it is set even when the label is then hidden.
            float labelFontDp = targetSize * 0.068f;
            Bitmap labelBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Screen Time", labelFontDp, 64, 18, false);
            remoteViews.setImageViewBitmap(R.id.screen_text, labelBitmap);

            // Without usage access, all usage views are hidden and the prompt opens MainActivity's
            // permission flow for USAGE_STATS. The widget id is the request code, so each widget
            // keeps its own PendingIntent.
            if (!hasUsagePermission) {
                remoteViews.setViewVisibility(R.id.progress_bg, View.GONE);
                remoteViews.setViewVisibility(R.id.progress, View.GONE);
                remoteViews.setViewVisibility(R.id.screen_time, View.GONE);
                remoteViews.setViewVisibility(R.id.screen_text, View.GONE);
                remoteViews.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                remoteViews.setOnClickPendingIntent(R.id.show_if_permission_not_granted,
                        PendingIntent.getActivity(context, appWidgetId,
                                MainActivity.createPermissionIntent(context,
                                        ScreenTimeWidgetEmoji3.class.getName(), "USAGE_STATS"),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                remoteViews.setViewVisibility(R.id.screen_time, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bg, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.screen_text, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                // Sums the per-app durations since the last reset through UsageDurationMapper. An
                // empty map gives 0 ms.
                long totalAppTime = AppUsageUtil.getAppUsageStatsSinceReset(context).values().stream()
                        .mapToLong(new UsageDurationMapper()).sum();

                SharedPreferences sp = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
                int timeLimitMinutes = sp.getInt("timeLimit", 120);
                // The 1000L literal makes the product long. The default of 120 minutes gives
                // 7,200,000 ms.
                long timeLimitMillis = timeLimitMinutes * 60 * 1000L;

                // Integer percentage of the limit, capped at 100. Max(…, 1) avoids division by
                // zero when the stored limit is 0. Example: 5,400,000 ms used of 7,200,000 gives
                // 540,000,000 / 7,200,000 = 75.
                int progress = (int) Math.min((totalAppTime * 100L) / Math.max(timeLimitMillis, 1), 100);
                String timeStr = TimeFormatter2.formatTime(totalAppTime);

                float density = context.getResources().getDisplayMetrics().density;

                float targetSp;
                float unitSp;
                float scale = 0.120f;
                float unitScale = 0.083f;

                // The bitmap is drawn in pixels, so the dp-based square is multiplied by density.
                // For targetSize 200 at density 2.75, digits are 200 × 0.12 × 2.75 = 66 px and
                // units about 45.65 px.
                targetSp = targetSize * scale * density;
                unitSp = targetSize * unitScale * density;

                Paint basePaint = new Paint();
                int uiMode = context.getResources().getConfiguration().uiMode;
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);

                basePaint.setColor(context.getColor(R.color.white));
                basePaint.setAntiAlias(true);
                String fontPath = "fonts/samsungsharpsans-bold.otf";
                // The font is loaded from assets on every update in which usage access is granted
                // and options are non-null.
                Typeface t = Typeface.createFromAsset(context.getAssets(), fontPath);
                basePaint.setTypeface(t);

                // Split into alternating number / unit parts, e.g. "1h30m" -> "1", "h", "30", "m".
                String[] parts = timeStr.split("(?<=\\d)(?=[A-Za-z])|(?<=\\D)(?=\\d)");
                // Even indexes hold numbers drawn with the digit paint, and odd indexes hold units
                // that are lowercased. A single-unit string such as "45m" yields only h1 and m1,
                // leaving h2 and m2 empty and measured as zero width.
                String h1 = parts.length > 0 ? parts[0] : "";
                String m1 = parts.length > 1 ? parts[1].toLowerCase() : "";
                String h2 = parts.length > 2 ? parts[2] : "";
                String m2 = parts.length > 3 ? parts[3].toLowerCase() : "";
                Paint digitPaint = new Paint(basePaint);
                digitPaint.setTextSize(targetSp);
                Paint unitPaint = new Paint(basePaint);
                unitPaint.setTextSize(unitSp);
                // width is a 2 dp horizontal pad placed before each of the four segments. gap is
                // 10 dp of vertical padding above and below the text row.
                float width = density * 2;
                float gap = density * 10;
                float w1 = h1.isEmpty() ? 0 : digitPaint.measureText(h1);
                float w2 = m1.isEmpty() ? 0 : unitPaint.measureText(m1);
                float w3 = h2.isEmpty() ? 0 : digitPaint.measureText(h2);
                float w4 = m2.isEmpty() ? 0 : unitPaint.measureText(m2);
                // Four pads are always counted, even for empty segments, so the width is at least
                // 8 dp in pixels and never truncates to a zero-width bitmap.
                float totalWidth = 4 * width + (w1 + w2 + w3 + w4);
                // The row fits whichever paint has the taller ascent-to-descent span, plus a gap
                // on each side.
                float rowHeight = 2 * gap + Math.max(digitPaint.descent() - digitPaint.ascent(), unitPaint.descent() - unitPaint.ascent());
                // The baseline is placed so the deeper of the two descents ends exactly one gap
                // above the bottom edge.
                float baseline = rowHeight - gap - Math.max(digitPaint.descent(), unitPaint.descent());
                Bitmap bm = Bitmap.createBitmap((int) totalWidth, (int) rowHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                canvas.drawText(h1, width, baseline, digitPaint);
                float x;
                // x tracks where the previous segment started. m1 starts at width + w1 + width, h2
                // at x + w2 + width, and m2 at h2's start + w3 + width. The four pads and four
                // widths add up to exactly totalWidth. When m1 is empty, the split leaves h2 and
                // m2 empty as well.
                if (!m1.isEmpty()) {
                    x = w1 + width + width;
                    canvas.drawText(m1, x, baseline, unitPaint);
                } else {
                    x = width;
                }
                if (!h2.isEmpty()) {
                    x = w2 + width + x;
                    canvas.drawText(h2, x, baseline, digitPaint);
                }
                if (!m2.isEmpty()) {
                    canvas.drawText(m2, w3 + width + x, baseline, unitPaint);
                }
                remoteViews.setImageViewBitmap(R.id.screen_time, bm);


                int batteryImage;
                // Maps the percentage onto twenty 5-point bands, running from batteri_emojir20 for
                // 0–5 down to batteri_emojir1 for above 95. Example: progress 75 falls in the ≤ 75
                // band and shows batteri_emojir6.
                if (progress <= 5) batteryImage = R.drawable.batteri_emojir20;
                else if (progress <= 10) batteryImage = R.drawable.batteri_emojir19;
                else if (progress <= 15) batteryImage = R.drawable.batteri_emojir18;
                else if (progress <= 20) batteryImage = R.drawable.batteri_emojir17;
                else if (progress <= 25) batteryImage = R.drawable.batteri_emojir16;
                else if (progress <= 30) batteryImage = R.drawable.batteri_emojir15;
                else if (progress <= 35) batteryImage = R.drawable.batteri_emojir14;
                else if (progress <= 40) batteryImage = R.drawable.batteri_emojir13;
                else if (progress <= 45) batteryImage = R.drawable.batteri_emojir12;
                else if (progress <= 50) batteryImage = R.drawable.batteri_emojir11;
                else if (progress <= 55) batteryImage = R.drawable.batteri_emojir10;
                else if (progress <= 60) batteryImage = R.drawable.batteri_emojir9;
                else if (progress <= 65) batteryImage = R.drawable.batteri_emojir8;
                else if (progress <= 70) batteryImage = R.drawable.batteri_emojir7;
                else if (progress <= 75) batteryImage = R.drawable.batteri_emojir6;
                else if (progress <= 80) batteryImage = R.drawable.batteri_emojir5;
                else if (progress <= 85) batteryImage = R.drawable.batteri_emojir4;
                else if (progress <= 90) batteryImage = R.drawable.batteri_emojir3;
                else if (progress <= 95) batteryImage = R.drawable.batteri_emojir2;
                else batteryImage = R.drawable.batteri_emojir1;

                remoteViews.setImageViewResource(R.id.progress, batteryImage);

                // The same configure-with-time-picker tap that createConfigurePendingIntent
                // builds, assembled inline here. Keep the extras and flags of the two in step.
                Intent onClickIntent = new Intent(context, TimePickerActivity.class);
                int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                Intent configIntent = WidgetHelpers.setFlagsAndCreate(onClickIntent, intentFlags, context, WidgetConfigureActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("single_tap_action", onClickIntent);
                configIntent.putExtra("action_label", "Set Time Limit");
                configIntent.setFlags(intentFlags);
                PendingIntent appTapPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // The whole widget becomes tappable only in the granted branch. In the
                // no-permission case, only the prompt view has an action.
                remoteViews.setOnClickPendingIntent(R.id.app_screen_time, appTapPendingIntent);
            }

            if (showBlur) {
                // The helper applies a theme colour filter to the progress backing and returns a
                // colour, which is then applied to the battery, value and label images so all four
                // match.
                int onSurface = WidgetHelper.applyThemeColorFilter(context, remoteViews, R.id.progress_bg, "setColorFilter");
                remoteViews.setInt(R.id.progress, "setColorFilter", onSurface);
                remoteViews.setInt(R.id.screen_time, "setColorFilter", onSurface);
                remoteViews.setInt(R.id.screen_text, "setColorFilter", onSurface);
            }
        }

        // Always pushes the built views through WidgetCaptureUpdates, including when options was
        // null and only the layout and background were set.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensures ThemeCheckerService is running for this provider, then redraws each requested id
        // with its current option bundle.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        ServiceHelper.startServiceIfNotStarted(context, ScreenTimeWidgetEmoji3.class, ThemeCheckerService.class);
        Log.d("ScreenTimeWidgetEmoji3", "onUpdate called");
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws immediately with the new size bundle, then asks WidgetConfigureActivity to
        // schedule its resize handling for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is delegated to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // Rebuilds PendingIntents equal to the ones that armed the alarms: request code NO_FLAGS
        // for the update broadcast and 1 for ResetReceiver. Cancel matches the alarms only through
        // this equality.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = StringFormatter.actionIntent(context, ScreenTimeWidgetEmoji3.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NO_FLAGS, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);

            PendingIntent resetIntent = CategoryHelper.broadcastPendingIntent(context, ResetReceiver.class, context, 1,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(resetIntent);
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        // Clearing "ScreenTimePrefs" drops the stored timeLimit and every other key in that file.
        // A widget added later starts again from the 120-minute default.
        sharedPreferences.edit().clear().apply();

        android.util.Log.d("ScreenTimeWidgetEmoji3", "Widget disabled - alarms cancelled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Each update broadcast, whether from the system or from the 30-minute alarm, re-arms the
        // next alarm. That keeps the chain alive as long as updates keep arriving.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            scheduleUpdateAlarm(context);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PendingIntent resetIntent = CategoryHelper.broadcastPendingIntent(context, ResetReceiver.class, context, 1,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                long midnight = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // If the time returned by getMidnightTime is already past, the reset moves one
                // INTERVAL_DAY (86,400,000 ms) later. For example, if it returns today's 00:00,
                // any current time is later, so the reset fires at the next 00:00.
                long triggerAt = System.currentTimeMillis() > midnight ? midnight + AlarmManager.INTERVAL_DAY : midnight;

                // Reusing request code 1 means each re-arm replaces the pending reset alarm, and
                // onDisabled can cancel it with an equal PendingIntent.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, resetIntent);
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji3.class);
            // Redraws every instance of this provider, not only the ids carried in the broadcast.
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if ("com.demo.ioswidgets.TOGGLE_DEFAULT_IG".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji3.class);

            for (int appWidgetId : appWidgetIds) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean licensed = sharedPreferences.getBoolean("ScreenTimeWidgetEmoji3", false);
                RemoteViews remoteViews;
                if (!licensed) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                    remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji3_r);
                }
                remoteViews.setViewVisibility(R.id.default_ig, View.GONE);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
            }
        }
    }
}
