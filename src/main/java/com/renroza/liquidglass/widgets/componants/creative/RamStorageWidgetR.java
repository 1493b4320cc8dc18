/*
 * Renders a home-screen widget that shows used internal storage and used RAM as two ring gauges
 * with numeric labels over a blurred wallpaper background. The lifecycle callbacks keep one shared
 * static battery receiver registered while widgets exist. Updates and resizes go through
 * updateAppWidget, which picks the licensed or unlicensed layout, reads StatFs and ActivityManager
 * figures, and sizes everything from the smaller of the host's max height and a stored preference.
 * It then pushes the views via WidgetCaptureUpdates. updateAllWidgets instead shows a hint text,
 * either by handing work to a background thread when a saved position and size exist or by drawing
 * the hint layout straight away.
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
import com.renroza.liquidglass.widgets.helper.CircularProgressBitmapCreator;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Combined Storage + RAM widget.
 * Displays:
 * - Storage usage circular progress (progress1)
 * - Memory usage circular progress (progress2)
 * - Used storage in GB (storage)
 * - Used memory in GB (memory)
 */
public class RamStorageWidgetR extends AppWidgetProvider {

    /**
     * Single receiver shared by every instance of this provider. Null means nothing is registered,
     * and it is set back to null only after a successful unregister, so a failed unregister leaves
     * the field unchanged.
     */
    public static BatteryDateReceiver batteryReceiver;

    @Override
    public final void onEnabled(Context context) {
        // The null check avoids registering a second receiver when onUpdate has already registered
        // one.
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }
    }

    /**
     * Registers on the application context because the context given to a manifest receiver
     * callback does not allow registering receivers, and this registration must outlive that
     * callback.
     */
    public static void registerBatteryReceiver(Context context) {
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryDateReceiver(3);
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // RECEIVER_NOT_EXPORTED exists only from API 33, so older releases use the overload
            // without flags. On 33 and above the receiver does not take broadcasts sent by other
            // apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed. An IllegalArgumentException means the receiver
        // was not registered with this process, and it is only logged.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("MemoryWidgetTAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The static field is null in a fresh process even when widgets are already placed, so
        // registration is checked here as well as in onEnabled.
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, RamStorageWidgetR.class, ThemeCheckerService.class);

        // Each id is redrawn with its own options, so sizes follow that instance's bounds.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at the new size first, then asks the configure activity to schedule its resize
        // handling for this id.
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Refreshes every placed widget: with a saved position and size the hint is rendered on a
     * background thread, otherwise the hint layout is shown directly.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RamStorageWidgetR.class);
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            // A capture region counts as saved only if both coordinates are zero or more and both
            // sizes are above zero. The float sizes are truncated to int before being passed on.
            if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                // Each widget gets its own named HandlerThread, which is handed to the posted
                // runnable together with the widget id, so the hint rendering runs off the calling
                // thread.
                HandlerThread ht = new HandlerThread(StringFormatter.concat("RamStorageWidgetRHintBlur-", widgetId));
                ht.start();
                Handler h = new Handler(ht.getLooper());
                h.post(new WidgetHintUpdater3(appCtx, x, y, (int) width, (int) height, widgetId, ht, 12));
            } else {
                // Without a saved region the hint layout is pushed at once. Its hint text opens
                // the same configure flow as the storage tap.
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.ram_storage_widget_r);
                hideMetricViews(views);
                views.setOnClickPendingIntent(R.id.ram_hint_text, createStorageTapIntent(widgetId, appCtx));
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            }
        }
    }

    /**
     * Hides both rings, both icons and both labels and shows only the hint text. updateAppWidget
     * reverses exactly these visibilities when it draws the metrics.
     */
    public static void hideMetricViews(RemoteViews views) {
        views.setViewVisibility(R.id.progress1, View.GONE);
        views.setViewVisibility(R.id.progress2, View.GONE);
        views.setViewVisibility(R.id.bat_icon, View.GONE);
        views.setViewVisibility(R.id.earbuds_icon, View.GONE);
        views.setViewVisibility(R.id.storage, View.GONE);
        views.setViewVisibility(R.id.memory, View.GONE);
        views.setViewVisibility(R.id.ram_hint_text, View.VISIBLE);
    }

    /**
     * Builds a tap that opens WidgetConfigureActivity in reconfigure mode for this widget,
     * carrying the internal-storage settings intent as the single-tap action with the label
     * Storage. FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these extras, and
     * CLEAR_TOP reuses an open configure activity instead of stacking another.
     */
    public static PendingIntent createStorageTapIntent(int widgetId, Context context) {
        Intent storageIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        storageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent configIntent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", storageIntent);
        configIntent.putExtra("action_label", "Storage");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, Bundle options) {

        // Load shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;

        // The licence flag is stored under the class name and defaults to false, so a missing key
        // selects the unlicensed layout, whose tap opens the licence recovery intent.
        if (!prefs.getBoolean("RamStorageWidgetR", false)) {
            // Use the layout for when the widget is not licensed
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            // Use the actual widget layout
            views = new RemoteViews(context.getPackageName(), R.layout.ram_storage_widget_r);

            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int composite = config.getDarkLightColor();
                if (composite != Color.TRANSPARENT) {
                        // The loaded bitmap is copied as mutable because a Canvas can only draw
                        // into a mutable bitmap. SRC_ATOP paints the colour only where the blur
                        // already has alpha, so transparent corners stay transparent.
                        blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                        Canvas c = new Canvas(blurBitmap);
                        Paint p = WidgetHelpers.createColorPaint(composite);
                        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        c.drawPaint(p);
                    }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // The tint is applied as an ImageView colour filter on top of the composited
                // bitmap and is skipped when the configured colour is fully transparent.
                int tint = config.getTintColor();
                if (tint != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            // Undoes hideMetricViews. The tint colour returned while showing the memory label is
            // then applied to every icon, label and ring so they match.
            views.setViewVisibility(R.id.ram_hint_text, View.GONE);
            views.setViewVisibility(R.id.progress1, View.VISIBLE);
            views.setViewVisibility(R.id.progress2, View.VISIBLE);
            views.setViewVisibility(R.id.bat_icon, View.VISIBLE);
            views.setViewVisibility(R.id.earbuds_icon, View.VISIBLE);
            views.setViewVisibility(R.id.storage, View.VISIBLE);
            int color = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.memory, View.VISIBLE);
            views.setInt(R.id.bat_icon, "setColorFilter", color);
            views.setInt(R.id.earbuds_icon, "setColorFilter", color);
            views.setInt(R.id.storage, "setColorFilter", color);
            views.setInt(R.id.memory, "setColorFilter", color);
            views.setInt(R.id.progress1, "setColorFilter", color);
            views.setInt(R.id.progress2, "setColorFilter", color);


            // The bat_first tap opens the configure activity for this id with the storage settings
            // intent as its single-tap action, carrying the same extras as createStorageTapIntent.
            Intent storageIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
            Intent batFirstIntent = WidgetHelpers.createIntentWithFlags(
                    storageIntent,
                    Intent.FLAG_ACTIVITY_NEW_TASK,
                    context,
                    WidgetConfigureActivity.class
            );
            batFirstIntent.putExtra("appWidgetId", appWidgetId);
            batFirstIntent.putExtra("reconfigure", true);
            batFirstIntent.putExtra("single_tap_action", storageIntent);
            batFirstIntent.putExtra("action_label", "Storage");
            batFirstIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


            PendingIntent batFirstPI = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    batFirstIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            views.setOnClickPendingIntent(R.id.bat_first, batFirstPI);
        }

        // Retrieve Storage info
        StatFs storageStat = new StatFs(Environment.getDataDirectory().getPath());
        // Storage figures come from the data partition. Bytes are block count times block size,
        // and the percent is truncated by the int cast. Example: 128 GiB total with 32 GiB
        // available gives 96 GiB used and 75, and 75.9 would also show 75.
        long blockSize = storageStat.getBlockSizeLong();
        long totalBlocks = storageStat.getBlockCountLong();
        long freeBlocks = storageStat.getAvailableBlocksLong();
        long totalStorage = totalBlocks * blockSize;
        long freeStorage = freeBlocks * blockSize;
        long usedStorage = totalStorage - freeStorage;
        int storagePercent = (int) ((usedStorage * 100.0f) / totalStorage);

        String.format("%d%%", storagePercent);

        // Retrieve Memory info
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalRam = memoryInfo.totalMem;
        long availRam = memoryInfo.availMem;
        // Used RAM is total minus available memory as reported by ActivityManager. Example: 8 GiB
        // total and 3 GiB available give 62.5, stored as 62.
        long usedRam = totalRam - availRam;
        int memoryPercent = (int) ((usedRam * 100.0f) / totalRam);


        String.format("%d%%", memoryPercent);

        // For texts: display storage and memory in GB instead of percentages
        StatFs usedStorageStat = new StatFs(Environment.getDataDirectory().getPath());
        long usedBlockSize = usedStorageStat.getBlockSizeLong();
        // The labels show amounts rather than percents. Storage is whole GiB after integer
        // division, so 96.7 GiB prints 96. Memory keeps one decimal, so 5 GiB used prints 5.0.
        // Both use the default locale, so the decimal separator can be a comma.
        String storageText = String.format("%d",
                (usedStorageStat.getBlockCountLong() * usedBlockSize
                        - usedStorageStat.getAvailableBlocksLong() * usedBlockSize) / (1024L * 1024 * 1024));
        ActivityManager usedRamManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo usedRamInfo = new ActivityManager.MemoryInfo();
        usedRamManager.getMemoryInfo(usedRamInfo);
        String memoryText = String.format("%.1f", (usedRamInfo.totalMem - usedRamInfo.availMem) / 1_073_741_824.0);

        if (options != null) {
            // The host's max height defaults to Integer.MAX_VALUE, so when the key is missing the
            // stored preference (72 by default) wins the min below. When options are null, no
            // rings, labels or sizes are set at all.
            int widgetSize = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            // Compare with SharedPreferences value
            int prefsMaxHeight = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(prefsMaxHeight));

            int sizeToUse = Math.min(widgetSize, prefsMaxHeight);

            // All sizes scale from sizeToUse. With 72, the icons become 25.2 dp each way, the tap
            // area bat_first becomes 72 dp tall, the label size is 14.4, and the label top margin
            // is 39.6 dp.
            float textR1 = sizeToUse * 0.35f;
            // Set sizes for images
            views.setViewLayoutHeight(R.id.earbuds_icon, textR1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.earbuds_icon, textR1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.bat_icon, textR1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.bat_icon, textR1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.bat_first, sizeToUse, TypedValue.COMPLEX_UNIT_DIP);
            float scale = context.getResources().getDisplayMetrics().density;
            // The ring bitmap is in pixels, so dp is multiplied by density. For example, 72 × 0.86
            // × 2.75 = 170.28 truncates to 170 px, and the stroke is 11% of that, 18.7 px.
            int originalSize = (int) (sizeToUse * 0.86f * scale);
            int trackColor = context.getColor(R.color.white30);
            int progressColor = context.getColor(R.color.white);
            float strokeWidth = originalSize * 0.11f;

            // Both rings share size, stroke, colours and the two angle arguments, so they differ
            // only in the percent drawn: storage goes to progress1 and memory to progress2.
            Bitmap singleProgressBitmap1 =
                    CircularProgressBitmapCreator.createCircularProgressBitmap(
                            context,
                            storagePercent,
                            originalSize,
                            strokeWidth,
                            trackColor,
                            progressColor,
                            156f,
                            228f
                    );

            views.setImageViewBitmap(R.id.progress1, singleProgressBitmap1);

            Bitmap singleProgressBitmap2 =
                    CircularProgressBitmapCreator.createCircularProgressBitmap(
                            context,
                            memoryPercent,
                            originalSize,
                            strokeWidth,
                            trackColor,
                            progressColor,
                            156f,
                            228f
                    );

            views.setImageViewBitmap(R.id.progress2, singleProgressBitmap2);

            float textR = sizeToUse * 0.2f;

            // Both labels are rendered to bitmaps at textR and pushed down by the same top margin,
            // so they sit at the same height under their rings.
            Bitmap textBitmapStorage = TextBitmapCreator.createTextBitmap(context, storageText, textR, 64, 17, false);
            views.setImageViewBitmap(R.id.storage, textBitmapStorage);
            float calculatedMargin = sizeToUse * 0.55f;
            views.setViewLayoutMargin(R.id.storage, RemoteViews.MARGIN_TOP, calculatedMargin, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap textBitmapMemory = TextBitmapCreator.createTextBitmap(context, memoryText, textR, 64, 17, false);
            views.setImageViewBitmap(R.id.memory, textBitmapMemory);

            views.setViewLayoutMargin(R.id.memory, RemoteViews.MARGIN_TOP, calculatedMargin, TypedValue.COMPLEX_UNIT_DIP);

        }
        // Pushes the assembled views for this id through WidgetCaptureUpdates, the same route the
        // hint paths use.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Lets the superclass finish, then hands the deleted ids to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

}
