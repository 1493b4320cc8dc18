/*
 * Draws a home-screen widget that shows the current month as a grid of dots, marking the days
 * stored as done for each widget and counting them against the days tracked since that widget's
 * start date. onUpdate registers one process-wide date/time receiver in a static field and makes
 * sure every widget has a start date before renderWidgets calls renderWidget for each id.
 * renderWidget reads per-widget data from a private preferences file and sizing settings from the
 * default preferences, then builds and pushes a RemoteViews. Dates are stored as yyyymmdd integers
 * made by encodeDate. onDeleted clears a widget's keys, and onDisabled unregisters the receiver.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.HabitActivityNonR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask5;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetUtils;

public class HabitWidget extends AppWidgetProvider {

    /**
     * Private preferences file holding the per-widget keys habit_days_<id>, habit_start_<id> and
     * habit_title_<id>; the licence flag and sizing settings are read from the default preferences
     * instead.
     */
    private static final String PREFS_NAME = "HabitWidgetPrefs";
    /**
     * Static, so one registration is shared by every widget of this provider for the life of the
     * process; null means not registered, onUpdate sets it and onDisabled clears it.
     */
    public static WidgetUpdateReceiver3 timeReceiver;
    /**
     * Key in the default preferences whose boolean (default false) chooses between the full grid
     * layout and the recovery layout, and also gates refreshWidgets.
     */
    private static final String prefKey = "HabitWidget";

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Renders with the new options passed in rather than re-reading them from the manager,
        // then schedules the resize handling for this widget.
        renderWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, HabitWidget.class, ThemeCheckerService.class);

        // 1. Register to listen for internal date/time changes
        if (timeReceiver == null) {
            // Created only while the field is null, so repeated onUpdate calls do not stack
            // registrations; the application context is used so the registration outlives the
            // short-lived receiver context.
            timeReceiver = new WidgetUpdateReceiver3(21);

            IntentFilter filter = WidgetUtils.newIntentFilter(
                    Intent.ACTION_DATE_CHANGED,           // Midnight: Immediate refresh
                    Intent.ACTION_TIME_CHANGED,           // Manual time change
                    Intent.ACTION_TIMEZONE_CHANGED        // Time zone change
            );

            // The flags overload exists from API 33; RECEIVER_NOT_EXPORTED stops other apps from
            // sending to it, and these system broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }

        // 2. Ensure start date exists for each widget
        for (int appWidgetId : appWidgetIds) {
            // Runs before rendering so renderWidget sees a non-zero start date, and the counter
            // and the tracked dots begin from the first update day.
            ensureStartDate(appWidgetId, context);
        }

        renderWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void renderWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            // Each widget's current options supply its size, so widgets of different sizes are
            // scaled independently.
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            renderWidget(context, appWidgetManager, widgetId, options);
        }
    }

    /**
     * Rebuilds the whole widget from stored state: layout by licence flag, background blur, scale
     * from size, month totals, text bitmaps and dot styling, then a single push through
     * WidgetCaptureUpdates.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options) {

        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean purchaseStatus = prefs.getBoolean(prefKey, false);
        int textColor = 0;
        // Defaults of 145 and 200 apply until settings store other values; both feed the scaleBase
        // choice below.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        if (purchaseStatus) {
            views = new RemoteViews(context.getPackageName(), R.layout.habit_widget_r);
            // When no blurred bitmap is returned, the background is left as the layout defines it.
            Bitmap bitmap = WallpaperBlurHelper
                    .loadBlurBitmap(context,appWidgetId);

            if (bitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                    // rather than on the loaded bitmap.
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = WidgetHelpers.newColorPaint(darkLightColor);
                    // SRC_ATOP paints the colour only where the bitmap already has alpha, so
                    // transparent areas of the blur stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, bitmap);
                int tintColor = blurConfig.getTintColor();
                // A tint of 0 means no colour filter is set.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }

            }
            // Show UI
            views.setViewVisibility(R.id.habit_hint_text, View.GONE);
            views.setViewVisibility(R.id.habit_grid_wrap, View.VISIBLE);
            views.setViewVisibility(R.id.habit_count_text, View.VISIBLE);

            // The returned colour is kept for the dots styled later; in the unlicensed branch
            // textColor stays 0 and that is what the dots receive.
            textColor = WidgetHelper
                    .applyTextColor(context,views,R.id.habit_label_text,0);
            views.setInt(R.id.habit_count_text, "setColorFilter", textColor);
            views.setInt(R.id.habit_label_text, "setColorFilter", textColor);

        }else {
// Not licensed — show recovery layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );

        }
        int width = WidgetSize
                .width(options);
        int scaleBase;
        int height = WidgetSize
                .height(options);
        // Short widgets are scaled from width capped at maxWidthForScaling, other widgets from
        // their shorter side: width 250 and height 120 give min(250, 200) = 200, while width 250
        // and height 300 give 250.
        if (height < minHeightThreshold) {
            scaleBase = Math.min(width, maxWidthForScaling);
        } else {
            scaleBase = Math.min(width, height);
        }
        int widgetMarginPercent = prefs.getInt("widget1_margin_scale", 0);
        float marginFraction = widgetMarginPercent / 100f;

        // The margin is a share of scaleBase: a setting of 10 with scaleBase 200 gives 20 dp at
        // top and bottom.
        float marginDp = scaleBase * marginFraction;

        views.setViewLayoutMargin(R.id.habit_root, RemoteViews.MARGIN_TOP, marginDp, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.habit_root, RemoteViews.MARGIN_BOTTOM, marginDp, TypedValue.COMPLEX_UNIT_DIP);

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int today = calendar.get(Calendar.DAY_OF_MONTH);

        // Fetch the number of days actually present in this month
        int daysInMonth = calendar.getActualMaximum(Calendar.DATE);

        // Bounds for keys in the current month; day 31 is used for every month, which still orders
        // correctly because shorter months have no higher valid day.
        int startKey = encodeDate(year, month, 1);
        int endKey = encodeDate(year, month, 31);

        Set<String> habitDays = loadHabitDays(appWidgetId, context);
        int habitCount = 0;
        for (String key : habitDays) {
            try {
                // Keys are stored as strings; entries that do not parse as integers are skipped
                // rather than failing the render.
                int keyInt = Integer.parseInt(key);
                if (keyInt >= startKey && keyInt <= endKey) {
                    habitCount++;
                }
            } catch (NumberFormatException ignored) {
            }
        }

        int start = getStartDate(appWidgetId, context);
        int daysSinceStart = 0;
        // A start of 0 means none is stored, so daysSinceStart stays 0.
        if (start != 0) {
            int currentMonthStartKey = encodeDate(year, month, 1);
            int todayKey = encodeDate(year, month, today);

            // Determine the effective day of the month when the widget was created
            int startDayOfMonth = (start > currentMonthStartKey) ? (start % 100) : 1;

            // Only calculate if the start date is on or before today
            if (start <= todayKey) {
                // If the start falls in this month its day is start % 100, otherwise counting
                // begins at day 1: starting on day 10 with today day 24 gives 15 tracked days. A
                // start later than today leaves 0.
                daysSinceStart = today - startDayOfMonth + 1;
                daysSinceStart = Math.max(0, daysSinceStart);
            }
        }

        // Calculate text sizes based on scaleBase
        String countText = String.format(Locale.US, "%02d/%02d", habitCount, daysSinceStart) + " Days";

        // Sizes follow scaleBase: 200 gives 13 for the count and 19 for the title; a count of 3
        // with 15 tracked days reads "03/15 Days".
        float countTextSize = scaleBase * 0.065f;
        float labelTextSize = scaleBase * 0.065f;
        float titleTextSize = scaleBase * 0.095f;

        Bitmap countBitmap = TextBitmapCreator.createTextBitmap(context, countText, countTextSize, 67, 18, false);
        TextBitmapCreator.createTextBitmap(context, "days".toUpperCase(), labelTextSize, 64, 18, false);
        Bitmap titleBitmap = TextBitmapWithOutPadding.createTextBitmap(context, "Habit Grid", titleTextSize, 64, 17, false,0.02f);

        views.setImageViewBitmap(R.id.habit_count_text, countBitmap);
        views.setImageViewBitmap(R.id.habit_label_text, titleBitmap);

        // Apply dynamic margins to group elements
        views.setViewLayoutMargin(R.id.habit_count_text, RemoteViews.MARGIN_TOP, scaleBase * 0.145f, TypedValue.COMPLEX_UNIT_DIP);
        // Offsets are fractions of scaleBase so the layout keeps its proportions at every widget
        // size.
        views.setViewLayoutMargin(R.id.habit_count_text, RemoteViews.MARGIN_START, scaleBase * 0.057f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.habit_label_text, RemoteViews.MARGIN_TOP, scaleBase * 0.082f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.habit_label_text, RemoteViews.MARGIN_START, scaleBase * 0.104f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.habit_grid_wrap, RemoteViews.MARGIN_TOP, scaleBase * 0.3400f, TypedValue.COMPLEX_UNIT_DIP);

        // scaleBase 200 gives 10dp dots and 1.25 dp padding; setViewPadding takes pixels, so the
        // padding is converted with the screen density.
        float dotSizeDp = (scaleBase / 20f);
        float dotPadding = dotSizeDp / 8f * context.getResources().getDisplayMetrics().density;

// Loop through the grid to style each dot
        for (int i = 0; i < 35; i++) {
            // Dot views are looked up by name habit_dot_1 to habit_dot_35; an id of 0 means the
            // layout in use has no such view, and that slot is skipped.
            int dotId = context.getResources().getIdentifier("habit_dot_" + (i + 1), "id", context.getPackageName());
            if (dotId == 0) continue;

            views.setViewLayoutWidth(dotId, dotSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(dotId, dotSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewPadding(dotId, (int) dotPadding, (int) dotPadding, (int) dotPadding, (int) dotPadding);

            // INVISIBLE rather than GONE keeps the empty slots, so the grid positions do not shift
            // in short months.
            if ((i + 1) > daysInMonth) {
                // Hide days beyond this month while keeping their grid slots
                views.setInt(dotId, "setVisibility", View.INVISIBLE);
            } else {
                // Ensure visible if it's a valid day
                views.setInt(dotId, "setVisibility", View.VISIBLE);

                int dayNum = i + 1;
                int dayKey = encodeDate(year, month, dayNum);

                boolean isFirstDayEntered = start != 0;
                // A day counts as tracked when a start date exists and the day lies between the
                // start and today inclusive.
                boolean shouldShowAsPast = isFirstDayEntered && (dayKey >= start) && (dayKey <= encodeDate(year, month, today));

                int dotImageRes;
                // A marked day takes precedence, so a stored day shows as marked even if it is
                // before the start or in the future.
                if (habitDays.contains(String.valueOf(dayKey))) {
                    // State: Marked
                    dotImageRes = R.drawable.white_dot_r2;
                } else if (shouldShowAsPast) {
                    // State: Tracked day since start, not marked
                    dotImageRes = R.drawable.grey_dot_r3;
                } else {
                    // State: Before start or in the future
                    dotImageRes = R.drawable.grey_dot_r2;
                }

                views.setImageViewResource(dotId, dotImageRes);
                views.setInt(dotId, "setColorFilter", textColor);
            }
        }

        // The tap on the root opens the configure flow built by createConfigureIntent.
        views.setOnClickPendingIntent(R.id.habit_root,
                createConfigureIntent(appWidgetId, context));
        // Only the licensed layout forces the root to a square of scaleBase dp.
        if (purchaseStatus) {
            views.setViewLayoutWidth(
                    R.id.habit_root,
                    scaleBase,
                    TypedValue.COMPLEX_UNIT_DIP
            );

            views.setViewLayoutHeight(
                    R.id.habit_root,
                    scaleBase,
                    TypedValue.COMPLEX_UNIT_DIP
            );
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Reapplies the licensed widgets from saved position data: with no usable position a hint
     * asking for setup replaces the grid, otherwise a background task is posted with the saved
     * bounds.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HabitWidget.class);

        // A null id array means there is nothing to refresh.
        if (ids == null) return;

        for (int widgetId : ids) {
            // Widgets are skipped entirely while the licence flag is false.
            if (PreferenceManager
                    .getDefaultSharedPreferences(context).getBoolean(prefKey, false)) {
                // 1. Get stored widget position
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();

                // Negative coordinates or a non-positive size are treated as no saved position.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    // No stored position: show the setup hint instead of the grid
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.habit_widget_r);
                    views.setViewVisibility(R.id.habit_grid_wrap, View.GONE);
                    views.setViewVisibility(R.id.habit_count_text, View.GONE);
                    views.setViewVisibility(R.id.habit_label_text, View.GONE);
                    views.setViewVisibility(R.id.habit_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.habit_hint_text, createConfigureIntent(widgetId, appContext));

                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
                } else {
                    // Each widget gets its own thread, named with its id, and the thread is passed
                    // to the task together with the saved bounds.
                    HandlerThread blurThread = new HandlerThread("HabitWidgetHintBlur-" + widgetId);
                    blurThread.start();
                    Handler handler = new Handler(blurThread.getLooper());
                    handler.post(new WidgetHintTask5(appContext, x, y, (int) width, (int) height, widgetId, blurThread, 20));

                }
            }
        }
    }

    /**
     * Builds the tap action: the configure activity opens in reconfigure mode and carries a nested
     * intent for HabitActivityNonR under single_tap_action plus a label, wrapped in a mutable
     * PendingIntent tied to this widget id.
     */
    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.newIntentWithExtra(appWidgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID
        );

        // Open the configure activity in reconfigure mode
        intent.putExtra("reconfigure", true);

        // Activity launched on a single tap
        Intent normalActivity = new Intent(context, HabitActivityNonR.class);
        normalActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        normalActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("single_tap_action", normalActivity);
        intent.putExtra("action_label", "Setting");

        // Create the PendingIntent
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    // -------------------------------------------------
    // Load selected days
    // -------------------------------------------------
    public static HashSet<String> loadHabitDays(int appWidgetId, Context context) {

        // Reads from the private file named by PREFS_NAME, not the default preferences.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Set<String> saved = prefs.getStringSet("habit_days_" + appWidgetId, null);

        // A missing key yields an empty set, so callers can iterate without null checks.
        if (saved == null) {
            return new HashSet<>();
        } else {
            // Always return a NEW HashSet
            return new HashSet<>(saved);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass still dispatches the standard widget broadcasts; afterwards the date and
        // time actions redraw every widget of this provider.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {

            // Get the widgets for this provider
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, HabitWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            renderWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * Month is 0-based as Calendar gives it and becomes 1 to 12, so encodeDate(y, 2, 5) is y*10000
     * + 305; day and month each take two digits, so numeric order matches calendar order.
     */
    public static int encodeDate(int y, int m, int d) {
        return y * 10000 + (m + 1) * 100 + d;
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        SharedPreferences.Editor editor =
                WidgetHelpers.editPrefs(
                        context,
                        appWidgetIds,
                        PREFS_NAME,
                        Context.MODE_PRIVATE
                );

        // All three per-widget keys are removed for every deleted id.
        for (int appWidgetId : appWidgetIds) {
            editor.remove("habit_title_" + appWidgetId)
                    .remove("habit_start_" + appWidgetId)
                    .remove("habit_days_" + appWidgetId);
        }
        // apply writes asynchronously and does not report failure.
        editor.apply();
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last widget of this provider is removed; the receiver is unregistered from
        // the same application context it was registered on.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                // The field is cleared only after a successful unregister; when the call throws it
                // stays non-null and the error is only logged.
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Just in case it wasn't registered
                Log.e("HabitWidget", "Time receiver was not registered");
            }
        }
    }

    /**
     * 0 serves as the "no start date" marker, so today's key is written once and later calls leave
     * it unchanged.
     */
    public static void ensureStartDate(int appWidgetId, Context context) {
        if (getStartDate(appWidgetId,context) == 0) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH); // 0–11
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            final String keyStart = "habit_start_" + appWidgetId;

            prefs.putInt(keyStart, encodeDate(year,month,day))
                    .apply();
        }
    }

    public static int getStartDate(int appWidgetId, Context context) {
        // Reads habit_start_<id> from the private file, returning 0 when it is absent.
        return WidgetHelpers.getIntForId(
                "habit_start_",
                appWidgetId,
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE),
                0
        );
    }
}
