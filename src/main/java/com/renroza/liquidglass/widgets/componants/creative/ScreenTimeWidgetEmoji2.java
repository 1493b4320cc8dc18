/*
 * Renders a home-screen widget showing total app usage since the last reset against a daily limit
 * stored in minutes, as a formatted time bitmap plus a ring icon chosen in 5% steps. The boolean
 * default preference "ScreenTimeWidgetEmoji2" picks the full layout with a blurred wallpaper
 * background; when it is false, the material_you_for_2 layout is used. Each
 * ACTION_APPWIDGET_UPDATE broadcast re-arms a 30-minute update alarm and a midnight reset alarm,
 * then renders every widget through onUpdate and renderWidget. onDisabled cancels both alarms by
 * rebuilding equal PendingIntents and clears the "ScreenTimePrefs" file that holds "timeLimit".
 * refreshAllWidgets is a separate static entry point that shows a hint, either through a
 * background blur job or a plain hint layout.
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
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.renroza.liquidglass.widgets.helper.TimeFormatter;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import unnamed.CategoryHelper;
import unnamed.StringFormatter;
import unnamed.UsageDurationMapper;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater3;
import unnamed.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class ScreenTimeWidgetEmoji2 extends AppWidgetProvider {

    public static final int ZERO_VALUE = 0;

    /**
     * Only changes the given RemoteViews, hiding the progress, time and permission views and
     * leaving screen_hint_text visible; the caller must still push the views to the widget.
     */
    public static void showHintOnly(RemoteViews v) {
        v.setViewVisibility(R.id.progressBar, View.GONE);
        v.setViewVisibility(R.id.widget_screen_time, View.GONE);
        v.setViewVisibility(R.id.widget_screen_time_text, View.GONE);
        v.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        v.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap action that reopens WidgetConfigureActivity in reconfigure mode for widget
     * wId, carrying a TimePickerActivity intent as "single_tap_action" and the label "Set Time
     * Limit". renderWidget builds the same extras inline for the normal tap target.
     */
    public static android.app.PendingIntent createConfigurePendingIntent(int wId, Context ctx) {
        android.content.Intent timePickerIntent = StringFormatter.createFlaggedIntent(ctx, android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP, com.renroza.liquidglass.widgets.activities.TimePickerActivity.class);
        android.content.Intent configureIntent = WidgetUtils.createIntentWithId(wId, ctx, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", timePickerIntent);
        configureIntent.putExtra("action_label", "Set Time Limit");
        // setFlags replaces whatever flags the helper already put on the intent, so these two
        // flags are the only ones left.
        configureIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(ctx, wId, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Arms a one-shot exact alarm that sends ACTION_APPWIDGET_UPDATE to this provider. Because
     * onReceive calls this on every update broadcast, each alarm schedules the next one, forming a
     * 30-minute chain. The PendingIntent always uses request code 0 and the same action, so a new
     * alarm replaces the pending one instead of adding a second.
     */
    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeWidgetEmoji2", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager nothing is scheduled, and the chain resumes only when another
        // update broadcast arrives.
        if (alarmManager == null) return;

        Intent updateIntent = StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji2.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 1800_000 ms is 30 × 60 × 1000. RTC_WAKEUP together with setExactAndAllowWhileIdle lets
        // the alarm fire even when the device is idle.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1800_000, updatePendingIntent); // 30 minute
    }

    /**
     * For every widget of this provider with the feature flag on, shows the hint view. Widgets
     * with a saved geometry get a background job via WidgetHintUpdater3; the rest get the plain
     * hint layout with a tap-to-configure action.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji2.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // The flag is read for each id; when it is false, that widget is left untouched.
                boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ScreenTimeWidgetEmoji2", false);
                if (isEnabled) {
                    int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                    int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                    float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                    float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                    Context appCtx = context.getApplicationContext();

                    // Geometry counts as saved only when x and y are zero or more and width and
                    // height are above zero. For example, savedX = -1 or savedHeight = 0 falls to
                    // the plain-hint branch.
                    if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0) && !(savedHeight <= 0)) {
                        // Each widget gets its own HandlerThread, named with its id. The thread is
                        // passed to WidgetHintUpdater3 together with the job, and this method does
                        // not quit it. Width and height are cast to int, so 120.7 becomes 120.
                        android.os.HandlerThread ht = new android.os.HandlerThread(StringFormatter.concat("ScreenTimeRHintBlur-", appWidgetId));
                        ht.start();
                        new android.os.Handler(ht.getLooper()).post(new WidgetHintUpdater3(appCtx, savedX, savedY, (int) savedWidth, (int) savedHeight, appWidgetId, ht, 22));
                    } else {
                        // Builds a fresh RemoteViews holding only the hint state, so earlier
                        // content is not carried over.
                        android.widget.RemoteViews v = new android.widget.RemoteViews(appCtx.getPackageName(), R.layout.screen_time_widget_emoji2_r);
                        showHintOnly(v);
                        v.setOnClickPendingIntent(R.id.screen_hint_text, createConfigurePendingIntent(appWidgetId, appCtx));
                        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, v);
                    }
                }
            }
        }
    }

    /**
     * Called on resize. The widget is redrawn with the new size bundle first, and scheduleResize
     * is queued only after that.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        renderWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Cancel all alarms
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancel update alarm
            Intent updateIntent = StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji2.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(updatePendingIntent);

            // Cancel reset alarm
            PendingIntent resetIntent = CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(resetIntent);
        }

        // Clear screen time preferences
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
        Log.d("ScreenTimeWidgetEmoji2", "Widget disabled - alarms cancelled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Every update broadcast, including the one the 30-minute alarm sends, re-arms both alarms
        // and then redraws every widget.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            scheduleUpdateAlarm(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PendingIntent resetIntent = CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                long midnight = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // If the time returned by getMidnightTime has already passed, one day (86,400,000
                // ms) is added so the reset alarm lands in the future. For example, a value 15
                // hours in the past becomes 9 hours ahead.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() > midnight ? midnight + 86400000 : midnight, resetIntent);
            }
            AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
            int[] ids= WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji2.class);
            onUpdate(context,appWidgetManager,ids);
        }
        else if ("com.demo.ioswidgets.TOGGLE_DEFAULT_IG".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji2.class);
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views;
                boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("ScreenTimeWidgetEmoji2", false);
                if (!isEnabled)
                {
                    views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                    views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                }
                else
                    views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji2_r);
                // Both layout branches hide the same view id, so default_ig must exist in each
                // layout.
                views.setViewVisibility(R.id.default_ig, View.GONE);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service through ServiceHelper, then redraws each id with the
        // options the AppWidgetManager currently holds for it.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Start theme checker service
        ServiceHelper.startServiceIfNotStarted(context, ScreenTimeWidgetEmoji2.class, ThemeCheckerService.class);

        Log.d("ScreenTimeWidgetEmoji2", "onUpdate called");

        // Loop through each widget and do the update
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            renderWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds the complete RemoteViews for one widget and pushes it at the end. With the flag on,
     * it adds the blurred background. When a size bundle is present, it sizes the ring and caption
     * and then shows either the usage time and ring or a permission prompt. Without a bundle, only
     * the layout choice and background are pushed.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

// Decide which layout to use when rendering updates
        int layoutId = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ScreenTimeWidgetEmoji2", false)
                ? R.layout.screen_time_widget_emoji2_r : R.layout.material_you_for_2;
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // Get threshold values from SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These default to 145 and 200 dp when not set. They control how the element size is
        // derived further down.
        int threshold = prefs.getInt("widget_min_height_threshold", 145);
        int max_width_for_scaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Starting from false means any failure in the check, such as a missing AppOpsManager
        // causing an exception, leads to the permission prompt.
        boolean hasPermission = false;
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT or MODE_IGNORED both show the
            // prompt.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            hasPermission = mode == AppOpsManager.MODE_ALLOWED;
            Log.d("ScreenTimeWidgetEmoji2", "Permission check result: " + hasPermission);
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error checking permission: "), "ScreenTimeWidgetEmoji2");
        }

        boolean isEnabled = prefs.getBoolean("ScreenTimeWidgetEmoji2", false);
        if (isEnabled) {

            // The blur bitmap is loaded per widget. When it is null, the background defined in the
            // layout stays in place.
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int dl = cfg.getDarkLightColor();
                // A dark/light color of 0 means no overlay. Otherwise the bitmap is copied to a
                // mutable one, because Canvas needs a mutable bitmap, and the copy is filled with
                // the color. SRC_ATOP paints it only over existing pixels, so transparent areas of
                // the blur stay transparent.
                if (dl != 0) {
                    Bitmap mutable = blur.copy(blur.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint p = WidgetHelpers.createColorPaint(dl);
                    p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(p);
                    blur = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, blur);

                int tint = cfg.getTintColor();
                // A tint of 0 is skipped. Any other value is applied through
                // ImageView.setColorFilter(int) on top of the bitmap.
                if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
            }
            // The hint text is hidden whenever the flag is on, even if no blur bitmap was found.
            views.setViewVisibility(R.id.screen_hint_text, View.GONE);
        }
        if (newOptions != null) {
            // Get widget size
            int width = WidgetSize.width(newOptions);
            int height = WidgetSize.height(newOptions);

            // Use width only if height is below threshold, otherwise use width as size
            float size = height < threshold ? Math.min(width, max_width_for_scaling) : Math.min(width, height);
            // The ring background and the ring icon are drawn at 80% of the element size, so a
            // size of 200 dp gives 160 dp rings.
            float scaleFactor = 0.8f;

            // Set dimensions for different layout elements
            views.setViewLayoutHeight(R.id.app_screen_time, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_screen_time, size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.progress_bg, size * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, size * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.progress, size * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, size * scaleFactor, TypedValue.COMPLEX_UNIT_DIP);

            // Configure the "Screen Time" text
            views.setViewLayoutMargin(R.id.screen_text, RemoteViews.MARGIN_TOP, size * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.screen_text,
                    TextBitmapCreator.createTextBitmap(context, "Screen Time", size * 0.068f, 64, 18, false));

            if (hasPermission) {
                // Permission granted - show all elements
                views.setViewVisibility(R.id.screen_time, View.VISIBLE);
                views.setViewVisibility(R.id.progressBar, View.VISIBLE);
                views.setViewVisibility(R.id.widget_screen_time_text, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                // Calculate screen time and percentage
                long totalTime = AppUsageUtil.getAppUsageStatsSinceReset(context)
                        .values().stream()
                        .mapToLong(new UsageDurationMapper())
                        .sum();
                // The limit is in minutes, with a default of 120, which is 7,200,000 ms.
                // Math.max(..., 1L) keeps a limit of 0 from dividing by zero, and the result is
                // capped at 100. Example: 5,400,000 ms used × 100 / 7,200,000 = 75. Integer
                // division floors 89.9 down to 89.
                int percentage = (int) Math.min((totalTime * 100L)
                        / Math.max(
                        context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE).getInt("timeLimit", 120) * 60 * 1000L,
                        1L), 100L);
                String formattedTime = TimeFormatter.formatTime(totalTime);

                float scaledDensity = context.getResources().getDisplayMetrics().density;
                // Paint sizes are in pixels, so the dp size is multiplied by the display density.
                // For example, 200 × 0.075 × 2.75 = 41.25 px.
                float textSize = size * 0.075f * scaledDensity;

                int currentUiMode = context.getResources().getConfiguration().uiMode;
                boolean isMaterialYou = prefs.getBoolean("material_you", false);
                int textColor = context.getColor(R.color.white);

                Paint paint = new Paint();
                paint.setColor(textColor);
                paint.setAntiAlias(true);

// Sharp Sans bold font


                Typeface sharpSans = Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-bold.otf");
                paint.setTypeface(sharpSans);

                // The regex splits where a digit is followed by a letter and where a non-digit is
                // followed by a digit. So "2h15m" gives 2, h, 15, m, and "45m" gives only 45 and
                // m, which leaves number2 and unit2 empty.
                String[] parts = formattedTime.split("(?<=\\d)(?=[A-Za-z])|(?<=\\D)(?=\\d)");
                String number1 = parts.length > 0 ? parts[0] : "";
                String unit1 = parts.length > 1 ? parts[1].toLowerCase() : ""; // Lowercase units
                String number2 = parts.length > 2 ? parts[2] : "";
                String unit2 = parts.length > 3 ? parts[3].toLowerCase() : ""; // Lowercase units

                Paint numPaint = new Paint(paint);
                numPaint.setTextSize(textSize);

                Paint unitPaint = new Paint(paint);
                unitPaint.setTextSize(textSize);

                float padding = scaledDensity * 2; // Padding between text elements
                float verticalPadding = scaledDensity * 10;

                // Missing parts measure as 0 width, so they add only padding to the bitmap width.
                float width1 = number1.isEmpty() ? 0 : numPaint.measureText(number1);
                float width2 = unit1.isEmpty() ? 0 : unitPaint.measureText(unit1);
                float width3 = number2.isEmpty() ? 0 : numPaint.measureText(number2);
                float width4 = unit2.isEmpty() ? 0 : unitPaint.measureText(unit2);

                // Height of the taller paint plus vertical padding
                float bitmapHeight = Math.max(numPaint.descent() - numPaint.ascent(), unitPaint.descent() - unitPaint.ascent());

                float verticalOffset = verticalPadding;

                bitmapHeight += verticalOffset * 2;

                // Four paddings of 2 × density plus the four text widths, truncated to whole
                // pixels.
                int totalWidth = (int) (padding * 4 + (width1 + width2 + width3 + width4));
                int totalHeight = (int) bitmapHeight;

                Bitmap bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                // Fix vertical placement for all text elements to be level
                float baseline = bitmapHeight - verticalOffset - Math.max(numPaint.descent(), unitPaint.descent());// Single baseline for all text

                float xOffset = padding;
                canvas.drawText(number1, xOffset, baseline, numPaint);
                if (!unit1.isEmpty()) {
                    // unit1 starts after number1 plus two paddings, and each later part adds the
                    // previous width plus one padding. With a padding of 4, width1 30 and width2
                    // 10, unit1 is drawn at 38 and number2 at 52.
                    xOffset = width1 + padding + padding;
                    canvas.drawText(unit1, xOffset, baseline, unitPaint);
                }

                if (!number2.isEmpty()) {
                    xOffset += width2 + padding;
                    canvas.drawText(number2, xOffset, baseline, numPaint);
                }

                if (!unit2.isEmpty()) {
                    xOffset += width3 + padding;
                    canvas.drawText(unit2, xOffset, baseline, unitPaint);
                }

                views.setImageViewBitmap(R.id.screen_time, bitmap);

                // Buckets run in 5-point steps from icon20 at 5% or less down to icon1 above 95%.
                // For example, 75 selects icon6 and 76 selects icon5.
                int iconRes = percentage <= 5 ? R.drawable.batteri_pro_icon20 :
                        percentage <= 10 ? R.drawable.batteri_pro_icon19 :
                                percentage <= 15 ? R.drawable.batteri_pro_icon18 :
                                        percentage <= 20 ? R.drawable.batteri_pro_icon17 :
                                                percentage <= 25 ? R.drawable.batteri_pro_icon16 :
                                                        percentage <= 30 ? R.drawable.batteri_pro_icon15 :
                                                                percentage <= 35 ? R.drawable.batteri_pro_icon14 :
                                                                        percentage <= 40 ? R.drawable.batteri_pro_icon13 :
                                                                                percentage <= 45 ? R.drawable.batteri_pro_icon12 :
                                                                                        percentage <= 50 ? R.drawable.batteri_pro_icon11 :
                                                                                                percentage <= 55 ? R.drawable.batteri_pro_icon10 :
                                                                                                        percentage <= 60 ? R.drawable.batteri_pro_icon9 :
                                                                                                                percentage <= 65 ? R.drawable.batteri_pro_icon8 :
                                                                                                                        percentage <= 70 ? R.drawable.batteri_pro_icon7 :
                                                                                                                                percentage <= 75 ? R.drawable.batteri_pro_icon6 :
                                                                                                                                        percentage <= 80 ? R.drawable.batteri_pro_icon5 :
                                                                                                                                                percentage <= 85 ? R.drawable.batteri_pro_icon4 :
                                                                                                                                                        percentage <= 90 ? R.drawable.batteri_pro_icon3 :
                                                                                                                                                                percentage <= 95 ? R.drawable.batteri_pro_icon2 : R.drawable.batteri_pro_icon1;

                views.setImageViewResource(R.id.progress, iconRes);

                // Set click action to launch app with time picker
                Intent timePickerIntent = new Intent(context, TimePickerActivity.class);
                // The tap on the whole widget opens the configure screen in reconfigure mode, with
                // the time picker as its single-tap action. The extras mirror
                // createConfigurePendingIntent.
                Intent configureIntent = WidgetHelpers.createIntentWithFlags(
                        timePickerIntent,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        context,
                        WidgetConfigureActivity.class
                );
                configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                configureIntent.putExtra("reconfigure", true);
                configureIntent.putExtra("single_tap_action", timePickerIntent);
                configureIntent.putExtra("action_label", "Set Time Limit");
                // setFlags replaces the flags the helper set, leaving only NEW_TASK and CLEAR_TOP.
                configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Use FLAG_UPDATE_CURRENT to ensure the intent is properly updated, together with FLAG_MUTABLE
                PendingIntent setPendingIntent = WidgetTapIntents.getActivity(
                        context,
                        appWidgetId,
                        configureIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                );
                views.setOnClickPendingIntent(R.id.app_screen_time, setPendingIntent);
            } else {
                // Permission not granted - show only permission request
                views.setViewVisibility(R.id.screen_time_icon, View.GONE);
                views.setViewVisibility(R.id.progress_bg, View.GONE);
                views.setViewVisibility(R.id.progress, View.GONE);
                views.setViewVisibility(R.id.screen_time, View.GONE);
                views.setViewVisibility(R.id.screen_text, View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

                // Set click action for permission request
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted,
                        PendingIntent.getActivity(context, appWidgetId,
                                MainActivity.createPermissionIntent(context, ScreenTimeWidgetEmoji2.class.getName(), "USAGE_STATS"),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            // Tinting happens only in the full layout. The color WidgetHelper applies to the icon
            // is reused for the rings, the time bitmap and the caption so they all match.
            if (isEnabled) {
                // Set colors for all views
                int primaryColor = WidgetHelper.setTintColorOnView(context, views, R.id.screen_time_icon, "setColorFilter");
                views.setInt(R.id.progress_bg, "setColorFilter", primaryColor);
                views.setInt(R.id.progress, "setColorFilter", primaryColor);
                views.setInt(R.id.screen_time, "setColorFilter", primaryColor);
                views.setInt(R.id.screen_text, "setColorFilter", primaryColor);
            }
        }

        // The views are pushed on every path, including when newOptions is null, which leaves only
        // the layout choice and background.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
