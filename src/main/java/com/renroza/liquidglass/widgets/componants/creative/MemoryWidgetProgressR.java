/*
 * Renders a home-screen widget showing the share of RAM in use, with a label, an icon on a round
 * background, and a blurred wallpaper behind them. updateWidget does the full redraw for one
 * instance: licence check, blur with optional overlay and tint, usage percentage from
 * ActivityManager, size-scaled text, margins, icon and tints, then the tap intent from
 * buildInfoIntent. updateAllWidgets is a separate pass. For each instance with a saved position
 * and size, it posts blur work to a new background thread; for any other instance, it shows a hint
 * layout instead. The lifecycle callbacks share one static receiver and redraw all instances on
 * battery or date broadcasts.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.ActivityManager;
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
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.CalendarLaunchSpec;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class MemoryWidgetProgressR extends AppWidgetProvider {

    /**
     * Process-wide receiver for battery-changed and date-changed broadcasts, where null means not
     * registered. It is reset to null whenever the process restarts.
     */
    public static CalendarLaunchSpec batteryDateReceiver;

    /**
     * Shared by updateWidget and by the hint path of updateAllWidgets, so both attach the same tap
     * behaviour. The tap opens the configure activity with reconfigure set. It carries the first
     * resolvable settings screen (internal storage, then application settings, then general
     * settings unchecked) and a label, both as extras rather than launched directly.
     */
    public static PendingIntent buildInfoIntent(int widgetId, Context context) {
        Intent intent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        Intent storageIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        if (storageIntent.resolveActivity(context.getPackageManager()) == null) {
            storageIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (storageIntent.resolveActivity(context.getPackageManager()) == null) {
                storageIntent = new Intent(Settings.ACTION_SETTINGS);
            }
        }
        intent.putExtra("single_tap_action", storageIntent);
        intent.putExtra("action_label", "Memory Info");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, intent, 0x0A000000);
    }

    /**
     * The null check makes repeat calls do nothing. Registration uses the application context, and
     * TIRAMISU and later add RECEIVER_NOT_EXPORTED.
     */
    public static void registerBatteryDateReceiver(Context context) {
        if (batteryDateReceiver == null) {
            batteryDateReceiver = new CalendarLaunchSpec(1);
            IntentFilter filter =
                    WidgetHelper.createFilterWithActions(Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_DATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        batteryDateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryDateReceiver, filter);
            }
        }
    }

    /**
     * Returns quietly if the id lookup yields null. Otherwise each instance is handled
     * independently, and the result depends only on the values the configure activity saved for
     * that id.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, MemoryWidgetProgressR.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            int blurXDp = WidgetConfigureActivity.getSavedX(widgetId, context);
            int blurYDp = WidgetConfigureActivity.getSavedY(widgetId, context);
            float widthDp = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float heightDp = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();

            // The saved blur origin must be non-negative and the saved size positive. Only then is
            // the size truncated to whole dp for the updater, for example 99.7 becoming 99.
            if (blurXDp >= 0 && blurYDp >= 0 && !(widthDp <= 0) && !(heightDp <= 0)) {
                // A new HandlerThread is started for each qualifying instance on every call. The
                // updater receives the thread along with the application context, the position,
                // the size, the id and the value 12.
                HandlerThread ht = new HandlerThread(StringFormatter.concat("RamRHintBlur-", widgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater4(
                        appCtx, blurXDp, blurYDp,
                        (int) widthDp, (int) heightDp,
                        widgetId, ht, 12));
            } else {
                // With no usable saved geometry, the data views are hidden and the hint text is
                // shown. The tap target is still set so the user can reach the configure activity.
                RemoteViews views = new RemoteViews(
                        appCtx.getPackageName(), R.layout.memory_widget_progress_r);
                views.setViewVisibility(R.id.bat_data, View.GONE);
                views.setViewVisibility(R.id.ram_value, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.widget_layout,
                        buildInfoIntent(widgetId, appCtx));
                WidgetCaptureUpdates.update(
                        AppWidgetManager.getInstance(appCtx), widgetId, views);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Check premium status
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The licence flag is stored under this class's simple name, and a missing entry counts as
        // false. Unlicensed instances get the recovery layout, and the method returns early.
        boolean isPremium = prefs.getBoolean("MemoryWidgetProgressR", false);

        RemoteViews views;
        if (!isPremium) {
            // Show "Not licensed" UI
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.memory_widget_progress_r);

        // Apply wallpaper blur as background
        Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurred != null) {
            BlurConfig bc = BlurConfig.load(context);

            int darkLightColor = bc.getDarkLightColor();
            // A value of 0 means no overlay. Otherwise a mutable copy is painted with SRC_ATOP so
            // only existing pixels are coloured and the loaded bitmap is left unchanged.
            if (darkLightColor != 0) {
                blurred = blurred.copy(blurred.getConfig(), true);
                Canvas canvas = new Canvas(blurred);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setImageViewBitmap(R.id.background_image, blurred);

            int tintColor = bc.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // These visibilities undo the hint state that updateAllWidgets may have left on this
        // instance.
        views.setViewVisibility(R.id.bat_data, View.VISIBLE);
        views.setViewVisibility(R.id.ram_value, View.VISIBLE);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Both values are in bytes despite the names. The GiB divisions cancel out, so the result
        // is simply used ÷ total × 100. With 8 GiB total and 3 GiB available, 5 ÷ 8 × 100 = 62.5,
        // shown as "62.5%".
        long totalRamGb = memoryInfo.totalMem;
        long usedRamGb = totalRamGb - memoryInfo.availMem;
        double percentageRamUsed = ((usedRamGb / (1024.0 * 1024.0 * 1024.0)) / (totalRamGb / (1024.0 * 1024.0 * 1024.0)))
                * 100;
        // The default locale is used, so the decimal separator follows the device setting.
        String formattedRamPercentage = String.format("%.1f%%", percentageRamUsed);

        // Size adapter
        if (newOptions != null) {
            // Read straight from the options key. A missing key gives the cap below.
            int widgetSizePx = newOptions.getInt("appWidgetMaxHeight", Integer.MAX_VALUE);
            int maxHeight = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeight));
            // The size is clamped to the pref_oval_max_height cap (default 72), and every
            // dimension below scales from it. At 72, the percentage is drawn at 15.12 and the
            // label at 14.4. Both texts start 62.64 dp in, the percentage gets 18 dp bottom
            // margin, the label 20.88 dp top margin, and the icon is 72 dp tall.
            float iconTextSize = widgetSizePx > maxHeight ? maxHeight : widgetSizePx;

            views.setImageViewBitmap(R.id.memory, TextBitmapCreator.createTextBitmap(context, formattedRamPercentage, iconTextSize * 0.21F, 64, 17, false));
            views.setImageViewBitmap(R.id.memory_text, TextBitmapCreator.createTextBitmap(context, "Memory", iconTextSize * 0.2F, 64, 18, false)); //text

            views.setViewLayoutMargin(R.id.memory_text, RemoteViews.MARGIN_START, iconTextSize * 0.87F, TypedValue.COMPLEX_UNIT_DIP); // text start margin
            views.setViewLayoutMargin(R.id.memory, RemoteViews.MARGIN_START, iconTextSize * 0.87F, TypedValue.COMPLEX_UNIT_DIP); // text start margin
            views.setViewLayoutMargin(R.id.memory, RemoteViews.MARGIN_BOTTOM, iconTextSize * 0.25F, TypedValue.COMPLEX_UNIT_DIP); // text bottom
            views.setViewLayoutMargin(R.id.memory_text, RemoteViews.MARGIN_TOP, iconTextSize * 0.29F, TypedValue.COMPLEX_UNIT_DIP); //text top
            views.setViewLayoutHeight(R.id.memory_icon, iconTextSize, TypedValue.COMPLEX_UNIT_DIP);

            // The value returned by WidgetHelper.applyLayoutWidth becomes both the width and the
            // height of icon_bg, which keeps that background square.
            float s = WidgetHelper.applyLayoutWidth(iconTextSize, 2.2F, views, R.id.memory_icon, 1, iconTextSize, 0.71F);

            views.setViewLayoutHeight(R.id.icon_bg, s, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, s, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, iconTextSize * 0.155F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.memory_icon, RemoteViews.MARGIN_START, iconTextSize * 0.025F, TypedValue.COMPLEX_UNIT_DIP); // icon start
            views.setViewLayoutHeight(R.id.widget_layout, iconTextSize, TypedValue.COMPLEX_UNIT_DIP);

            // Round icon background with a corner radius of half its size
            int sizePx = WidgetHelper.scaleAndRound(iconTextSize, 0.6f, context.getResources().getDisplayMetrics().density);
            Bitmap square = null;
            if (sizePx > 0) {
                square = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(square);
                // The corner radius is half the side, so the rounded rectangle is a full circle; a
                // 100 px side gives radius 50. Because sizePx is positive here, the
                // negative-radius guard never triggers.
                float r = sizePx / 2f;

                RectF rect = new RectF(0, 0, sizePx, sizePx);
                float radius = Math.min(r, r);
                if (radius < 0) radius = 0f;

                canvas.drawRoundRect(rect, radius, radius,
                        WidgetHelper.createPaint(1, -1));
            }
            if (square != null) {
                views.setImageViewBitmap(R.id.icon_bg, square);
            }

            BlurConfig bc = BlurConfig.load(context);
            int iconTintColor = bc.getIconTintColor();
            if (iconTintColor != 0) {
                // This block runs only when the icon tint is non-zero. The percentage, label and
                // round background all take the plain tint, and only the icon may get a darker
                // variant.
                views.setInt(R.id.memory, "setColorFilter", iconTintColor);

                int iconAlpha = bc.iconTintAlpha;
                int disabledTint = iconTintColor;
                // When the tint alpha exceeds 60, the icon gets a darker colour: red and green are
                // scaled to 40% and rounded, for example 200 becoming 80. The colour's alpha, blue
                // and factor go to WidgetUtils.argbWithScaledBlue. At alpha 60 or below, the icon
                // keeps the plain tint.
                if (iconTintColor != 0 && iconAlpha > 60) {
                    int a = Color.alpha(iconTintColor);
                    float f = 0.4f;
                    int r = Math.round(Color.red(iconTintColor) * f);
                    int g = Math.round(Color.green(iconTintColor) * f);
                    int b = Color.blue(iconTintColor);
                    disabledTint = WidgetUtils.argbWithScaledBlue(b, f, a, r, g);
                }

                // Apply darkened tint to the icon
                views.setInt(R.id.memory_icon, "setColorFilter", disabledTint);

                views.setInt(R.id.memory_text, "setColorFilter", iconTintColor);

                views.setInt(R.id.icon_bg, "setColorFilter", iconTintColor);
            }
        }

        // The tap intent is attached whether or not options were given, so even a bare redraw
        // stays tappable.
        PendingIntent configPendingIntent = buildInfoIntent(appWidgetId, context);
        views.setOnClickPendingIntent(R.id.widget_layout, configPendingIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled first, then the widget is redrawn immediately with the new
        // options so the layout follows the new size.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The platform's default handling runs first, then cleanup is delegated for the removed
        // ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed. The field is cleared only after a successful
        // unregister, and an IllegalArgumentException is logged rather than thrown.
        if (batteryDateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryDateReceiver);
                batteryDateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("MemoryWidgetProgressRTAG", "Receiver was not registered");
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        if (batteryDateReceiver == null) {
            registerBatteryDateReceiver(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base dispatch must run first so the standard widget broadcasts reach onUpdate and
        // the other callbacks. On battery or date changes, every instance is then redrawn with its
        // current options.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MemoryWidgetProgressR.class);
            int i = 0;

            for (int count = widgetIds.length; i < count; i++) {
                int appWidgetId = widgetIds[i];
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Registration is repeated here because a fresh process starts with a null field.
        // ThemeCheckerService is then requested before each id is redrawn with its own options.
        if (batteryDateReceiver == null) {
            registerBatteryDateReceiver(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, MemoryWidgetProgressR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
