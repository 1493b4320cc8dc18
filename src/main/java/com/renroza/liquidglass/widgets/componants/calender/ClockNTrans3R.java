/*
 * Drives a home-screen widget that shows the short weekday and the day-and-month as text bitmaps
 * over a blurred, tinted wallpaper image. The framework callbacks onUpdate,
 * onAppWidgetOptionsChanged and onReceive, plus the entry point updateAllWidgets, lead either to
 * updateWidget or to a hint view. Each path ends by pushing RemoteViews through
 * WidgetCaptureUpdates.update. The static timeReceiver is shared by every instance: onEnabled or
 * the first onUpdate registers it on the application context, and onDisabled releases it. A
 * default-preferences boolean keyed by the provider name chooses between the locked layout and the
 * full one.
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
import java.util.Date;
import java.util.Locale;

import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask6;
import unnamed.WidgetUpdateReceiver5;

/**
 * Android creates a fresh provider instance for each broadcast, so anything that must survive
 * between callbacks is kept in static members rather than instance fields.
 */
public class ClockNTrans3R extends AppWidgetProvider {
    /**
     * Process-wide receiver for the four time broadcasts. Null means not registered, and both
     * registerTimeReceiver and onDisabled rely on that null check alone.
     */
    public static WidgetUpdateReceiver5 timeReceiver;

    /**
     * Runs on each periodic or requested update for the listed ids. The receiver is also
     * registered here because onEnabled is delivered only when the first instance is added, not
     * again after the process restarts and the static field is reset.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme checker service if needed
        ServiceHelper.startServiceIfNotStarted(context, ClockNTrans3R.class, ThemeCheckerService.class);

        // Ensure time receiver is registered
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        // Update all widget instances
        for (int appWidgetId : appWidgetIds) {
            // Each instance is laid out from its own stored size options, so two widgets of
            // different sizes get different text scales.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * The layout is rebuilt at once from the new size, and then a resize task is scheduled through
     * the configure activity.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the complete RemoteViews for one instance and pushes it. The license flag picks the
     * layout first. Size-dependent margins, text bitmaps and the configure tap are added only when
     * newOptions is non-null, so a null bundle still publishes the background and tints but no
     * text.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Both sizing limits come from default preferences, falling back to 145 and 200 dp when
        // unset, and they feed the minSize rule further down.
        int heightThreshold   = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling= sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        String widgetProviderName = "ClockNTrans3R";


        // A missing key reads as false, so an instance with no stored flag gets the locked layout.
        boolean hasFeature = sharedPreferences.getBoolean(widgetProviderName, false);

        // Layout and interaction based on license
        if (!hasFeature) {
            // The locked layout carries no clock content, and tapping its root view fires the
            // recovery intent from LicenseGate.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans3_r);
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.date_f);

            // Main image with configurable dark theme support
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // When no blurred wallpaper bitmap is available, both tint steps are skipped and
            // background_image keeps what the layout defines.
            if (blurBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkOverlay = cfg.getDarkLightColor();
                // A zero colour means no dark or light overlay is configured, so the loaded bitmap
                // is used as it is.
                if (darkOverlay != 0) {
                    // The overlay is drawn on a mutable copy because a Canvas cannot draw into an
                    // immutable bitmap; the loaded bitmap itself is not drawn on.
                    Bitmap mutableBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint paint = WidgetHelpers.buildGlassLightTintPaint(darkOverlay);
                    // SRC_ATOP paints the tint only over pixels already present in the bitmap and
                    // keeps their alpha, so transparent areas stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = mutableBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // Apply the clear/colour-tint overlay via RemoteViews colour filter
                int clearFilter = cfg.getTintColor();
                // The ImageView applies this colour filter at display time, on top of the overlay
                // already baked into the bitmap.
                if (clearFilter != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", clearFilter);
                }
            }
            // The hint label is hidden and the three content views are shown because
            // updateAllWidgets reuses this layout in hint mode with these visibilities inverted.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.current_time, View.VISIBLE);
            views.setViewVisibility(R.id.date_bg, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            // Apply icon tint
            BlurConfig bc2       = BlurConfig.load(context);
            int        iconTint  = bc2.getIconTintColor();
            views.setInt(R.id.current_time, "setColorFilter", iconTint);
            views.setInt(R.id.date_bg,      "setColorFilter", iconTint);
            // date digit: darken the icon tint when Icon Alpha is high (> 60)
            int iconAlpha     = bc2.iconTintAlpha;
            int dateDigitTint = iconTint;
            // Each RGB channel is scaled to 40% and alpha is kept. For example, 0xFFC8C8C8 gives
            // round(200 × 0.4) = 80 per channel, so the result is 0xFF505050. A zero tint, or an
            // alpha setting of 60 or less, leaves the colour unchanged.
            if (iconTint != 0 && iconAlpha > 60) {
                int aa = Color.alpha(iconTint);
                int rr = Math.round(Color.red(iconTint)   * 0.4f);
                int gg = Math.round(Color.green(iconTint) * 0.4f);
                int bb = Math.round(Color.blue(iconTint)  * 0.4f);
                // Rebuilds an ARGB int with alpha in the top byte and red, green and blue in the
                // next three. Each channel stays within 0 to 255 because it was only scaled down.
                dateDigitTint = (aa << 24) | (rr << 16) | (gg << 8) | bb;
            }
            views.setInt(R.id.date, "setColorFilter", dateDigitTint);
        }

        // All size-dependent work needs the options bundle. Without it, the pushed views keep the
        // layout's default sizes and get neither text bitmaps nor the configure tap.
        if (newOptions != null) {
            int    width   = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int    height  = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets are sized by their width capped at maxWidthForScaling, and others by
            // their smaller side. With the defaults, a 250 × 110 dp widget gives min(250, 200) =
            // 200, and a 180 × 220 dp widget gives 180.
            int    minSize = height < heightThreshold
                    ? Math.min(width, maxWidthForScaling)
                    : Math.min(width, height);

            // Make widget clickable to open Calendar on tap

            Intent calendarIntent = CalendarIntentHelper.getCalendarIntent(context);
            // The tap opens the configure activity in reconfigure mode for this instance. The
            // calendar intent and its label travel as extras for the activity to use as the
            // single-tap action.
            Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", calendarIntent);
            configIntent.putExtra("action_label", "Open Calendar");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The pending intent is built through WidgetTapIntents with this instance's id, and
            // the same line then attaches it to digi_oval.
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);                    views.setOnClickPendingIntent(R.id.digi_oval, pendingIntent);

            // Date formatting
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            // The weekday is formatted in the default locale and then upper-cased, so it follows
            // the device language.
            String dayText = dayFormat.format(new Date()).toUpperCase();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
            String dateText = WidgetUtils.formatNow(dateFormat);

            // Scale font and bitmap dimensions based on widget size
            float fontSizeDay = minSize * 0.5f; // Adjust ratio for day
            float fontSizeDate = minSize * 0.07f; // Adjust ratio for date
            // The draw flags are passed unchanged to TextBitmapCreator; the weekday's set has one
            // more bit than the date's.
            char dayDrawFlag = 0x0040 | 0x0002;
            char dateDrawFlag = 0x0040;
            // Both bitmaps are rendered at fonts scaled from minSize, so their pixel size grows
            // and shrinks with the widget.
            Bitmap bitmap_date = TextBitmapCreator.createTextBitmap(context, dateText.toUpperCase(), fontSizeDate, dateDrawFlag, 16, false);
            Bitmap bitmap_Day = TextBitmapCreator.createTextBitmap(context, dayText, fontSizeDay, dayDrawFlag, 36, false);

            // For minSize 160: current_time bottom is -51.2dp, main top is -28.8dp,
            // date top is 59.2dp, and date_bg is 160x160dp. The fonts are 80 for the weekday and
            // 11.2 for the date.
            views.setViewLayoutMargin(R.id.current_time,RemoteViews.MARGIN_BOTTOM, -0.32f * minSize,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.main,RemoteViews.MARGIN_TOP, -0.18f * minSize,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date,RemoteViews.MARGIN_TOP, 0.37f * minSize,TypedValue.COMPLEX_UNIT_DIP);
            // date_bg is forced square at minSize dp on both axes, which keeps it in proportion
            // with the margins set above, since those also scale with minSize.
            views.setViewLayoutHeight(R.id.date_bg,(float) minSize,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.date_bg,minSize,TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.current_time, bitmap_Day);
            views.setImageViewBitmap(R.id.date, bitmap_date);

        }

        // Push update for this widget instance
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Registers the receiver when the first instance of this provider is placed.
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
        // The null check makes repeat calls from onUpdate and onEnabled harmless, because only the
        // first call creates and registers a receiver.
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver5(14);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // The overload taking RECEIVER_NOT_EXPORTED exists only from API 33, so older versions
            // use the two-argument call. The application context keeps the registration alive
            // beyond this short-lived provider instance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * The base class first dispatches the standard widget actions to onUpdate, onDeleted and the
     * other callbacks, and the time actions are then handled here.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Any of the four actions refreshes every placed instance of this provider.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            // Update all widget instances when time changes
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // Ids are read fresh from the widget manager on each broadcast, so added or removed
            // instances are picked up on the next tick.
            int[] ids = WidgetUtils.getWidgetIds(mgr, context, ClockNTrans3R.class);
            for (int id : ids) {
                Bundle options = mgr.getAppWidgetOptions(id);
                updateWidget(context, mgr, id, options);
            }
        }
    }

    /**
     * Per-instance cleanup of the removed ids is handed to WidgetCleanup after the base call.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Called when the last instance of this provider is removed.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Widget removed - unregister time receiver
        if (timeReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That exception is swallowed here, and timeReceiver is cleared only after
            // a successful unregister.
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {

            }
        }
    }

    /**
     * Refreshes every instance in one of two ways, depending on crop data saved by the configure
     * activity. Without that data, a hint view is pushed at once; with it, rendering is posted to
     * a new background thread for each instance.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans3R.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Default preferences and the size limits are reread for each id, using the same
                // 145 and 200 dp defaults as updateWidget.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                int heightThreshold   = sharedPreferences.getInt("widget_min_height_threshold", 145);
                int maxWidthForScaling= sharedPreferences.getInt("widget_max_width_for_scaling", 200);
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                Bundle options = mgr.getAppWidgetOptions(appWidgetId);
                int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int minSize = height < heightThreshold
                        ? Math.min(width, maxWidthForScaling)
                        : Math.min(width, height);

                // These are the saved crop position and size fractions for this instance. Below,
                // any negative position or non-positive size counts as no crop saved.
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float wPct = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float hPct = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appCtx = context.getApplicationContext();
                // All four values must pass for the blur branch. For example, x = -1 with valid
                // sizes still shows the hint.
                if (x < 0 || y < 0 || wPct <= 0 || hPct <= 0) {
                    // No crop data yet — show mobile-data-hint
                    RemoteViews hintView = new RemoteViews(appCtx.getPackageName(), R.layout.clock_n_trans3_r);
                    showMobileDataHint(hintView);
                    hintView.setViewLayoutWidth(R.id.date_bg, minSize, TypedValue.COMPLEX_UNIT_DIP);
                    hintView.setViewLayoutHeight(R.id.date_bg, minSize, TypedValue.COMPLEX_UNIT_DIP);
                    // Keep the tap wired up so user can configure
                    PendingIntent tapIntent = buildCalendarTapIntent(appWidgetId, appCtx, minSize);
                    hintView.setOnClickPendingIntent(R.id.date_f, tapIntent);
                    WidgetCaptureUpdates.update(mgr, appWidgetId, hintView);
                } else {
                    // Run blur on a background thread
                    HandlerThread ht = new HandlerThread("ClockHintBlur-" + appWidgetId);
                    ht.start();
                    new Handler(ht.getLooper()).post(
                            new WidgetHintTask6(appCtx, x, y, (int) wPct, (int) hPct, minSize, appWidgetId, ht, 14));
                }
            }
        }
    }

    /** Shows the mobile-data hint label and hides all background layers. */
    public static void showMobileDataHint(RemoteViews views) {
        // Hides the weekday, its background, the date and background_image_improve, then shows
        // only the hint text.
        views.setViewVisibility(R.id.current_time,         View.GONE);
        views.setViewVisibility(R.id.date_bg,              View.GONE);
        views.setViewVisibility(R.id.date, View.GONE);
        views.setViewVisibility(R.id.background_image_improve,  View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text,                   View.VISIBLE);
    }

    /**
     * Unlike the intent built in updateWidget, this one adds square_mode and square_size_dp. It
     * also builds the calendar intent directly from the calendar provider's time URI instead of
     * calling CalendarIntentHelper.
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
        // Uses the same flags as updateWidget. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing matching pending intent, and FLAG_IMMUTABLE stops the receiving side from
        // altering them.
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
