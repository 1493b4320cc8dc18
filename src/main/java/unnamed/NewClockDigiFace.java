package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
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
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Drawing shared by the digital clocks on new_clock_digi12_r and new_clock_digi13_r (NewClockDigi12,
 * NewClockDigi12R, NewClockDigi13, NewClockDigi13R). It follows NewClockDigi and NewClockDigiR:
 * hour and minute as cropped text bitmaps, the date in a pill, the blurred wallpaper behind, and
 * the hint text while no capture region is saved. The R clocks take their height from
 * ResponsiveHeights, the others from the widget size.
 */
public final class NewClockDigiFace {

    private NewClockDigiFace() {}

    /**
     * Swaps the clock for the hint text; update reverses these visibilities.
     */
    public static void hideClockViews(RemoteViews views) {
        views.setViewVisibility(R.id.imageHour, View.GONE);
        views.setViewVisibility(R.id.imageMinute_t, View.GONE);
        views.setViewVisibility(R.id.date, View.GONE);
        views.setViewVisibility(R.id.date_bg, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    /**
     * Opens the configure screen for the widget, which offers the clock app as the single-tap
     * action.
     */
    public static PendingIntent createTapPendingIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", clockIntent);
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Registers a runtime receiver for the time broadcasts (TIME_TICK reaches only those) on the
     * application context, and returns it.
     */
    public static CalendarLaunchSpec registerTimeReceiver(Context context, int receiverKind) {
        CalendarLaunchSpec receiver = new CalendarLaunchSpec(receiverKind);
        IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
        return receiver;
    }

    /** True for the broadcasts after which the clock is redrawn. */
    public static boolean isTimeAction(String action) {
        return Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_TICK.equals(action);
    }

    /**
     * The wallpaper-change refresh: every placed widget of the provider either gets its blurred
     * background in the background (BlurRunnable hintKind) or, without a saved capture region,
     * the hint with a tap to the configure screen.
     */
    public static void refreshAll(Context context, Class<?> provider, int layoutId, int hintKind) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, provider);
        if (ids == null) return;
        Context appContext = context.getApplicationContext();
        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), layoutId);
                hideClockViews(views);
                views.setOnClickPendingIntent(R.id.digi_oval, createTapPendingIntent(widgetId, appContext));
                WidgetCaptureUpdates.update(manager, widgetId, views);
            } else {
                HandlerThread thread = new HandlerThread(StringFormatter.concat(provider.getSimpleName() + "HintBlur-", widgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new BlurRunnable(appContext, x, y, (int) w, (int) h,
                        widgetId, clockSize(context, manager.getAppWidgetOptions(widgetId)), thread, hintKind));
            }
        }
    }

    /**
     * Widgets shorter than the threshold scale by their width (capped), others by their smaller
     * side, as NewClockDigi does.
     */
    private static int clockSize(Context context, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxSizeForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        int width = WidgetSize.width(options);
        int height = WidgetSize.height(options);
        return height < minHeightThreshold ? Math.min(width, maxSizeForScaling) : Math.min(width, height);
    }

    /**
     * Draws one widget. The provider's simple name is its licence flag in the default preferences:
     * without it the unlicensed layout with the recovery tap is shown. Texts, sizes and the tap
     * action need the options.
     */
    public static void update(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options,
                              int layoutId, Class<?> provider, boolean responsive) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        if (!prefs.getBoolean(provider.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), layoutId);
            bindColors(context, prefs, views, widgetId);
        }

        if (options != null) {
            int size = clockSize(context, options);
            int available = size;
            if (responsive) {
                int desiredDp = ResponsiveHeights.heightDp(context, widgetId, provider.getName());
                if (desiredDp > 0) {
                    views.setViewLayoutHeight(R.id.digi_oval, desiredDp, TypedValue.COMPLEX_UNIT_DIP);
                } else {
                    views.setViewLayoutHeight(R.id.digi_oval, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
                }
                // The responsive height only shrinks the clock, never grows it past the widget.
                if (desiredDp > 0 && desiredDp < size) available = desiredDp;
            } else {
                views.setViewLayoutHeight(R.id.digi_oval, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.digi_oval, size, TypedValue.COMPLEX_UNIT_DIP);
            }
            views.setOnClickPendingIntent(R.id.digi_oval, createTapPendingIntent(widgetId, context));

            String hourPattern = prefs.getBoolean("enable_24_hour_clock", false) ? "HH" : "hh";
            String hour = WidgetUtils.formatNow(new SimpleDateFormat(hourPattern, Locale.getDefault()));
            String minute = WidgetUtils.formatNow(new SimpleDateFormat("mm", Locale.getDefault()));
            String date = WidgetUtils.formatNow(new SimpleDateFormat("dd MMM", Locale.getDefault()));

            // Hour and minute use 55% of the height, the date 7%: 200 gives 110 and 14.
            float textSize = Math.max(1, (int) (available * 0.55f));
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hour, textSize, 69, 17, false);
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, minute, textSize, 69, 35, false);
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, date.toUpperCase(), available * 0.07f, 64, 16, false);
            views.setImageViewBitmap(R.id.date, dateBitmap);
            views.setImageViewBitmap(R.id.imageHour, NewClockDigi.cropToContent(hourBitmap));
            views.setImageViewBitmap(R.id.imageMinute_t, NewClockDigi.cropToContent(minuteBitmap));

            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, (int) (available * 0.36f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_END, (int) (available * 0.135f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP, (int) (available * 0.36f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_START, (int) (available * 0.12f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, available * 0.14f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.date_bg, available * 0.378f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_START, available * 0.115f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_BOTTOM, available * 0.063f, TypedValue.COMPLEX_UNIT_DIP);
        }

        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }

    /**
     * The blurred wallpaper with the dark/light overlay and tint of the glass settings, the
     * visibility scrim, and the icon tint on the clock parts (the date darker when the tint is
     * strong).
     */
    private static void bindColors(Context context, SharedPreferences prefs, RemoteViews views, int widgetId) {
        BlurConfig config = BlurConfig.load(context);
        Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (blur != null) {
            int darkLight = config.getDarkLightColor();
            if (darkLight != 0) {
                // SRC_ATOP paints only where the blur has alpha, so rounded corners stay clear.
                Bitmap overlaid = blur.copy(blur.getConfig(), true);
                Paint paint = WidgetHelpers.createColorPaint(darkLight);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                new Canvas(overlaid).drawPaint(paint);
                blur = overlaid;
            }
            views.setImageViewBitmap(R.id.background_image, blur);
            int tint = config.getTintColor();
            if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
        }
        views.setViewVisibility(R.id.background_image_improve,
                prefs.getBoolean("improve_visibility", false) ? View.VISIBLE : View.GONE);

        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.imageHour, View.VISIBLE);
        views.setViewVisibility(R.id.imageMinute_t, View.VISIBLE);
        views.setViewVisibility(R.id.date, View.VISIBLE);
        views.setViewVisibility(R.id.date_bg, View.VISIBLE);

        int iconColor = config.getIconTintColor();
        views.setInt(R.id.imageHour, "setColorFilter", iconColor);
        views.setInt(R.id.imageMinute_t, "setColorFilter", iconColor);
        views.setInt(R.id.date_bg, "setColorFilter", iconColor);
        int dateColor = iconColor;
        if (iconColor != 0 && config.iconTintAlpha > 60) {
            dateColor = WidgetUtils.argbWithScaledBlue(Color.blue(iconColor), 0.4f, Color.alpha(iconColor),
                    Math.round(Color.red(iconColor) * 0.4f), Math.round(Color.green(iconColor) * 0.4f));
        }
        views.setInt(R.id.date, "setColorFilter", dateColor);
    }
}
