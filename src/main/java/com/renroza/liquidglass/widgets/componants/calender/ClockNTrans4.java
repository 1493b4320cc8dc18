/*
 * Drives a square calendar widget that renders the day of month large, with the full weekday and
 * the full month name as smaller text bitmaps, over a blurred, tinted wallpaper image. The
 * framework callbacks and updateAllWidgets lead either to updateWidget or to a calendar hint view.
 * Every path pushes RemoteViews through WidgetCaptureUpdates.update. A static timeReceiver is
 * shared by all instances: onEnabled or the first onUpdate registers it on the application
 * context, and onDisabled releases it. A default-preferences boolean under the provider's name
 * chooses between the locked layout and the full one.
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
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask6;
import unnamed.WidgetUpdateReceiver5;

/**
 * A new provider object is created per broadcast, so the receiver handle lives in a static field
 * and every method works from the Context it is given.
 */
public class ClockNTrans4 extends AppWidgetProvider {
    /**
     * Null means not registered in this process. registerTimeReceiver and onDisabled both decide
     * what to do from this field alone.
     */
    public static WidgetUpdateReceiver5 timeReceiver;

    /**
     * Registering here as well covers a process that restarted after onEnabled was delivered,
     * since the static field starts out null again.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // Start the theme checker service if needed
        ServiceHelper.startServiceIfNotStarted(context, ClockNTrans4.class, ThemeCheckerService.class);

        // Ensure time receiver is registered
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        // Update all widget instances of this type
        for (int appWidgetId : appWidgetIds) {
            // Each id is rendered from its own size options, so instances of different sizes scale
            // their text independently.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Rebuilds from the new size first, then asks the configure activity to schedule its resize
     * handling for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Chooses the layout from the license flag, tints the background and text, and, when
     * newOptions is present, sizes digi_oval, wires the tap and renders the three text bitmaps.
     * The views are pushed in every case, so a null bundle still publishes the background without
     * text.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        int heightThreshold    = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        String widgetProviderName = "ClockNTrans4";

        // A missing key reads as false, so an instance with no stored flag shows the locked
        // layout.
        boolean hasFeature = sharedPreferences.getBoolean(widgetProviderName, false);

        RemoteViews views;

        // Layout and interaction based on license
        if (!hasFeature) {
            // The locked layout has no calendar content, and its root opens the LicenseGate
            // recovery intent on tap.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans4_r);
            // This calendar click is set first, but a later setOnClickPendingIntent on digi_oval
            // replaces it whenever options are present.
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.digi_oval);

            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Text tints are applied only inside this block, so without a blur bitmap the three
            // text views keep the layout's default colours.
            if (blurBitmap != null) {
                BlurConfig cfg1 = BlurConfig.load(context);
                int darkOverlay = cfg1.getDarkLightColor();
                if (darkOverlay != 0) {
                    // The overlay needs a mutable copy because Canvas cannot draw into an
                    // immutable bitmap.
                    Bitmap mutableBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint paint = WidgetHelpers.buildGlassLightTintPaint(darkOverlay);
                    // SRC_ATOP tints only existing pixels and keeps the bitmap's alpha, so
                    // transparent edges stay clear.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = mutableBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // Apply the clear/colour-tint overlay via RemoteViews colour filter
                int clearFilter1 = cfg1.getTintColor();
                // A zero tint means none is configured, so no colour filter is set on the
                // background.
                if (clearFilter1 != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", clearFilter1);
                }
                // WidgetHelper sets the filter on current_time and returns the colour it used,
                // which is then reused on the weekday and month views so all three texts match.
                int glassTextColor21 = WidgetHelper.setTintColorOnView(context, views, R.id.current_time, "setColorFilter");
                views.setInt(R.id.current_day, "setColorFilter", glassTextColor21);
                views.setInt(R.id.date_of_y, "setColorFilter", glassTextColor21);
            }
            // The hint label is hidden and the content shown because updateAllWidgets reuses this
            // layout with the opposite visibilities.
            views.setViewVisibility(R.id.calendar_hint_text, View.GONE);
            views.setViewVisibility(R.id.total_text, View.VISIBLE);
            views.setViewVisibility(R.id.day_ts, View.VISIBLE);
            views.setViewVisibility(R.id.dateof, View.VISIBLE);
        }

        // Everything below depends on the size bundle, and without it no text or configure tap is
        // added.
        if (newOptions != null) {
            // Width and height are read through WidgetSize rather than directly from the option
            // keys.
            int width = WidgetSize.width(newOptions);
            int height = WidgetSize.height(newOptions);

            // With the default limits, a 300 × 120 dp widget gives min(300, 200) = 200, and a 170
            // × 190 dp widget gives min(170, 190) = 170.
            int minSize = height < heightThreshold
                    ? Math.min(width, maxWidthForScaling)
                    : Math.min(width, height);

            // digi_oval is forced square at minSize dp, matching the square_size_dp extra passed
            // to the configure activity.
            views.setViewLayoutHeight(R.id.digi_oval, (float) minSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.digi_oval, (float) minSize, TypedValue.COMPLEX_UNIT_DIP);

            // Make widget clickable to open Calendar on tap

            Intent calendarIntent = CalendarIntentHelper.getCalendarIntent(context);
            Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            configIntent.putExtra("reconfigure", true);
            // Square mode and the current size are passed so the configure activity can fit the
            // crop to this square.
            configIntent.putExtra("square_mode", true);
            configIntent.putExtra("square_size_dp", minSize);
            configIntent.putExtra("single_tap_action", calendarIntent);
            configIntent.putExtra("action_label", "Open Calendar");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


            // Built with this instance's id through WidgetTapIntents. The same line attaches it to
            // digi_oval, and because RemoteViews applies actions in order, this intent is the one
            // that takes effect.
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);                    views.setOnClickPendingIntent(R.id.digi_oval, pendingIntent);

            // Date formatting
            boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);

            // The day number and month name go through WidgetUtils.formatNow, while the weekday is
            // formatted directly from a new Date; all use the default locale.
            SimpleDateFormat dayOnlyformat = new SimpleDateFormat("dd", Locale.getDefault());
            String dayOnlyText = WidgetUtils.formatNow(dayOnlyformat);

            SimpleDateFormat monthOnlyFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            String monthOnlyText = WidgetUtils.formatNow(monthOnlyFormat);

            SimpleDateFormat minuteFormate = new SimpleDateFormat("mm", Locale.getDefault());
            String minute = minuteFormate.format(new Date());

            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            // The full weekday name is upper-cased, for example "MONDAY" in an English locale.
            String dayText = dayFormat.format(new Date()).toUpperCase();



            // Scale font and bitmap dimensions based on widget size
            float fontSizeDay = minSize * 0.095f; // Adjust ratio for day
            // For minSize 160, the day number is 160 × 0.42 = 67.2, while the weekday and month
            // are 160 × 0.095 = 15.2, so the number is about 4.4 times larger.
            float fontSizeDayOfDate = minSize * 0.42f;
            float fontSizeDate = minSize * 0.095f; // Adjust ratio for date
            // The same draw flags are used for all three text bitmaps.
            char dayFlags = 0x0040;
            Bitmap bitmap_Day = TextBitmapCreator.createTextBitmap(context, dayText, fontSizeDay, dayFlags, 18, false);
            Bitmap bitmap_Of_Day = TextBitmapCreator.createTextBitmap(context, dayOnlyText, fontSizeDayOfDate, dayFlags, 17, false);
            Bitmap bitmap_Month = TextBitmapCreator.createTextBitmap(context, monthOnlyText.toUpperCase(), fontSizeDate, dayFlags, 18, false);

            // For minSize 160, date_of_y gets 9.6dp below it and current_day gets 8dp
            // above it.
            views.setViewLayoutMargin(R.id.date_of_y,RemoteViews.MARGIN_BOTTOM, 0.06f * minSize,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.current_day,RemoteViews.MARGIN_TOP, 0.05f * minSize,TypedValue.COMPLEX_UNIT_DIP);
            // current_time holds the day-of-month digits, current_day holds the weekday and
            // date_of_y holds the month name.
            views.setImageViewBitmap(R.id.current_time, bitmap_Of_Day);
            views.setImageViewBitmap(R.id.current_day, bitmap_Day);
            views.setImageViewBitmap(R.id.date_of_y, bitmap_Month);


        }


        // The views are pushed whichever layout was chosen and whether or not options were
        // present.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);


    }

    /**
     * Registers the receiver when the first instance of this provider is added.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Widget added - register time receiver
        registerTimeReceiver(context);
    }

    /**
     * Registers the {@link WidgetUpdateReceiver5} so that the widget gets a callback whenever
     * the system time changes, ensuring the displayed time is kept accurate.
     * The receiver is registered once per process and stored in {@link #timeReceiver}.
     */
    public static void registerTimeReceiver(Context context) {
        // Only the first call creates and registers a receiver, so calls from both onEnabled and
        // onUpdate register it once.
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver5(15);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // The exported-flag overload exists from API 33 only. The application context keeps
            // the registration alive after this provider object is discarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Standard widget actions are dispatched by the base class first, and the four time actions
     * then refresh every instance.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            // Update all widget instances when time changes
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // Ids are looked up fresh on each broadcast, so the loop covers exactly the instances
            // placed at that moment.
            int[] ids = WidgetUtils.getWidgetIds(mgr, context, ClockNTrans4.class);
            for (int id : ids) {
                Bundle options = mgr.getAppWidgetOptions(id);
                updateWidget(context, mgr, id, options);
            }
        }
    }

    /**
     * Removed ids are passed to WidgetCleanup after the base class has handled the deletion.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Widget removed - unregister time receiver
        if (timeReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That exception is swallowed, and the field is cleared only on success.
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {

            }
        }
    }

    /**
     * Pushes a calendar hint for instances without a saved crop. For the others, it starts a
     * background thread per instance and posts WidgetHintTask6 to it with the crop values and the
     * value 15.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans4.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                int heightThreshold    = sharedPreferences.getInt("widget_min_height_threshold", 145);
                int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                Bundle options = mgr.getAppWidgetOptions(appWidgetId);
                // Size is read through WidgetSize, the same way as in updateWidget, and minSize
                // follows the same threshold rule.
                int width = WidgetSize.width(options);
                int height = WidgetSize.height(options);
                int minSize = height < heightThreshold
                        ? Math.min(width, maxWidthForScaling)
                        : Math.min(width, height);
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float wPct = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float hPct = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appCtx = context.getApplicationContext();
                // A negative position or a non-positive size fraction counts as no crop saved yet.
                if (x < 0 || y < 0 || wPct <= 0 || hPct <= 0) {
                    // No crop data yet — show the calendar hint
                    RemoteViews hintView = new RemoteViews(appCtx.getPackageName(), R.layout.clock_n_trans4_r);
                    hintView.setViewVisibility(R.id.total_text, View.GONE);
                    hintView.setViewVisibility(R.id.day_ts, View.GONE);
                    hintView.setViewVisibility(R.id.dateof, View.GONE);
                    hintView.setViewVisibility(R.id.calendar_hint_text, View.VISIBLE);
                    // digi_oval stays square at minSize in hint mode too, so the tap area matches
                    // the final widget.
                    hintView.setViewLayoutWidth(R.id.digi_oval, minSize, TypedValue.COMPLEX_UNIT_DIP);
                    hintView.setViewLayoutHeight(R.id.digi_oval, minSize, TypedValue.COMPLEX_UNIT_DIP);
                    // Keep the tap wired up so user can configure
                    PendingIntent tapIntent = buildCalendarTapIntent(appWidgetId, appCtx, minSize);
                    hintView.setOnClickPendingIntent(R.id.digi_oval, tapIntent);
                    WidgetCaptureUpdates.update(mgr, appWidgetId, hintView);
                } else {
                    // Run blur on a background thread
                    HandlerThread ht = new HandlerThread("ClockHintBlur-" + appWidgetId);
                    ht.start();
                    new Handler(ht.getLooper()).post(
                            new WidgetHintTask6(appCtx, x, y, (int) wPct, (int) hPct, minSize, appWidgetId, ht, 15));
                }
            }
        }
    }

    /**
     * Builds a configure-activity intent in reconfigure and square mode that carries a calendar
     * view intent for the calendar provider's time URI. It is created with the same flags as the
     * tap in updateWidget.
     */
    public static PendingIntent buildCalendarTapIntent(int appWidgetId, Context context, int minSize) {
        Intent calendarIntent = new Intent(Intent.ACTION_VIEW);
        calendarIntent.setData(Uri.parse("content://com.android.calendar/time"));
        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("square_mode", true);
        configIntent.putExtra("square_size_dp", minSize);
        configIntent.putExtra("single_tap_action", calendarIntent);
        configIntent.putExtra("action_label", "Open Calendar");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    }
