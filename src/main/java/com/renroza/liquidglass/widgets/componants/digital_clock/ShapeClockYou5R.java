/*
 * Drives a home-screen clock widget whose hour and minute are drawn as two text bitmaps inside an
 * oval view. The oval's height can be fixed per widget by a responsive height setting, and that
 * height also limits the digit size. Time broadcasts in onReceive, host updates and size changes
 * all go through the static updateWidget, which builds a new RemoteViews for one id and pushes it
 * through WidgetCaptureUpdates. The static tickReceiver is shared across the process: it is
 * registered once on the application context and released in onDisabled. updateAllWidgets
 * separately shows a hint layout or starts per-widget background work from saved capture bounds.
 */
package com.renroza.liquidglass.widgets.componants.digital_clock;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;

public class ShapeClockYou5R extends AppWidgetProvider {
    /**
     * A null value means the time receiver for this class is not registered. registerTickReceiver
     * checks it before registering, and onDisabled clears it after unregistering. Being static, it
     * is shared by every provider instance in the process.
     */
    public static BatteryDateReceiver tickReceiver;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so AppWidgetProvider still routes its own widget actions to the
        // overridden callbacks before the time actions are checked.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        // Any of the four time actions triggers a redraw of every placed instance with its current
        // options. This keeps the digits current across minute ticks, clock and zone changes, and
        // date rollovers.
        if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou5R.class);
            for (int id : ids) {
                updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
            }
        }
    }

    /**
     * Creates a new RemoteViews on every call; nothing from an earlier update is carried over. A
     * null newOptions skips sizing, the time digits and the tap target, leaving only the
     * license-dependent views.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both values are in dp and have defaults when unset. They choose how the widget's width
        // and height combine into the square size below.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        // The unlock flag is stored under the string "ShapeClockYou5R". When it is missing or
        // false, the locked layout is shown and tapping it leads to the license recovery intent.
        boolean isPremium = prefs.getBoolean("ShapeClockYou5R", false);
        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you5_r);
            // The blurred background is fetched per widget id. A null result leaves the background
            // as the layout defines it, with no overlay or tint.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);

                int lightDark = config.getDarkLightColor();
                Bitmap finalBitmap = blurredBitmap;
                // For a nonzero light/dark color, a mutable copy is made because Canvas cannot
                // draw into an immutable bitmap. SRC_ATOP keeps the blur's alpha, so the color
                // covers only pixels that already exist.
                if (lightDark != 0) {
                    finalBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(finalBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(lightDark);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, finalBitmap);

                // Apply tint color from BlurConfig
                int tintColor = config.getTintColor();
                // A tint of 0 means no color filter is set on the background.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            boolean enableImproveVisibility = prefs.getBoolean("improve_visibility", false);
            if (enableImproveVisibility) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
            // Visibility is set explicitly to show the digits and hide the hint text.
            // updateAllWidgets uses the reverse combination for its hint layout.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.imageHour, View.VISIBLE);
            // The helper makes the minute view visible and returns a tint, which is applied to
            // both digit images so they share one color.
            int tintcolor=WidgetHelper.setVisibilityAndGetTintColor(context,views,R.id.imageMinute_t,View.VISIBLE);
            views.setInt(R.id.imageHour, "setColorFilter", tintcolor);
            views.setInt(R.id.imageMinute_t, "setColorFilter", tintcolor);
        }
        if (newOptions != null) {
            // Bundle.getInt returns 0 for a missing key. A bundle without size entries therefore
            // gives height 0, which is below the threshold, and a size of min(0, 200) = 0.
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int currentSize;
            // With the defaults, a 180×110 dp widget gives min(180, 200) = 180 because 110 is
            // under 145. A 180×250 widget gives min(180, 250) = 180, and a 300×100 widget is
            // capped at 200.
            if (minHeight < minHeightThreshold) {
                currentSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                currentSize = Math.min(minWidth, minHeight);
            }
            
            // Calculate digital clock dimensions based on widget size
            int clockHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, ShapeClockYou5R.class.getName());
            // The responsive height is looked up by widget id and provider class name, and only a
            // positive value fixes the oval height in dp. MATCH_PARENT is passed with
            // COMPLEX_UNIT_PX because RemoteViews accepts the MATCH_PARENT and WRAP_CONTENT
            // constants only in pixel units. Only the height is set; the oval's width comes from
            // the layout.
            if (clockHeightDp > 0) {
                views.setViewLayoutHeight(R.id.digi_oval, clockHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // Revert to MATCH_PARENT
                views.setViewLayoutHeight(R.id.digi_oval, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }
            // Use the smaller of the configured height and the widget size
            int effectiveSize = currentSize;
            // For example, a currentSize of 180 with a responsive height of 120 gives 120. A
            // height of 250, or 0 when unset, leaves 180.
            if (clockHeightDp > 0 && clockHeightDp < currentSize) {
                effectiveSize = clockHeightDp;
            }
            
            // Tap opens the configuration activity with the clock intent as its single-tap action
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", clockIntent);
            configIntent.putExtra("action_label", "Open Clock");
            // NEW_TASK is required to start an activity from the widget's non-activity context.
            // CLEAR_TOP brings an existing configure activity forward by removing the activities
            // above it.
            configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Immutability is stated explicitly as newer Android versions require.
            // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent carry these latest
            // extras.
            int flags = PendingIntent.FLAG_IMMUTABLE;
            flags |= PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent tapIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, flags);
            views.setOnClickPendingIntent(R.id.digi_oval, tapIntent);


            // The preference selects "HH" (00–23) over "hh" (01–12). Minutes use "mm" separately
            // so hour and minute become separate bitmaps.
            String formatString = prefs.getBoolean("enable_24_hour_clock", false)
                    ? "HH"
                    : "hh";
            // Get current time
            String timeString = WidgetUtils.formatTime(new SimpleDateFormat(formatString, Locale.getDefault()));
            String minuteString = WidgetUtils.formatTime(new SimpleDateFormat("mm", Locale.getDefault()));
            int size = effectiveSize;

            int minAxisDp = size;

            // The font size follows the effective size: at 120 dp, 0.336 × 120 = 40.32. The fixed
            // 74, hourL/minuteL and cr values pass to the helper unchanged.
            float hourFontSize = 0.336f * minAxisDp;
            float minuteFontSize = 0.336f * minAxisDp;
            int hourSize = 74;
            int minuteSize = 74;
            int hourL = 17;
            int minuteL = 35;
            float cr = 0.055F;

            // Both bitmaps share the font size, flag and cr. Only the text and the hourL or
            // minuteL argument differ.
            Bitmap hourBitmap = TextBitmapWithOutPadding.createTextBitmap(
                    context,
                    timeString,
                    hourFontSize,
                    hourSize,
                    hourL,
                    false,
                    cr
            );
            Bitmap minuteBitmap = TextBitmapWithOutPadding.createTextBitmap(
                    context,
                    minuteString,
                    minuteFontSize,
                    minuteSize,
                    minuteL,
                    false,
                    cr
            );

            // The margins are fractions of the effective size, truncated to whole dp. At 120 dp,
            // the hour gets bottom (int) 50.4 = 50 and start (int) 3.6 = 3, and the minute gets
            // top (int) 44.4 = 44 with the same start.
            int hourBottom = (int) (0.42f * minAxisDp);
            int start = (int) (0.03f * minAxisDp);
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, hourBottom, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_START, start, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP, (int) (0.37f * minAxisDp), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_START, start, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.imageHour, hourBitmap);
            views.setImageViewBitmap(R.id.imageMinute_t, minuteBitmap);
        }
        // Reached on every path, including the locked layout and null options, so the host always
        // receives the views built here.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Ensures the theme checker service is running for this provider before the widgets are
        // redrawn.
        ServiceHelper.startServiceIfNotStarted(context, ShapeClockYou5R.class, ThemeCheckerService.class);

        // Register BroadcastReceiver (once)
        if (tickReceiver == null) {
            registerTickReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            // Every id is redrawn with the options the manager holds for it at this moment.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Called when the first instance is placed. Because registerTickReceiver returns early
        // while the field is set, this call and the one in onUpdate together register the receiver
        // at most once.
        registerTickReceiver(context);
    }

    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            // The receiver is registered at runtime on the application context, which is needed
            // because TIME_TICK is only delivered to receivers registered in code.
            tickReceiver = new BatteryDateReceiver(23);
            IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED ,Intent.ACTION_DATE_CHANGED,Intent.ACTION_TIMEZONE_CHANGED);
            // On API 33 and above, the receiver is registered as not exported through the flag
            // overload; older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(tickReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, filter);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The redraw uses the options handed in, and scheduleResize is then called for the same
        // id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }

    /**
     * Each instance either gets a hint layout at once, when its saved capture bounds are unusable,
     * or a dedicated HandlerThread running WidgetHintTask4. The size passed to the task is
     * currentSize only; the responsive height used by updateWidget is not consulted here. A null
     * id array ends the method early.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou5R.class);
        if (widgetIds == null) return;

        for (int appWidgetId : widgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
            AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
            Bundle options = appWidgetManager1.getAppWidgetOptions(appWidgetId);

            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int currentSize;
            if (minHeight < minHeightThreshold) {
                currentSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                currentSize = Math.min(minWidth, minHeight);
            }
            int x = WidgetConfigureActivity.getSavedX(appWidgetId,context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId,context);
            float blurWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId,context);
            float blurHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId,context);
            Context applicationContext = context.getApplicationContext();
            // A negative origin, or a width or height of zero or less, means no usable capture
            // area. The digits are hidden, the hint text is shown, the oval's tap target comes
            // from createTapIntent, and continue skips the background work.
            if (x < 0 || y < 0 || blurWidth <= 0 || blurHeight <= 0) {
                RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.shape_clock_you5_r);
                views.setViewVisibility(R.id.imageHour, View.GONE);
                views.setViewVisibility(R.id.imageMinute_t, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.digi_oval, createTapIntent(appWidgetId, applicationContext));
                WidgetCaptureUpdates.update(appWidgetManager1, appWidgetId, views);
                continue;
            }

            // Each widget gets its own thread, named with the prefix and the id. The thread is
            // started before getLooper is called, because getLooper waits for a started thread.
            // The bounds are truncated to int, and the thread is passed into the task together
            // with them.
            HandlerThread handlerThread = new HandlerThread(StringFormatter.formatWithIndex("ShapeClock5HintBlur-", appWidgetId));
            handlerThread.start();
            new Handler(handlerThread.getLooper()).post(new WidgetHintTask4(applicationContext, x, y, (int)blurWidth, (int)blurHeight, appWidgetId, currentSize, handlerThread, 0));
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is delegated to WidgetCleanup after the base
        // call.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister BroadcastReceiver when no widgets remain
        if (tickReceiver != null) {
            try {
                // The field is set to null only after unregisterReceiver returns, which lets a
                // later onEnabled or onUpdate register a fresh receiver.
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException ignored) {
                // Receiver was already unregistered
            }
        }
    }

    /**
     * Returns the tap target used by the hint branch of updateAllWidgets. It opens the configure
     * activity in reconfigure mode with the clock intent and label as extras, with immutable,
     * update-current flags, matching what updateWidget attaches to the oval.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", clockIntent);
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_IMMUTABLE;
        flags |= PendingIntent.FLAG_UPDATE_CURRENT;
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, flags);
    }

}
