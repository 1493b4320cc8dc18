/*
 * Runs a home-screen battery widget that shows the charge as a percentage, a status phrase, a
 * drawn pill-shaped bar and a "Battery" label over a blurred wallpaper background. A
 * battery-changed receiver is kept in a static field: it is registered from onEnabled or onUpdate
 * and unregistered in onDisabled. onReceive rerenders every instance through updateWidget when it
 * sees a battery-changed or widget-update action. updateWidget reads the level, picks a layout
 * from a preference, scales every element from one square side in dp and pushes the views through
 * WidgetCaptureUpdates. updateAllWidgets is a separate path that either posts a HintUpdateTask on
 * a new background thread or shows a hint that opens configuration.
 */
package com.renroza.liquidglass.widgets.componants.battery;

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
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.NumberFormat;
import java.util.Locale;

import unnamed.HintUpdateTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

public class BatteryWidget1 extends AppWidgetProvider {

    /**
     * Shared by every instance in the process. Null means "not registered here", and
     * registerBatteryReceiver, onEnabled, onUpdate and onDisabled all test it. Being static, it
     * resets to null when the process restarts.
     */
    public static WidgetUpdateReceiver2 batteryReceiver = null;


    public static void registerBatteryReceiver(Context context) {
        // The null guard keeps the receiver to one registration while the field is set. The
        // application context is used because the short-lived context handed to a manifest
        // receiver is not allowed to register receivers.
        if (batteryReceiver == null) {
            // The value 13 is passed to the receiver's constructor; BatteryWidgetDot passes 15 to
            // its own.
            batteryReceiver = new WidgetUpdateReceiver2(13);
            // ACTION_BATTERY_CHANGED is a sticky system broadcast that reaches only receivers
            // registered at run time, not ones declared in the manifest.
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // Register with appropriate flags for API level 33+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Not exported; system broadcasts are still delivered
                context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // For older API levels, no need for flags
                context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter);
            }
        }
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Create widget IDs list using the WidgetUtils class
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidget1.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Load the saved position and size
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context mContext = context.getApplicationContext();

                // An instance gets the hint-blur path only when both saved coordinates are zero or
                // more and both saved sizes are above zero. Any negative coordinate or zero size
                // leads to the plain hint layout.
                if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                    // The thread name includes the widget id, so every instance gets its own named
                    // thread.
                    String taskName = StringFormatter.formatWithIndex("BatteryW1RHintBlur-", appWidgetId);

                    // Render the hint blur on a background thread
                    HandlerThread handlerThread = new HandlerThread(taskName);
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());

                    // The float sizes are truncated by the int cast, so a saved width of 150.7
                    // becomes 150.
                    handler.post(new HintUpdateTask(mContext, x, y, (int) width, (int) height, appWidgetId, handlerThread, 14));
                } else {
                    // This hint layout hides the percentage, the status and the bar, and shows
                    // only the hint text.
                    RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.battery_widget1_r);
                    remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
                    remoteViews.setViewVisibility(R.id.batteryPer, View.GONE);
                    remoteViews.setViewVisibility(R.id.better_status, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // Tapping opens the configuration screen
                    Intent intent = WidgetUtils.createConfigIntent(appWidgetId, mContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    WidgetHelper.putReconfigureExtras(intent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // FLAG_UPDATE_CURRENT replaces the extras of a matching existing
                    // PendingIntent, so a tap always carries the latest intent. Android 12 and
                    // later require an explicit mutability flag, which FLAG_MUTABLE supplies.
                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                            mContext,
                            appWidgetId,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                    );
                    remoteViews.setOnClickPendingIntent(R.id.widget_container, pendingIntent);


                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
                    WidgetCaptureUpdates.update(widgetManager,appWidgetId, remoteViews);
                }
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        int batteryLevelPercentage = 0;
        // BATTERY_PROPERTY_CAPACITY returns the remaining charge directly as a whole percentage.
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

        if (batteryManager != null) {
            batteryLevelPercentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (batteryManager == null || batteryLevelPercentage < 0) {
            // An unsupported property yields a negative value, so the battery broadcast is read instead.
            batteryLevelPercentage = 0;
            Intent receiverIntent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (receiverIntent != null) {
                // Extract battery level
                int battLevel = receiverIntent.getIntExtra("level", -1);
                int scale = receiverIntent.getIntExtra("scale", -1);
                if (battLevel >= 0 && scale > 0) {
                    // The level is scaled to 0–100 and truncated. For example, level 57 with scale
                    // 100 gives 57, level 3 with scale 4 gives 75, and 199 of 200 gives 99.5,
                    // which becomes 99. A missing or invalid extra leaves the value at 0.
                    batteryLevelPercentage = (int) ((battLevel * 100.0f) / (float) scale);
                }
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default thresholds are in dp and only affect the sizing branch further down.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForSquare = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews remoteViews;
        // The key is the class's simple name, "BatteryWidget1". When the key is absent or false,
        // the material_you_for_2 layout is used with a LicenseGate recovery tap. The sizing and
        // text steps below still run on whichever layout was chosen.
        boolean widgetEnabled = prefs.getBoolean(BatteryWidget1.class.getSimpleName(), false);
        if (!widgetEnabled) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_widget1_r);

            Bitmap blurredWallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredWallpaper != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // A Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                    // and the loaded bitmap is left as it was.
                    blurredWallpaper = blurredWallpaper.copy(blurredWallpaper.getConfig(), true);
                    Canvas canvas = new Canvas(blurredWallpaper);
                    Paint colorPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the color only where the wallpaper already has pixels, so
                    // transparent areas stay transparent.
                    colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(colorPaint);
                }

                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaper);

                // The tint is applied on top of the darkening overlay, as an ImageView color
                // filter. A value of 0 means no tint.
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.batteryPer, View.VISIBLE);
            // The returned color tints all four foreground images, so the text, the status and the
            // bar always share one color.
            int color = WidgetHelper.setVisibilityAndGetTintColor(
                    context, remoteViews, R.id.better_status, View.VISIBLE);
            remoteViews.setInt(R.id.batteryPer, "setColorFilter", color);
            remoteViews.setInt(R.id.better_status, "setColorFilter", color);
            remoteViews.setInt(R.id.progressBar, "setColorFilter", color);
            remoteViews.setInt(R.id.battery_text, "setColorFilter", color);

        }
        String text;

        // The limits are inclusive. For example, 20 gives "Charging Needed", 21 gives "Low
        // Battery" and 81 or more gives "Fully Charged".
        if (batteryLevelPercentage <= 20) {
            text = "Charging Needed";
        } else if (batteryLevelPercentage <= 40) {
            text = "Low Battery";
        } else if (batteryLevelPercentage <= 60) {
            text = "Battery Stable";
        } else if (batteryLevelPercentage <= 80) {
            text = "Standard Level";
        } else {
            text = "Fully Charged";
        }

        // With null options the container size, the text bitmaps, the bar and the tap intent are
        // all left unset; only the layout and its background are pushed.
        if (newOptions != null) {
            int minWidth = WidgetSize.width(newOptions);
            int minHeight = WidgetSize.height(newOptions);

            int sizeToUse;

            // For example, take a threshold of 145 and a cap of 200. A 300×110 dp widget gives
            // min(300, 200) = 200, and a 180×180 dp widget gives min(180, 180) = 180.
            if (minHeight < minHeightThreshold) {
                // Use capped width for small heights
                sizeToUse = Math.min(minWidth, maxWidthForSquare);
                WidgetHelpers.logDebugIndexed(sizeToUse, "Height too small - using capped width for scaling: ", BatteryWidget1.class.getSimpleName());
            } else {
                // Use smaller dimension for regular square ratio
                sizeToUse = Math.min(minWidth, minHeight);
                WidgetHelpers.logDebugIndexed(sizeToUse, "Using standard smaller dimension: ", BatteryWidget1.class.getSimpleName());
            }

            // The container is forced to a square of sizeToUse dp. These RemoteViews layout
            // setters exist only from API 31.
            remoteViews.setViewLayoutHeight(R.id.widget_container, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.widget_container, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);

            // Every margin is a fixed fraction of the side, so the layout scales with it. At 200
            // dp the percentage sits 26 dp from the start and 79 dp from the bottom.
            remoteViews.setViewLayoutMargin(R.id.batteryPer, RemoteViews.MARGIN_START, sizeToUse * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.batteryPer, RemoteViews.MARGIN_BOTTOM, sizeToUse * 0.395f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, sizeToUse * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, sizeToUse * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, sizeToUse * 0.12f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.bgphoto, RemoteViews.MARGIN_BOTTOM, sizeToUse * 0.1796f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_START, sizeToUse * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_BOTTOM, sizeToUse * 0.315f, TypedValue.COMPLEX_UNIT_DIP);

            // The font size also scales with the side, for example 0.067 × 200 = 13.4.
            remoteViews.setImageViewBitmap(R.id.better_status, TextBitmapWithOutPadding.createTextBitmap(context, text, sizeToUse * 0.067f, 67, 18, false));
            // Set percentage text
            String formattedNumber = NumberFormat.getNumberInstance(Locale.US).format(batteryLevelPercentage);
            remoteViews.setImageViewBitmap(R.id.batteryPer, TextBitmapWithOutPadding.createTextBitmap(context, formattedNumber + "%", sizeToUse * 0.125f, 64, 17, false));
            remoteViews.setImageViewBitmap(R.id.battery_text, TextBitmapCreator.createTextBitmap(context, "Battery", sizeToUse * 0.119f, 64, 17, false));

            remoteViews.setViewLayoutMargin(R.id.battery_text, RemoteViews.MARGIN_START, sizeToUse * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.battery_text, RemoteViews.MARGIN_TOP, sizeToUse * 0.038f, TypedValue.COMPLEX_UNIT_DIP);

            int emptyColor = context.getColor(R.color.white30);
            float density = context.getResources().getDisplayMetrics().density;

            // The bar is drawn in pixels, not dp. At 200 dp and a density of 2.75 it is 200 × 0.8
            // × 2.75 = 440 px wide and 88 px high. Math.max keeps both at least 1, because
            // createBitmap rejects a zero size.
            int barWidthPx = Math.max(1, (int) (sizeToUse * 0.8f * density));
            int barHeightPx = Math.max(1, (int) (sizeToUse * 0.16f * density));

            float progress = batteryLevelPercentage / 100f;

            int bitmapWidth = barWidthPx > 0 ? barWidthPx : 1;
            int bitmapHeight = barHeightPx > 0 ? barHeightPx : 1;
            // These two lines clamp the progress to the range 0–1.
            progress = progress < 0f ? 0f : progress;
            progress = progress > 1f ? 1f : progress;

            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // A corner radius of half the height turns both ends into semicircles.
            float cornerRadius = bitmapHeight * 0.5f;
            paint.setColor(emptyColor);
            canvas.drawRoundRect(new RectF(0, 0, bitmapWidth, bitmapHeight), cornerRadius, cornerRadius, paint);

            float filledWidth = bitmapWidth * progress;
            // The fill is at least as wide as the bar is tall, so even 0% shows a full round cap.
            // For example, 5% of 440 px is 22 px, which is raised to 88 px.
            float minFilledWidth = bitmapHeight;
            if (filledWidth < minFilledWidth) {
                filledWidth = minFilledWidth;
            }
            // The minimum can exceed the bar width for very short bars, so the fill is capped back
            // to the full width.
            if (filledWidth > bitmapWidth) {
                filledWidth = bitmapWidth;
            }

            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(new RectF(0, 0, filledWidth, bitmapHeight), cornerRadius, cornerRadius, paint);

            remoteViews.setImageViewBitmap(R.id.progressBar, bitmap);

            // Tapping the widget opens the configuration screen in reconfigure mode. The
            // power-usage intent travels as an extra along with the label "Battery Settings".
            Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
            configIntent.putExtra("action_label", "Battery Settings");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    configIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            remoteViews.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
        }
        WidgetCaptureUpdates.update(appWidgetManager,appWidgetId, remoteViews);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The view is rerendered at the new size before scheduleResize is called.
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
        // The framework calls onDisabled when the last instance is removed. unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered on that context.
        super.onDisabled(context);
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e(BatteryWidget1.class.getSimpleName(), "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        if (batteryReceiver == null) {
            BatteryWidget1.registerBatteryReceiver(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // For an update action, super.onReceive has already sent the ids to onUpdate before this
        // loop runs.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidget1.class);

            for (int appWidgetId : appWidgetIds) {
                // The current options supply the size, so every rerender keeps the instance's
                // present dimensions.
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Registration is checked again here because a process restart clears the static field,
        // while onEnabled fires only when the first instance is added.
        ServiceHelper.startServiceIfNotStarted(context, BatteryWidget1.class, ThemeCheckerService.class);
        if (batteryReceiver == null) {
            BatteryWidget1.registerBatteryReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }
}
