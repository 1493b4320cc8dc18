package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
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


/**
 * App widget provider for an analog clock with a date line, in the analog10_widget_you layout. The
 * pref flag "Analog10Widget" picks between the clock layout and the unlicensed layout. One static
 * receiver refreshes the clock for every instance. It has no hint sweep of its own.
 */
public class Analog10Widget extends AppWidgetProvider {

    /**
     * Shared by all instances in the process. Null means not registered yet. Only
     * registerTimeReceiver sets it and only onDisabled clears it.
     */
    public static ClockTickReceiver clockReceiver;

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle options) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
        // Redraw with the new options before scheduling the resize, so the board and date scale to
        // the new bounds at once.
        updateWidget(context, appWidgetManager, appWidgetId, options);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the views for one widget and always pushes them, even when unlicensed. With null
     * options, sizing, the reconfigure tap and the date bitmap are skipped.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle options) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Read threshold values from preferences
        int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPref.getInt("widget_max_width_for_scaling", 200);

        // The key is a fixed string. An absent key reads as false, so a fresh install shows the
        // unlicensed layout.
        boolean unlicensed = !sharedPref.getBoolean("Analog10Widget", false);
        RemoteViews view;

        if (unlicensed) {
            view = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            view.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
        view = new RemoteViews(context.getPackageName(), R.layout.analog10_widget_you);
        // This click handler stays only when options is null. Otherwise the later
        // setOnClickPendingIntent on ana_6 replaces it, because RemoteViews applies actions in
        // order.
        ClockIntentHelper.setupClockIntent(context, view, R.id.ana_6);

        Bitmap baseLiquidBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (baseLiquidBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int darkLightColor = config.getDarkLightColor();
            // A zero colour means the dark/light overlay is off.
            if (darkLightColor != 0) {
                // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy.
                baseLiquidBitmap = baseLiquidBitmap.copy(baseLiquidBitmap.getConfig(), true);
                Canvas canvas = new Canvas(baseLiquidBitmap);
                Paint paint = WidgetHelpers.colorPaint(darkLightColor);
                // SRC_ATOP paints only where the blur already has pixels, so transparent areas
                // stay transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            view.setImageViewBitmap(R.id.background_image, baseLiquidBitmap);
            int tintWallpaperColor = config.getTintColor();
            // Zero means no wallpaper tint.
            if (tintWallpaperColor != 0) {
                view.setInt(R.id.background_image, "setColorFilter", tintWallpaperColor);
            }
        }

        // Blend the icon tint over white according to its alpha
        BlurConfig iconBlurConfig = BlurConfig.load(context);
        int iconTintColor = iconBlurConfig.getIconTintColor();
        int tintColor = 0xFFFFFFFF; // Default white color

        // Zero disables the tint and leaves the hands white. For 0x80FF0000, alpha is about 0.502,
        // so red gets (255, 0.498, 128.0) and green and blue get (255, 0.498, 0). The result is
        // always opaque.
        if (iconTintColor != 0) { // Icon tint is enabled
            float alpha = Color.alpha(iconTintColor) / 255f;
            int red = WidgetUtils.blendChannel(Color.red(0xFFFFFFFF), 1 - alpha, Color.red(iconTintColor) * alpha);
            int green = WidgetUtils.blendChannel(Color.green(0xFFFFFFFF), 1 - alpha, Color.green(iconTintColor) * alpha);
            int blue = WidgetUtils.blendChannel(Color.blue(0xFFFFFFFF), 1 - alpha, Color.blue(iconTintColor) * alpha);
            tintColor = Color.argb(Color.alpha(0xFFFFFFFF),
                    red,
                    green,
                    blue);
        }

        // Tint the clock's dial and hands
        ColorStateList hourColorStateList = WidgetUtils.applyTintList(tintColor, view, R.id.a_second, "setDialTintList", tintColor);
        // All four parts of a_second get the same blended colour. Each list returned from the
        // helper is reused for the next hand.
        view.setColorStateList(R.id.a_second, "setHourHandTintList", hourColorStateList);
        ColorStateList minuteColorStateList = WidgetUtils.applyTintList(tintColor, view, R.id.a_second, "setMinuteHandTintList", tintColor);
        view.setColorStateList(R.id.a_second, "setSecondHandTintList", minuteColorStateList);

        view.setViewVisibility(R.id.mobile_data_hint_text,  View.GONE);
        view.setViewVisibility(R.id.a_second, View.VISIBLE);
        // Both branches set visibility explicitly, so turning the pref off hides the extra
        // background again on the next update.
        if (sharedPref.getBoolean("improve_visibility", false)) {

            view.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
        } else {
            view.setViewVisibility(R.id.background_image_improve, View.GONE);
        }
        if (options != null) {
            // With the default limits of 145 and 200, a 250x120 dp widget is short, so its board
            // is min(250, 200) = 200. A 180x300 widget gets min(180, 300) = 180.
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            // Short widgets are sized by their width, capped by the scaling limit
            int maxBoardSize = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);

            float boardSize = maxBoardSize;
            view.setViewLayoutHeight(R.id.ana_6, boardSize, TypedValue.COMPLEX_UNIT_DIP);
            view.setViewLayoutWidth(R.id.ana_6, boardSize, TypedValue.COMPLEX_UNIT_DIP);
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent configIntent = WidgetUtils.intentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("square_mode", true);
            configIntent.putExtra("square_size_dp", maxBoardSize);
            configIntent.putExtra("single_tap_action", clockIntent);
            configIntent.putExtra("action_label", "Open Clock");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    configIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            view.setOnClickPendingIntent(R.id.ana_6, configPendingIntent);
            if (sharedPref.getBoolean("enable_24_hour_clock", false)) {
                SimpleDateFormat hFormat = new SimpleDateFormat("HH", Locale.getDefault());
                WidgetUtils.formatHour(hFormat);
            } else {
                SimpleDateFormat hFormat = new SimpleDateFormat("hh", Locale.getDefault());
                WidgetUtils.formatHour(hFormat);
            }

            // Day of month and short month, such as "05 MAR" in an English locale. toUpperCase()
            // uses the default locale.
            SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.getDefault());
            String weekDay = format.format(new Date()).toUpperCase();

            // The date text is 8% of the board, so a 200 dp board gives 16.
            float textSize = boardSize * 0.08f;


            Bitmap bitmaps = TextBitmapCreator.createTextBitmap(context, weekDay, textSize, 15, 32,  false);
            view.setImageViewBitmap(R.id.date, bitmaps);
            // The date sits 30% of the board below the top, so a 200 dp board gives a 60 dp
            // margin.
            float buttonmarge = boardSize * 0.3f;

            view.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, buttonmarge, TypedValue.COMPLEX_UNIT_DIP);

        }
        }

        // Pushed on both the licensed and the unlicensed path.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, view);
    }

    public static void registerTimeReceiver(Context context) {
        // Registers at most once per process while the field is non-null.
        if (clockReceiver == null) {
            clockReceiver = new ClockTickReceiver(9);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // From API 33 the not-exported flag keeps other apps from sending to it. System time
            // broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Registered on the application context because a BroadcastReceiver's own context
                // cannot register receivers. ACTION_TIME_TICK reaches only runtime-registered
                // receivers.
                context.getApplicationContext()
                        .registerReceiver(clockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered
        // with that context. The exception is swallowed.
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, Analog10Widget.class, ThemeCheckerService.class);
        // A restarted process starts with a null field and onEnabled does not run again, so
        // onUpdate registers as well.
        if (clockReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
