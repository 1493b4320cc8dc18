/*
 * Draws a home-screen clock widget that shows the current hour and minute as two tinted text
 * bitmaps. The digits sit over a blurred wallpaper background inside an oval view. A time receiver
 * is kept in a static field and registered on the application context, while this provider's own
 * onReceive also redraws every instance on the same four time actions. updateWidget first picks a
 * layout from a preference flag keyed by this class's simple name, then sizes the oval and digits
 * from the reported widget dimensions. refreshAllWidgets either shows a hint when no saved capture
 * rectangle exists or hands that rectangle to a background task on a per-instance thread.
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
import unnamed.WidgetHintTask4;

public class ShapeClockYou7 extends AppWidgetProvider {
    /**
     * Shared by every instance of this provider in the process. It is null until
     * registerTimeReceiver runs, and onDisabled sets it back to null only after a successful
     * unregister. A new process starts with it null again.
     */
    public static BatteryDateReceiver timeReceiver; // Static receiver reference

    /**
     * For each placed instance it computes the same base size that updateWidget uses. It then
     * reads the capture rectangle saved by WidgetConfigureActivity, and that rectangle decides
     * between the inline hint update and a background task.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou7.class);

        // A null id array skips the whole pass.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // 145 and 200 are the fallbacks used when the user has never set these
                // preferences.
                int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
                int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                Bundle options = manager.getAppWidgetOptions(appWidgetId);
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);
                int baseSize;
                // A short widget is limited by a width cap, while a taller one becomes a square
                // fitting its smaller side. For example, 250 by 110 with a threshold of 145 gives
                // min(250, 200) = 200, and 180 by 300 gives 180.
                if (minHeight < minHeightThreshold) {
                    baseSize = Math.min(minWidth, maxWidthForScaling);
                } else {
                    baseSize = Math.min(minWidth, minHeight);
                }
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // Any negative origin or non-positive size counts as having no saved rectangle. In
                // that case the digits are hidden, the hint text is shown, and the oval still
                // opens the reconfigure screen.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.shape_clock_you7_r);
                    views.setViewVisibility(R.id.imageHour, View.GONE);
                    views.setViewVisibility(R.id.imageMinute_t, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.digi_oval, buildTapIntent(appWidgetId, appContext));
                    // The continue below means no thread is started for this instance.
                    WidgetCaptureUpdates.update(manager, appWidgetId, views);
                    continue;
                }
                // A new thread is started for every instance on every refresh, named from the
                // prefix and the widget id. The thread itself is passed to the task.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("ShapeClock7HintBlur-", appWidgetId));
                thread.start();
                // The saved float width and height are truncated by the int cast, so 120.7 becomes
                // 120.
                new Handler(thread.getLooper()).post(new WidgetHintTask4(appContext, x, y, (int) w, (int) h, appWidgetId, baseSize, thread, 3));
            }
        }
    }

    /**
     * The null check stops a second registration within one process. The application context is
     * required because the context handed to a broadcast receiver may not register receivers, and
     * the registration must also outlive that short-lived callback.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new BatteryDateReceiver(26);
            // ACTION_TIME_TICK is delivered only to receivers registered at runtime, not to ones
            // declared in a manifest.
            IntentFilter filter = WidgetUtils.newIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // Android 13 and later take an export flag. NOT_EXPORTED blocks other apps from
            // sending to this receiver, while system time broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // This runs when the first instance of this provider is placed.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // This runs when the last instance is removed. An IllegalArgumentException means the
        // receiver was not registered with that context; it is ignored, and the field keeps its
        // value.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure preferences file is initialized
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The theme checker service is started if it is not already running, before any widget is
        // drawn.
        ServiceHelper.startServiceIfNotStarted(context,
                ShapeClockYou7.class,
                ThemeCheckerService.class);
        // This restores the time receiver after a process restart has reset the static field.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the base class still dispatches the widget lifecycle
        // actions. Any of the four time actions then rebuilds every instance with its current
        // options.
        super.onReceive(context, intent);
        /* Update all widgets on time change */
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou7.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void  onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                           int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds a fresh RemoteViews on every call and pushes it once at the end, so no earlier state
     * of the widget carries over.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // If the flag is absent or false, the unlicensed layout is used, with a recovery tap
        // target. The size and time block below still runs on that layout.
        if (!prefs.getBoolean(ShapeClockYou7.class.getSimpleName(),false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you7_r);

            // Load the blurred wallpaper background
            Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

            if (background != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A color of 0 means no overlay. The bitmap is copied as mutable because a Canvas
                // can only draw into a mutable bitmap.
                if (darkLightColor != 0) {
                    background = background.copy(background.getConfig(), true);
                    Canvas overlayCanvas = new Canvas(background);
                    Paint overlay = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the color only over pixels that already exist, so
                    // transparent areas of the blur stay transparent.
                    overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    overlayCanvas.drawPaint(overlay);
                }
                views.setImageViewBitmap(R.id.background_image, background);

                int tintColor = config.getTintColor();
                // Add tint color
                if (tintColor != 0) {
                    // A tint of 0 is skipped. Otherwise the int is applied through ImageView's
                    // setColorFilter.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            if (prefs.getBoolean("improve_visibility", false)){
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            }else{
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
            // The hint from refreshAllWidgets is hidden again and the digits are made visible,
            // with both digit views sharing the single tint returned here.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.imageHour, View.VISIBLE);
            int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.imageMinute_t, View.VISIBLE);
            views.setInt(R.id.imageHour, "setColorFilter",textColor);
            views.setInt(R.id.imageMinute_t, "setColorFilter",textColor);
        }

        // With null options, no size, tap action or digits are set, and the views are pushed with
        // only the layout and background choices.
        if (newOptions != null) {
            int minWidth = WidgetSize.width(newOptions);
            int minHeight = WidgetSize.height(newOptions);
            int baseSize;
            if (minHeight < minHeightThreshold) {
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }

            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent configIntent = WidgetUtils.newIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", clockIntent);
            configIntent.putExtra("action_label", "Open Clock");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A tap on the oval opens WidgetConfigureActivity in reconfigure mode and carries the
            // clock app intent as an extra. This is the same intent that buildTapIntent builds.
            views.setOnClickPendingIntent(R.id.digi_oval, WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            // Get time formats
            boolean is24Hour = prefs.getBoolean("enable_24_hour_clock", false);

            // "hh" gives 01 to 12 and "HH" gives 00 to 23. No AM or PM marker is drawn because
            // showPeriod is false.
            String hourFormat = is24Hour ? "HH" : "hh";
            // Format current time
            String currentHour = WidgetUtils.formatNow(new SimpleDateFormat(hourFormat, Locale.getDefault()));
            String currentMinute = WidgetUtils.formatNow(new SimpleDateFormat("mm", Locale.getDefault()));

            // The same dp value is used for both height and width, so the oval is always square.
            float clockSize = baseSize;
            views.setViewLayoutHeight(R.id.digi_oval, clockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.digi_oval, clockSize, TypedValue.COMPLEX_UNIT_DIP);

            // Create text bitmaps using the calculated clock size
            float textSize = clockSize * 0.44f; // Adjust text size relative to clock size
            boolean showPeriod = false;
            float horizontalOffset = 0.01f; // Adjust offset as needed

            Bitmap hourBitmap = TextBitmapWithOutPadding.createTextBitmap(context, currentHour, textSize, 76, 17, showPeriod, horizontalOffset);
            Bitmap minuteBitmap = TextBitmapWithOutPadding.createTextBitmap(context, currentMinute, textSize, 76, 35, showPeriod, horizontalOffset);


            // Set margins based on percentages of clock size
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM,((int)(clockSize * 0.34f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_START,((int)(clockSize * horizontalOffset)), TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP,((int)(clockSize * 0.455f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_START,((int)(clockSize * horizontalOffset)), TypedValue.COMPLEX_UNIT_DIP);

            // Apply bitmaps to ImageViews
            views.setImageViewBitmap(R.id.imageHour, hourBitmap);
            views.setImageViewBitmap(R.id.imageMinute_t, minuteBitmap);

        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Builds the same reconfigure tap intent as updateWidget. It is used here for the hint layout,
     * which has no options block to set one. FLAG_UPDATE_CURRENT replaces the extras of an
     * existing matching PendingIntent.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent configIntent = WidgetUtils.newIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", clockIntent);
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
