/*
 * Renders a home-screen clock widget that shows the current hour and minute as two stacked text
 * bitmaps inside an oval, over an optional blurred-wallpaper background. updateWidget builds a
 * fresh RemoteViews on every call. It is the single rendering path for onUpdate, for size changes
 * and for the four time broadcasts handled in onReceive. refreshWidgets is a separate path that
 * either shows a hint or hands the saved capture area to WidgetUpdateTask8 on a per-widget
 * background thread. The static timeReceiver is shared by the whole process: it is registered
 * through the application context when a widget is enabled or updated, and unregistered in
 * onDisabled.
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

public class ShapeClockYou4 extends AppWidgetProvider {

    /**
     * Process-wide receiver for time tick, time, date and zone broadcasts; null means not
     * registered. registerTimeReceiver and onDisabled both test it, so it is never registered
     * twice and a null receiver is never unregistered.
     */
    public static BatteryDateReceiver timeReceiver;

    /**
     * Builds the oval's tap action: a PendingIntent that opens WidgetConfigureActivity in
     * reconfigure mode for this widget id, carrying the clock-app intent as the single-tap action
     * along with its label. FLAG_UPDATE_CURRENT makes a repeat call for the same widget replace
     * the extras of a matching PendingIntent instead of keeping old ones. updateWidget builds the
     * same intent inline, so any change to it must be made in both places.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent tap = ClockIntentHelper.getClockIntent(context);
        Intent intent = WidgetUtils.intentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", tap);
        intent.putExtra("action_label", "Open Clock");
        // CLEAR_TOP removes activities above an existing configure screen in its task, so that
        // screen is reused rather than stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        ServiceHelper.startServiceIfNotStarted(context, ShapeClockYou4.class, ThemeCheckerService.class);
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Registering on the application context keeps the registration independent of the caller's
     * context. The null check turns every call after the first into a no-op.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new BatteryDateReceiver(20);
            IntentFilter filter = WidgetUtils.intentFilterOf(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // The overload taking export flags exists only from API 33; older releases fall back
            // to the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
        }
    }

    /**
     * Re-renders every placed widget of this class from the position and size saved by
     * WidgetConfigureActivity. The display size follows the same rule as updateWidget. With the
     * defaults (threshold 145, cap 200), a 250x120 widget counts as short, so it gets min(250,
     * 200) = 200. A 180x300 widget gets min(180, 300) = 180.
     */
    public static void refreshWidgets(Context context) {
        int[] existingWidgets = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, ShapeClockYou4.class);
        if (existingWidgets != null) {
            for (int widgetId : existingWidgets) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                int threshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
                int maxWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                int width = WidgetSize.width(options);
                int height = WidgetSize.height(options);
                int widgetSize = height < threshold ? Math.min(width, maxWidth) : Math.min(width, height);
                // A negative X or Y, or a non-positive saved width or height, means no usable
                // capture area exists, and the hint branch below runs instead of the background
                // task.
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float scaleFactor = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float scaleFactor1 = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();
                if (x < 0 || y < 0 || scaleFactor <= 0 || scaleFactor1 <= 0) {
                    // Hint layout: both digit images are hidden and the hint text is shown. The
                    // tap is still wired so the user can reach the configure screen. No background
                    // bitmap is set on this path.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.shape_clock_you4_r);
                    views.setViewVisibility(R.id.imageHour, View.GONE);
                    views.setViewVisibility(R.id.imageMinute_t, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.digi_oval, createTapIntent(widgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
                } else {
                    // Each widget gets its own named thread, which is started before its looper is
                    // used. The thread itself is passed to WidgetUpdateTask8 with the saved area,
                    // whose float width and height are truncated to ints (12.9 becomes 12).
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("ShapeClock4HintBlur-", widgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new WidgetUpdateTask8(appContext, x, y, (int) scaleFactor, (int) scaleFactor1, widgetId, widgetSize, thread, 27));
                }
            }
        }
    }

    /**
     * Builds and pushes the whole widget view. Because each call starts from a new RemoteViews,
     * every property must be set again here. When the option bundle min is null, only the base
     * layout chosen below is pushed, with no time, size or oval tap action.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle min) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int threshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidth = preferences.getInt("widget_max_width_for_scaling", 200);
        // Boolean preference keyed by this class's simple name. When it is false or absent, the
        // material_you_for_2 layout is shown, its unlicensedLayout tap goes to
        // LicenseGate.recoveryIntent, and the background and tinting steps are skipped.
        boolean menu = preferences.getBoolean("ShapeClockYou4", false);
        RemoteViews remoteViews;
        if (!menu) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you4_r);
            // This may be null, in which case the layout's own background stays and neither the
            // overlay nor the tint is applied.
            Bitmap wallPaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (wallPaper != null) {
                BlurConfig bcfg = BlurConfig.load(context);
                int overlayColor = bcfg.getDarkLightColor();
                // A zero overlay colour means no overlay. Otherwise the bitmap is first copied as
                // mutable, because a Canvas can only draw into a mutable bitmap; the loaded bitmap
                // itself stays unchanged.
                if (overlayColor != 0) {
                    wallPaper = wallPaper.copy(wallPaper.getConfig(), true);
                    Canvas canvas = new Canvas(wallPaper);
                    Paint paint = WidgetHelpers.createColorPaint(overlayColor);
                    // SRC_ATOP paints the colour only where the wallpaper already has alpha, so
                    // transparent corners stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                remoteViews.setImageViewBitmap(R.id.background_image, wallPaper);
                int tintColor = bcfg.getTintColor();
                // The tint is applied as an ImageView colour filter when the view is displayed,
                // not baked into the bitmap; a tint of zero skips it.
                if (tintColor != 0) remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.imageHour, View.VISIBLE);
            // The returned colour becomes the filter for both digit images, so the hour and minute
            // are always tinted alike.
            int colorFilter = WidgetHelper.setVisibilityAndGetTintColor(context, remoteViews, R.id.imageMinute_t, View.VISIBLE);
            remoteViews.setInt(R.id.imageHour, "setColorFilter", colorFilter);
            remoteViews.setInt(R.id.imageMinute_t, "setColorFilter", colorFilter);
        }
        if (min != null) {
            int minWidth = WidgetSize.width(min);
            int minHeight = WidgetSize.height(min);
            // Same size rule as refreshWidgets, here taken from the bundle passed in, which holds
            // the new options when called from onAppWidgetOptionsChanged.
            int widgetSize = minHeight < threshold ? Math.min(minWidth, maxWidth) : Math.min(minWidth, minHeight);
            Intent tap = ClockIntentHelper.getClockIntent(context);
            Intent intent = WidgetUtils.intentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", tap);
            intent.putExtra("action_label", "Open Clock");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.digi_oval, pendingIntent);
            boolean is24Hour = preferences.getBoolean("enable_24_hour_clock", false);
            // HH gives 00-23 and hh gives 01-12 with a leading zero, so 3 PM renders as 15 or 03.
            // No AM/PM marker is drawn.
            String hourPattern = is24Hour ? "HH" : "hh";
            String hour = WidgetUtils.formatNow(new SimpleDateFormat(hourPattern, Locale.getDefault()));
            String minute = WidgetUtils.formatNow(new SimpleDateFormat("mm", Locale.getDefault()));
            // The oval is set square at widgetSize dp, and the font size and margins below scale
            // from the same number.
            remoteViews.setViewLayoutHeight(R.id.digi_oval, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.digi_oval, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            // Text follows the oval size: at widgetSize 200 the font size is 90, and the margin
            // below is (int) 80.0 = 80 dp.
            float fontSize = widgetSize * 0.45f;
            float letterSpacingHOUR = 0.04f;
            float letterSpacingMinute = 0.03f;
            Bitmap HourBitmap = TextBitmapWithOutPadding.createTextBitmap(context, hour, fontSize, 73, 17, false, letterSpacingHOUR);
            Bitmap minuteBitmap = TextBitmapWithOutPadding.createTextBitmap(context, minute, fontSize, 73, 35, false, letterSpacingMinute);
            int margin = (int) (widgetSize * 0.4f);
            // Equal margins, a bottom one on the hour and a top one on the minute, push the two
            // numbers apart vertically.
            remoteViews.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setImageViewBitmap(R.id.imageHour, HourBitmap);
            remoteViews.setImageViewBitmap(R.id.imageMinute_t, minuteBitmap);
        }
        // Every branch above ends in this single push to the host.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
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
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ShapeClockYou4.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

}
