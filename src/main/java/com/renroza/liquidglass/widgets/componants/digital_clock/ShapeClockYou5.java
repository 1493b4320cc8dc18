/*
 * Drives a home-screen clock widget that shows the hour and the minute as two separately rendered
 * text bitmaps inside a square oval view, sized from the widget's reported dimensions. Time
 * broadcasts arriving in onReceive, host-driven onUpdate calls and size changes all go through the
 * static updateWidget. That method builds a fresh RemoteViews for one id and hands it to
 * WidgetCaptureUpdates. The static tickReceiver is shared by the whole process: it is registered
 * once on the application context from onEnabled or onUpdate and released in onDisabled.
 * updateAllWidgets is a separate path that, per widget, either shows a hint layout or hands work
 * to a background thread, depending on saved capture bounds.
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
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask8;

public class ShapeClockYou5 extends AppWidgetProvider {
    /**
     * A null value means this class has not registered its time receiver yet. registerTickReceiver
     * and onDisabled both test it to decide whether to act. Because the field is static, it
     * outlives any single provider instance.
     */
    public static BatteryDateReceiver tickReceiver;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling super first lets AppWidgetProvider dispatch its own widget actions to the
        // callbacks below, and the time actions are handled here on top of that.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        // Each of the four time actions redraws every placed instance with its current options.
        // This keeps the digits in step with minute ticks, manual clock changes, date rollovers
        // and zone changes.
        if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou5.class);
            for (int id : ids) {
                updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
            }
        }
    }

    /**
     * Builds a new RemoteViews from scratch on every call, so every property the widget depends on
     * must be set here each time. When newOptions is null, only the license-dependent views are
     * applied, and no time, size or tap target is set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both values are in dp and have defaults when unset. Below, they decide how the square
        // clock size is taken from the widget's width and height.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        // The unlock flag is keyed by the string "ShapeClockYou5". When it is absent or false, the
        // locked layout is used and tapping it goes to the license recovery intent.
        boolean isPremium = prefs.getBoolean("ShapeClockYou5", false);
        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you5_r);
            // The blurred wallpaper slice is loaded per widget id. When it is null, the background
            // image view keeps what the layout declares and no overlay or tint is applied.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);

                int lightDark = config.getDarkLightColor();
                Bitmap finalBitmap = blurredBitmap;
                // A nonzero light/dark color is painted onto a mutable copy, because a Canvas can
                // only draw into a mutable bitmap. SRC_ATOP keeps the bitmap's own alpha, so the
                // color only covers pixels the blur already has and transparent areas stay
                // transparent.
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
                // A tint of 0 means no color filter is set. Any other value becomes the ImageView
                // color filter on top of the possibly overlaid bitmap.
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
            // Visibility is set explicitly, so the digits show and the hint text stays hidden
            // whatever the layout defaults are. updateAllWidgets pushes the opposite combination
            // for its hint state.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.imageHour, View.VISIBLE);
            // The helper makes the minute view visible and returns a tint. That one color is then
            // applied to both digit images so the hour and minute always match.
            int tintcolor=WidgetHelper.setVisibilityAndGetTintColor(context,views,R.id.imageMinute_t,View.VISIBLE);
            views.setInt(R.id.imageHour, "setColorFilter", tintcolor);
            views.setInt(R.id.imageMinute_t, "setColorFilter", tintcolor);
        }
        if (newOptions != null) {
            int minWidth = WidgetSize.width(newOptions);
            int minHeight = WidgetSize.height(newOptions);
            int currentSize;
            // With the defaults, a 180×110 dp widget is shorter than 145, so its size is min(180,
            // 200) = 180. A 180×250 widget gives min(180, 250) = 180, and a 300×100 widget is
            // capped at min(300, 200) = 200.
            if (minHeight < minHeightThreshold) {
                currentSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                currentSize = Math.min(minWidth, minHeight);
            }
            // Tap opens the configuration activity with the clock intent as its single-tap action
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", clockIntent);
            configIntent.putExtra("action_label", "Open Clock");
            // NEW_TASK is needed to start an activity from the non-activity context a widget
            // provides. CLEAR_TOP brings an existing configure activity forward by clearing the
            // activities above it.
            configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE gives the explicit mutability newer Android versions require.
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
            // latest config intent is the one delivered.
            int flags = PendingIntent.FLAG_IMMUTABLE;
            flags |= PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent tapIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, flags);
            views.setOnClickPendingIntent(R.id.digi_oval, tapIntent);


            // The preference selects "HH" (00–23) over "hh" (01–12). The minute is formatted on
            // its own with "mm" so each part can be drawn as a separate bitmap.
            String formatString = prefs.getBoolean("enable_24_hour_clock", false)
                    ? "HH"
                    : "hh";
            // Get current time
            String timeString = WidgetUtils.formatTime(new SimpleDateFormat(formatString, Locale.getDefault()));
            String minuteString = WidgetUtils.formatTime(new SimpleDateFormat("mm", Locale.getDefault()));
            int size = currentSize;

            // Set both width and height for scalable circle
            int minAxisDp = size;

            // Setting equal height and width keeps the oval square at the computed size.
            views.setViewLayoutHeight(R.id.digi_oval, minAxisDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.digi_oval, minAxisDp, TypedValue.COMPLEX_UNIT_DIP);

            // The font size scales linearly with the square side: at 180 dp each digit pair is
            // drawn at 0.336 × 180 = 60.48. The fixed 74, hourL/minuteL and cr values go to the
            // text bitmap helper unchanged.
            float hourFontSize = 0.336f * minAxisDp;
            float minuteFontSize = 0.336f * minAxisDp;
            int hourSize = 74;
            int minuteSize = 74;
            int hourL = 17;
            int minuteL = 35;
            float cr = 0.055F;

            // The two bitmaps use the same font size and flag. They differ only in the text and in
            // the hourL or minuteL argument.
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

            // The margins are fractions of the square side, truncated to whole dp. At 180 dp, the
            // hour gets bottom (int) 75.6 = 75 and start (int) 5.4 = 5, and the minute gets top
            // (int) 66.6 = 66 with the same start.
            int hourBottom = (int) (0.42f * minAxisDp);
            int start = (int) (0.03f * minAxisDp);
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, hourBottom, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_START, start, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP, (int) (0.37f * minAxisDp), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_START, start, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.imageHour, hourBitmap);
            views.setImageViewBitmap(R.id.imageMinute_t, minuteBitmap);
        }
        // This runs on every path, including the locked layout and null options, so the host
        // always receives the views built in this call.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Starts the theme checker service for this provider, unless the helper finds it already
        // running, before any widget is redrawn.
        ServiceHelper.startServiceIfNotStarted(context, ShapeClockYou5.class, ThemeCheckerService.class);

        // Register BroadcastReceiver (once)
        if (tickReceiver == null) {
            registerTickReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            // Each id is redrawn with the options the manager currently holds for it.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance of this provider is placed. Because registerTickReceiver
        // does nothing while the field is set, this call and the one from onUpdate register the
        // receiver at most once.
        registerTickReceiver(context);
    }

    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            // The receiver is registered in code on the application context, so it is not tied to
            // the short-lived provider context. TIME_TICK is only delivered to receivers
            // registered at runtime.
            tickReceiver = new BatteryDateReceiver(22);
            IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED ,Intent.ACTION_DATE_CHANGED,Intent.ACTION_TIMEZONE_CHANGED);
            // From API 33, the flag overload is used to mark the receiver not exported; older
            // versions use the two-argument form.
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
        // The options passed in are used directly for the redraw, and scheduleResize is then
        // called for the same id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }

    /**
     * For each instance, widgets without usable saved capture bounds get a hint layout right away.
     * The rest each get their own HandlerThread running WidgetUpdateTask8 with the bounds and the
     * computed size. The method returns early if the id lookup gives null.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou5.class);
        if (widgetIds == null) return;

        for (int appWidgetId : widgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
            AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
            Bundle options = appWidgetManager1.getAppWidgetOptions(appWidgetId);

            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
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
            // A negative x or y, or a width or height of zero or less, counts as no usable capture
            // area. The digits are hidden, the hint text is shown, and tapping the oval opens the
            // configure activity; continue skips the background work for this id.
            if (x < 0 || y < 0 || blurWidth <= 0 || blurHeight <= 0) {
                RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.shape_clock_you5_r);
                views.setViewVisibility(R.id.imageHour, View.GONE);
                views.setViewVisibility(R.id.imageMinute_t, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.digi_oval, createTapIntent(appWidgetId, applicationContext));
                WidgetCaptureUpdates.update(appWidgetManager1, appWidgetId, views);
                continue;
            }

            // Each widget gets a thread named with the prefix and its id. The thread is started
            // before its Looper is read, since getLooper waits for a started thread. The blur
            // bounds are truncated to int, and the thread itself is also passed to the task.
            HandlerThread handlerThread = new HandlerThread(StringFormatter.formatWithIndex("ShapeClock5HintBlur-", appWidgetId));
            handlerThread.start();
            new Handler(handlerThread.getLooper()).post(new WidgetUpdateTask8(applicationContext, x, y, (int)blurWidth, (int)blurHeight, appWidgetId, currentSize, handlerThread, 29));
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the deleted ids is delegated to WidgetCleanup after the base
        // call.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister BroadcastReceiver when no widgets remain
        if (tickReceiver != null) {
            try {
                // The field is cleared only after unregisterReceiver returns, so a later onEnabled
                // or onUpdate can register a new receiver.
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException ignored) {
                // Receiver was already unregistered
            }
        }
    }

    /**
     * Builds the same tap target that updateWidget attaches to the oval, for use by the hint
     * branch of updateAllWidgets. It opens the configure activity in reconfigure mode with the
     * clock intent and label as extras, using immutable, update-current flags.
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
