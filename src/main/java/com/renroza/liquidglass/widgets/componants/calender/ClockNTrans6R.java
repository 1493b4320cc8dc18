/*
 * Renders a square clock widget as RemoteViews. The face shows the time, a short date and the
 * weekday, each drawn as a bitmap over a blurred wallpaper image. updateWidget picks the
 * unlicensed layout or the clock layout, and when size options are present it scales every text
 * bitmap and margin from one square side derived from the widget's min width and height. A single
 * static receiver is registered on the application context for time broadcasts, and onDisabled
 * unregisters it and nulls the field so a later call can register again. onReceive redraws every
 * instance of this provider on time-tick, time, date or timezone broadcasts. updateAllWidgets is a
 * separate path: it shows a hint layout for widgets whose saved capture region is missing, or
 * hands the region to a task on a per-widget background thread.
 */
package com.renroza.liquidglass.widgets.componants.calender;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask6;
import unnamed.WidgetUpdateReceiver5;
import unnamed.WidgetUtils;

public class ClockNTrans6R extends AppWidgetProvider {

    // Color constants
    private static final int LIGHT_COLOR = Color.parseColor("#f5ca00");
    /**
     * Static, so one registration is shared by every instance in the process; null means nothing
     * is registered, which registerTimeTickReceiver and onUpdate check and onDisabled restores.
     */
    public static WidgetUpdateReceiver5 timeTickReceiver;

    /**
     * Tap action for the hint layout. It opens the configure screen in reconfigure and square
     * mode, passes finalSize as square_size_dp, and carries the calendar VIEW intent as an extra
     * for that screen to launch.
     */
    public static PendingIntent calendarTapIntent(int appWidgetId, Context context, int finalSize) {
        // 1. Prepare the action intent that opens the calendar
        Intent calendarIntent = new Intent(Intent.ACTION_VIEW);
        calendarIntent.setData(Uri.parse("content://com.android.calendar/time"));

        // 2. Wrap that intent so the configure activity can launch it
        Intent configureIntent = new Intent(context, WidgetConfigureActivity.class);
        configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("square_mode", true);
        configureIntent.putExtra("square_size_dp", finalSize);
        configureIntent.putExtra("single_tap_action", calendarIntent);   // what to launch
        configureIntent.putExtra("action_label", "Open Calendar");        // extra info
        // NEW_TASK is needed because the launch comes from a widget host rather than an activity;
        // CLEAR_TOP removes activities above an existing configure screen in that task instead of
        // stacking another.
        configureIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 3. Return the PendingIntent used by your RemoteViews
        return WidgetTapIntents.getActivity(
                context, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * ACTION_TIME_TICK cannot be received by a manifest receiver, so it must be registered at
     * runtime. Registering on the application context lets the registration outlive the caller's
     * context, and the null check makes repeated calls no-ops.
     */
    public static void registerTimeTickReceiver(Context context) {
        if (timeTickReceiver == null) {
            timeTickReceiver = new WidgetUpdateReceiver5(18);
            IntentFilter timeFilter = WidgetUtils.createTimeFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // From API 33 the exported flag is given explicitly; RECEIVER_NOT_EXPORTED still
            // receives these system broadcasts but refuses broadcasts sent by other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeTickReceiver, timeFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeTickReceiver, timeFilter);
            }
        }
    }

    /**
     * Per widget, the square side follows one rule. If the min height is below the threshold
     * (default 145), the side is min(width, maxWidthForScaling, default 200); otherwise it is
     * min(width, height). For example, 180×110 gives 110<145, so the side is min(180,200)=180;
     * 300×250 gives min(300,250)=250.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(widgetManager, context, ClockNTrans6R.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
                int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // Both values are in dp, and a missing key reads as 0, which makes the side 0.
                int mWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int mHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                // Determine the size for the widget based on dimensions minAppWidgetWidth minAppWidgetHeight
                int size = (mHeight < minHeightThreshold) ? Math.min(mWidth, maxWidthForScaling) : Math.min(mWidth, mHeight);

                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context ctx = context.getApplicationContext();

                // A negative saved coordinate or a non-positive saved size counts as no usable
                // region, so the hint layout is shown instead of starting background work.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    RemoteViews mediaHintViews = new RemoteViews(ctx.getPackageName(),
                            R.layout.clock_n_trans6);
                    // Time and date images are hidden so that only the hint text shows in the
                    // clock layout.
                    mediaHintViews.setViewVisibility(R.id.current_time, View.GONE);
                    // Hide date elements
                    mediaHintViews.setViewVisibility(R.id.date_bg, View.GONE);
                    mediaHintViews.setViewVisibility(R.id.date, View.GONE);
                    // Show hint
                    mediaHintViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

                    float widgetWidth = size;
                    float widgetHeight = size;
                    mediaHintViews.setViewLayoutWidth(R.id.date_bg, widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
                    mediaHintViews.setViewLayoutHeight(R.id.date_bg, widgetHeight, TypedValue.COMPLEX_UNIT_DIP);

                    // Add the intent for opening Calendar
                    mediaHintViews.setOnClickPendingIntent(R.id.digi_oval, calendarTapIntent(appWidgetId, ctx, size));

                    // Pushed at once on the calling thread; only the branch below defers work.
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, mediaHintViews);
                } else {
                    // Create background thread
                    String threadName = StringFormatter.concat("CalenderHintBlur-", appWidgetId);
                    // Each widget gets its own named HandlerThread. It is not quit here; the
                    // thread is handed to the posted task together with the region, the side and
                    // the id.
                    HandlerThread handlerThread = new HandlerThread(threadName);
                    handlerThread.start();

                    Handler backgroundHandler = new Handler(handlerThread.getLooper());
                    backgroundHandler.post(new WidgetHintTask6(ctx, x, y, (int) width, (int) height, size, appWidgetId, handlerThread, 18));
                }
            }
        }
    }

    /**
     * Activation is read from a boolean keyed by this class's name, default false. Until it is
     * set, the unlicensed layout is shown with a recovery tap action, and the size-dependent steps
     * below still run on those views.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActivated = prefs.getBoolean("ClockNTrans6R", false);

        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isActivated) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent pIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans6);
            // Obtain the pending intent via the helper
            CalendarIntentHelper.setupCalendarIntent(context,views, R.id.digi_oval);

            // This is the blurred wallpaper for this id; when it is null, no background image or
            // tint is applied and the layout's own background stays.
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                // Apply per-widget color overlay if set
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != Color.TRANSPARENT) {
                    // Copied as mutable first because Canvas cannot draw into an immutable bitmap,
                    // and the loaded bitmap is left unmodified.
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the overlay only where the wallpaper already has alpha, so
                    // transparent corners stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }

                views.setImageViewBitmap(R.id.background_image, bitmap);

                int tintColor = blurConfig.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    // RemoteViews calls ImageView.setColorFilter(int) by name, which tints the
                    // whole background image with this color.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.current_time, View.VISIBLE);
            views.setViewVisibility(R.id.date_bg, View.VISIBLE);
            // The helper makes the date view visible and returns one tint color, which is then
            // applied to all three text images so they match.
            int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.date, View.VISIBLE );
            views.setInt(R.id.current_time, "setColorFilter", textColor);
            views.setInt(R.id.date, "setColorFilter", textColor);
            views.setInt(R.id.day, "setColorFilter", textColor);
        }

        if (newOptions != null) {
            int mWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int mHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Same side rule as updateAllWidgets, read from the options passed in rather than
            // fetched again.
            int finalSize = (mHeight < minHeightThreshold)
                    ? Math.min(mWidth, maxWidthForScaling)
                    : Math.min(mWidth, mHeight);

            int widgetWidth = finalSize;

            // Unlike calendarTapIntent, this configure intent carries no square_mode or size
            // extras.
            Intent realAction = CalendarIntentHelper.getCalendarIntent(context);

// 1) Create a widget intent with custom extras
            Intent configureIntent = WidgetUtils.createAppWidgetIntent( appWidgetId,
                    context,
                    WidgetConfigureActivity.class,
                    AppWidgetManager.EXTRA_APPWIDGET_ID
            );

// 2) Mark that you want the configure screen to appear when tapped
            configureIntent.putExtra("reconfigure", true);

// 3) Pass the real action (calendar) so the activity can launch it
            configureIntent.putExtra("single_tap_action", realAction);
            configureIntent.putExtra("action_label", "Open Calendar");
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    configureIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            // This replaces the click set earlier by CalendarIntentHelper on the same view, so
            // when options are present a tap goes through the configure screen.
            views.setOnClickPendingIntent(R.id.digi_oval, configPendingIntent);

            // Get clock format preference (24-hour or 12-hour).
            boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);

            // Neither pattern has a separator or an AM/PM marker. For example, 14:05 renders as
            // "1405" in 24-hour mode and "0205" in 12-hour mode.
            String timeFormatPattern = is24HourFormat ? "HHmm" : "hhmm";
            String timeText = WidgetUtils.formatDate(new SimpleDateFormat(timeFormatPattern, Locale.getDefault()));
            String formattedDate = WidgetUtils.formatDate(new SimpleDateFormat("MMM dd", Locale.getDefault()));
            String dayOfWeek = WidgetUtils.formatDate(new SimpleDateFormat("EEEE", Locale.getDefault()));
            // Create a Bitmap for the digital time text with a specified text size
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, timeText, 0.45f * widgetWidth, 68, 36, false);
            // Create a Bitmap for the formatted date text with a specified text size
            Bitmap dateTextBitmap = TextBitmapCreator.createTextBitmap(context, formattedDate, 0.08f * widgetWidth, 64, 17, false);
            Bitmap dayTextBitmap = TextBitmapCreator.createTextBitmap(context, dayOfWeek, 0.22f * widgetWidth, 76, 17, false);
            // Margins are also fractions of the side in dp. At 180 they are date start 9 and
            // bottom 6.84, and weekday start 10.26 and bottom 14.4.
            views.setViewLayoutMargin(R.id.date ,RemoteViews.MARGIN_START,  0.05f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP );
            views.setViewLayoutMargin(R.id.date ,RemoteViews.MARGIN_BOTTOM,  0.038f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP );
            views.setViewLayoutMargin(R.id.day ,RemoteViews.MARGIN_START,  0.057f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP );
            views.setViewLayoutMargin(R.id.day ,RemoteViews.MARGIN_BOTTOM,  0.08F * widgetWidth, TypedValue.COMPLEX_UNIT_DIP );
            views.setImageViewBitmap(R.id.current_time, timeBitmap);
            views.setImageViewBitmap(R.id.date, dateTextBitmap);
            views.setImageViewBitmap(R.id.day, dayTextBitmap);
        }

        // Runs in every case; without options only the layout, colors and helper click are pushed,
        // and no text bitmaps are drawn.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Starts the theme service, makes sure the time receiver exists, then redraws each requested
     * id with its current options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ClockNTrans6R.class, ThemeCheckerService.class);
        if (timeTickReceiver == null) {
            registerTimeTickReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at the new size before scheduling the resize work for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Called when the first instance is added; the null check inside keeps this from
        // registering twice.
        registerTimeTickReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Called after the last instance is removed. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, and that case is caught
        // here.
        super.onDisabled(context);
        if (timeTickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup is delegated after the base handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches standard widget actions such as update and delete to the callbacks
        // above; the time actions below are then handled by redrawing every instance of this
        // provider.
        super.onReceive(context, intent);

        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager,context, ClockNTrans6R.class);
            for (int widgetId : widgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                updateWidget(context, appWidgetManager, widgetId, options);
            }
        }
    }
}
