/*
 * Draws a home-screen widget that shows, as a percentage, how full the device's internal data
 * partition is, over a blurred copy of the wallpaper. Updates, resizes, and battery or date
 * broadcasts all lead into updateWidget. It checks a per-class unlock flag, builds the layout,
 * sizes it from the host's maximum height capped by a saved preference, and pushes it through
 * WidgetCaptureUpdates. One static receiver for battery and date broadcasts is registered on the
 * application context when needed and removed with the last instance. prepareHintBlur is a
 * separate entry point that shows a hint on unplaced widgets or starts a background blur job for
 * each placed one.
 */
package com.renroza.liquidglass.widgets.componants.creative;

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
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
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

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.TimeTickReceiver;

public class StorageWidgetProgressR extends AppWidgetProvider {

    /**
     * Shared by all instances and calls, and null means no receiver is registered.
     * registerReceiver17 sets it and onDisabled clears it. The null checks in onUpdate, onEnabled
     * and registerReceiver17 keep it from being registered twice.
     */
    public static TimeTickReceiver dateBatteryReceiver;


    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into the matching callbacks, so the
        // check below only adds handling for two extra actions.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // A battery or date broadcast redraws every instance of this provider, and updateWidget
        // queries StatFs again each time, so the percentage is current.
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getOurWidgetIds(appWidgetManager, context, StorageWidgetProgressR.class);

            // Loop through each widget and update it
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // onEnabled runs only when the first instance is added, so this also registers the
        // receiver when the static field is null after the process has restarted.
        if (dateBatteryReceiver == null) {
            registerReceiver17(context);
        }

        ServiceHelper.startServiceIfNotStarted(context, StorageWidgetProgressR.class, ThemeCheckerService.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
    }


    @Override
    public final void onEnabled(Context context) {
        if (dateBatteryReceiver == null)registerReceiver17(context);
    }

    /**
     * Registration goes through the application context because a context handed to a
     * BroadcastReceiver may not register receivers. On API 33 and later the not-exported flag is
     * supplied as well.
     */
    public static void registerReceiver17(Context context) {
        if (dateBatteryReceiver == null) {
            dateBatteryReceiver = new TimeTickReceiver(0);
            IntentFilter intentFilter = WidgetHelper.intentFilterOf(Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_DATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateBatteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateBatteryReceiver, intentFilter);
            }
        }
    }

    /**
     * For each instance, reads the saved blur centre and size from WidgetConfigureActivity. An
     * unplaced widget gets the hint layout. Otherwise a HandlerThread named with the widget ID
     * runs a WidgetHintUpdater off the main thread, and the thread itself is passed to it as well.
     */
    public static void prepareHintBlur(Context context) {
        int[] appWidgetIds = WidgetUtils.getOurWidgetIds(AppWidgetManager.getInstance(context), context, StorageWidgetProgressR.class);
        if (appWidgetIds != null)
            for (int i : appWidgetIds) {
                int hintBlurCenterX = WidgetConfigureActivity.getSavedX(i, context);
                int hintBlurCenterY = WidgetConfigureActivity.getSavedY(i, context);
                float hintBlurWidthDp  = WidgetConfigureActivity.getSavedWidth(i, context);
                float hintBlurHeightDp = WidgetConfigureActivity.getSavedHeight(i, context);
                Context appContext = context.getApplicationContext();
                // For example, a centre of (-1, 200) or a width of 0 takes this branch. The blur
                // job runs only when both coordinates are zero or more and both sizes are
                // positive.
                if (hintBlurCenterX < 0 || hintBlurCenterY < 0 || hintBlurWidthDp <= 0 || hintBlurHeightDp <= 0) {
                    // The hint state hides the data views and shows the hint text, the inverse of
                    // what updateWidget sets, and a tap still reaches the configure screen through
                    // createClickIntent.
                    RemoteViews unconfiguredWidget = new RemoteViews(appContext.getPackageName(), R.layout.storage_widget_progress_r);
                    unconfiguredWidget.setViewVisibility(R.id.bat_data, View.GONE);
                    unconfiguredWidget.setViewVisibility(R.id.rom_value, View.GONE);
                    unconfiguredWidget.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    unconfiguredWidget.setOnClickPendingIntent(R.id.widget_layout, createClickIntent(i, appContext));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), i, unconfiguredWidget);
                    continue;
                }
                HandlerThread ht = new HandlerThread(StringFormatter.join("RomRHintBlur-", i));
                ht.start();
                // The casts truncate the sizes to whole dp, so 72.9 becomes 72.
                new Handler(ht.getLooper()).post(new WidgetHintUpdater(
                        appContext, hintBlurCenterX, hintBlurCenterY,
                        (int) hintBlurWidthDp, (int) hintBlurHeightDp,
                        i, ht, 4));
            }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize step is scheduled first; newOptions then carries the host's new size limits
        // into the redraw.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        // The unlock flag is keyed by this class's simple name, and a missing key reads as false.
        // In that case only the fallback layout is shown, with its tap going to LicenseGate's
        // recovery intent, and nothing else is drawn.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!preferences.getBoolean(StorageWidgetProgressR.class.getSimpleName(), false)){

            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.storage_widget_progress_r);

        // Blurred wallpaper bitmap -- with dynamic theme overlay applied
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBitmap != null) {
            // Apply saved palette/mode overlay
            BlurConfig cfg = BlurConfig.load(context);
            int overlayColor = cfg.getDarkLightColor();
            if (overlayColor != 0) {
                // A Canvas can only draw into a mutable bitmap, so the blur is copied as mutable
                // before the overlay is painted. An overlay colour of 0 skips both the copy and
                // the drawing.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas c = new Canvas(blurBitmap);
                Paint overlay = WidgetHelpers.createFillPaint(overlayColor);
                // SRC_ATOP paints the colour only over pixels the blur already has and keeps their
                // alpha, so transparent areas stay transparent.
                overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                c.drawPaint(overlay);
            }
            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            // Apply surface tint if configured
            int tintColor = cfg.getTintColor();
            if (tintColor != 0) {
                // The tint is an ImageView colour filter applied at display time, not baked into
                // the bitmap.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // Undoes the hint state that prepareHintBlur may have set for this widget.
        views.setViewVisibility(R.id.bat_data, View.VISIBLE);
        views.setViewVisibility(R.id.rom_value, View.VISIBLE);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        // Calculate and display internal storage usage
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        // Block counts times block size give bytes, and available blocks are those usable by apps.
        // Example: 1,000,000 blocks of 4096 bytes with 250,000 available gives 4,096,000,000 total
        // and 1,024,000,000 free.
        long totalSpace = stat.getBlockCountLong() * blockSize;
        long freeSpace = stat.getAvailableBlocksLong() * blockSize;
        // The used share has one decimal: the sizes above give (4,096,000,000 − 1,024,000,000) /
        // 4,096,000,000 × 100 = 75.0%. String.format uses the default locale, so some locales show
        // a comma as the separator.
        String storageUsage = String.format("%.1f%%", (double) (totalSpace - freeSpace) / totalSpace * 100);

        // Check for responsive design
        if (options != null) {
            // A missing key leaves the preference value as the height.
            int widgetMaxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            // Cap the widget height with the saved oval maximum
            int max = preferences.getInt("pref_oval_max_height", 72);

            Log.d("Check value", String.valueOf(max));

            // The smaller of the host height and the preference wins. A 110 dp host with the
            // default 72 gives 72, while a 60 dp host gives 60. Every size below is a fraction of
            // this value, so changing it rescales the whole layout.
            float maxHeight = widgetMaxHeight > max ? max : widgetMaxHeight;

            // At a height of 72 the percentage is drawn at 15.12 and the label at 14.4. The
            // remaining arguments go to TextBitmapCreator unchanged.
            views.setImageViewBitmap(R.id.storage, TextBitmapCreator.createTextBitmap(context, storageUsage, maxHeight * 0.21f, 64, 17, false));
            views.setImageViewBitmap(R.id.storage_text, TextBitmapCreator.createTextBitmap(context, "Storage", maxHeight * 0.20f, 64, 18, false));

            // At a height of 72 both texts start 62.64 dp from the start edge, well past the icon
            // views, whose start margins are 11.16 dp and 1.8 dp.
            views.setViewLayoutMargin(R.id.storage_text, RemoteViews.MARGIN_START, maxHeight * .87f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.storage, RemoteViews.MARGIN_START, maxHeight * .87f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.storage, RemoteViews.MARGIN_BOTTOM, maxHeight * .25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.storage_text, RemoteViews.MARGIN_TOP, maxHeight * .29f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.storage_icon, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            // WidgetHelper.applyWidthAndScale receives views, the icon's ID, the height and two
            // factors. Its return value becomes both the height and width of icon_bg, keeping that
            // view square.
            float iconBgSize = WidgetHelper.applyWidthAndScale(maxHeight, 2.2f, views, R.id.storage_icon, TypedValue.COMPLEX_UNIT_DIP, maxHeight, 0.71f);
            views.setViewLayoutHeight(R.id.icon_bg, iconBgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, iconBgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, maxHeight * .155f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.storage_icon, RemoteViews.MARGIN_START, maxHeight * .025f, TypedValue.COMPLEX_UNIT_DIP);

            // Set the round icon based on responsive height
            Bitmap bitmap = createRoundIconBitmap(context, maxHeight);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, bitmap);
            }

            views.setViewLayoutHeight(R.id.widget_layout, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            BlurConfig iconTintCfg = BlurConfig.load(context);
            int iconTintColorRaw = iconTintCfg.getIconTintColor();
            // An icon tint of 0 leaves every icon view unfiltered. Otherwise the percentage, label
            // and circle get the raw colour.
            if (iconTintColorRaw != 0) {
                // Apply to all icon elements
                views.setInt(R.id.storage, "setColorFilter", iconTintColorRaw);
                // Darken the storage icon when the tint alpha is above 60
                int storageIconFinal = iconTintCfg.iconTintAlpha <= 60 || iconTintColorRaw == 0
                        ? iconTintColorRaw
                        : WidgetUtils.scaledArgb(Color.blue(iconTintColorRaw), 0.4f, Color.alpha(iconTintColorRaw),
                                Math.round(Color.red(iconTintColorRaw) * 0.4f), Math.round(Color.green(iconTintColorRaw) * 0.4f));
                // At alpha 60 or below the raw tint is used. Above that, red and green reach
                // WidgetUtils.scaledArgb already multiplied by 0.4 (a red of 200 becomes 80),
                // together with blue, alpha and the 0.4 factor.
                views.setInt(R.id.storage_icon, "setColorFilter", storageIconFinal);
                views.setInt(R.id.storage_text, "setColorFilter", iconTintColorRaw);
                views.setInt(R.id.icon_bg, "setColorFilter", iconTintColorRaw);
            }
        }

        // On the unlocked path the tap target is attached whether or not options were supplied.
        views.setOnClickPendingIntent(R.id.widget_layout, createClickIntent(appWidgetId, context));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

    }

    /**
     * The tap opens WidgetConfigureActivity in reconfigure mode and carries a nested settings
     * intent and a label as extras for that activity to use.
     */
    public static PendingIntent createClickIntent(int appWidgetId, Context context) {
        Intent clickIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        clickIntent.putExtra("reconfigure", true);

        // Route the storage data tap to system storage settings, falling back to broader settings screens
        Intent settingsIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        // resolveActivity returns null when no installed activity handles the intent. The chain
        // tries internal storage settings, then application settings, and finally the top-level
        // settings screen, which is used without a check.
        if (settingsIntent.resolveActivity(context.getPackageManager()) == null) {
            settingsIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (settingsIntent.resolveActivity(context.getPackageManager()) == null) {
                settingsIntent = new Intent(Settings.ACTION_SETTINGS);
            }
        }
        clickIntent.putExtra("single_tap_action", settingsIntent);
        clickIntent.putExtra("action_label", "Storage Info");
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The widget ID is the request code, so each instance gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras on every redraw.
        return WidgetTapIntents.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The shared receiver is left in place here; onDisabled removes it after the last instance
        // is gone.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Unregistering a receiver the application context does not hold throws
        // IllegalArgumentException, and that case is only logged. The field is reset to null only
        // after a successful unregister.
        if (dateBatteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateBatteryReceiver);
                dateBatteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("StorageWidgetProgressRTAG", "Receiver was not registered");
            }
        }
    }

    /**
     * Draws a white filled circle on a transparent square: with the corner radius at half the side
     * (86 px gives 43) the rounded rectangle is a circle. The side comes from
     * WidgetHelper.scaleAndRound given the dp height, 0.6 and the display density. A side of zero
     * or less returns null before Bitmap.createBitmap could reject it.
     */
    private static Bitmap createRoundIconBitmap(Context context, float heightDp) {
        int sizePx = WidgetHelper.scaleAndRound(heightDp, 0.6f, context.getResources().getDisplayMetrics().density);
        if (sizePx <= 0) return null;

        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF(0, 0, sizePx, sizePx);
        float radius = sizePx / 2f;
        canvas.drawRoundRect(rect, Math.max(radius, 0f), Math.max(radius, 0f), WidgetHelper.createColorPaint(1, Color.WHITE));
        return bitmap;
    }



}
