/*
 * Renders a home-screen folder widget: each icon slot shows a chosen app's icon, cut to a circle,
 * and tapping a slot launches that app. onUpdate and onAppWidgetOptionsChanged both go through
 * updateFolderWidget, which reads per-widget settings from the "FolderWidgetPrefs" file (keys
 * suffixed with the widget id), draws the icon bitmaps, sizes the slots and pushes one
 * RemoteViews. Each slot's tap is a broadcast back to this provider with action "OPEN_APP" and the
 * slot index, which onReceive maps to a package through getSelectedApps, so slot order and list
 * order must match. Icon-pack icons come from loadIconFromPack, which tries appfilter.xml, then
 * direct resource names, then looser name guesses. refreshHintWidgets separately redraws widgets
 * that have no stored capture rect.
 */
package com.renroza.liquidglass.widgets.componants.folder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

/**
 * Holds no instance state; every value it uses is re-read from shared preferences, the widget
 * options or the package manager on each callback.
 */
public class FolderWidgetR extends AppWidgetProvider {

    /**
     * Only changes visibility: the eight icon views and the four-dot button are hidden and the
     * hint text is shown. Bitmaps already set on the icon views are left as they are.
     */
    public static void hideIconsShowHint(RemoteViews views) {
        views.setViewVisibility(R.id.four_dot, View.GONE);
        views.setViewVisibility(R.id.app_icon_1, View.GONE);
        views.setViewVisibility(R.id.app_icon_2, View.GONE);
        views.setViewVisibility(R.id.app_icon_3, View.GONE);
        views.setViewVisibility(R.id.app_icon_4, View.GONE);
        views.setViewVisibility(R.id.app_icon_5, View.GONE);
        views.setViewVisibility(R.id.app_icon_6, View.GONE);
        views.setViewVisibility(R.id.app_icon_7, View.GONE);
        views.setViewVisibility(R.id.app_icon_8, View.GONE);
        views.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
    }

    /**
     * Builds a PendingIntent that opens the configure activity in reconfigure mode, with the
     * app-selection intent nested inside it as the "single_tap_action" extra. updateFolderWidget
     * builds the same intent for the four-dot button, so the two must be changed together.
     */
    public static PendingIntent createEditPendingIntent(int appWidgetId, Context context) {
        Intent appSelectionIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, AppSelectionActivityR.class, "appWidgetId");
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", appSelectionIntent);
        configIntent.putExtra("action_label", "Edit Folder");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Only widgets of this provider are visited, and a null id array is skipped. Each one either
     * gets the hint layout right away or gets its own background thread that produces the blurred
     * hint background.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderWidgetR.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // A manager is fetched again for each widget and used for the update below.
                AppWidgetManager appWidgetManagerLocal = AppWidgetManager.getInstance(context);
                int wallpaperX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int wallpaperY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                // getSavedWidth and getSavedHeight return floats that are truncated when handed to
                // the task, for example 312.7 becomes 312.
                float wallpaperScale = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float wallpaperCropAspect = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                // The application context is used both for the views and for the task, which runs
                // on another thread after this method has returned.
                android.content.Context looperContext = context.getApplicationContext();
                // A negative position or non-positive size means no capture rect is
                // stored, so the widget shows only the hint, and tapping it opens the editor.
                if (wallpaperX < 0 || wallpaperY < 0 || wallpaperScale <= 0 || wallpaperCropAspect <= 0) {
                    // A fresh RemoteViews built from the folder layout, so nothing set by an
                    // earlier full update is carried over.
                    RemoteViews rv = new RemoteViews(looperContext.getPackageName(), R.layout.folder_widget_r);
                    hideIconsShowHint(rv);
                    rv.setOnClickPendingIntent(R.id.folder_hint_text, createEditPendingIntent(appWidgetId, looperContext));
                    WidgetCaptureUpdates.update(appWidgetManagerLocal, appWidgetId, rv);
                    continue;
                }
                // Each widget gets its own named thread, for example "FolderWidgetRHintBlur-42"
                // for widget 42, and the thread object is passed to the task together with the
                // rect and the widget id.
                HandlerThread looperThread = new HandlerThread("FolderWidgetRHintBlur-" + appWidgetId);
                looperThread.start();
                Handler looperHandler = new Handler(looperThread.getLooper());
                // Blur the hint background off the main thread.
                looperHandler.post(new WidgetHintTask5(looperContext, wallpaperX, wallpaperY, (int) wallpaperScale,
                        (int) wallpaperCropAspect, appWidgetId, looperThread, 8));
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling super first lets the standard update, options and delete broadcasts reach their
        // callbacks before the custom action is checked.
        super.onReceive(context, intent);

        if ("OPEN_APP".equals(intent.getAction())) {
            // A missing widget id leaves the intent at INVALID_APPWIDGET_ID, and the tap does
            // nothing. A missing position defaults to slot 0.
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            int position = intent.getIntExtra("APP_POSITION", 0);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                ArrayList<String> selectedApps = getSelectedApps(appWidgetId, context);
                // Positions past the end of the stored list are ignored: with three selected apps,
                // a tap on slot 5 launches nothing.
                if (position < selectedApps.size()) {
                    String packageName = selectedApps.get(position);
                    PackageManager packageManager = context.getPackageManager();
                    // Returns null when the package has no launcher activity or is no longer
                    // installed, and then the tap does nothing.
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        // NEW_TASK is needed because the activity is started from a broadcast
                        // receiver context, not from an activity.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service is started before any widget is drawn, then each id is rendered with the
        // options its host reported.
        ServiceHelper.startServiceIfNotStarted(context, FolderWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Options are fetched per widget so that the icon size and slot layout match each
            // widget's actual size.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateFolderWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws with the new options straight away, then asks the configure activity to schedule
        // its resize handling for this widget.
        updateFolderWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is delegated entirely to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds one RemoteViews for a widget and sends it once at the end. It picks the layout from a
     * preference flag, applies the blurred background, draws a circular bitmap for each slot,
     * wires each slot's tap, sizes the root and the slots, wires the four-dot button, then calls
     * WidgetCaptureUpdates.update. A null options bundle is allowed: icon size then falls back to
     * 48 dp and the slot sizing block is skipped.
     */
    public static void updateFolderWidget(Context context, AppWidgetManager appWidgetManager,
                                           int appWidgetId, Bundle options) {

        // ─── Read responsive-mode thresholds from the default shared preferences ──────
        android.content.SharedPreferences __gp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Both limits come from the default preferences and are used only in the slot sizing
        // further down, where a widget shorter than the first value has its base size taken from
        // its width, capped by the second.
        final int RESP_MIN_HEIGHT_THRESHOLD   = __gp.getInt("widget_min_height_threshold",  145);
        final int RESP_MIN_WIDTH_FOR_SCALING  = __gp.getInt("widget_max_width_for_scaling", 200);

        // ─── License gate ─────────────────────────────────────────────
        RemoteViews views;
        // The flag is stored under this class's name and defaults to false, so until it is set the
        // widget shows the alternate layout, whose tap goes to LicenseGate.recoveryIntent.
        if (!__gp.getBoolean("FolderWidgetR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.folder_widget_r);

            // Apply blurred background from cached wallpaper bitmap
            Bitmap wallpaperBlur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Null when no blurred bitmap is cached for this widget; the background view then
            // keeps whatever the layout gives it.
            if (wallpaperBlur != null) {
                // Apply dark/light mode color filter via PorterDuff SRC_ATOP
                com.renroza.liquidglass.widgets.helper.BlurConfig cfg =
                        com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                int colorFilter = cfg.getDarkLightColor();
                if (colorFilter != 0) {
                    // The loaded bitmap is copied as mutable because a Canvas cannot draw into an
                    // immutable bitmap. Painting a copy also leaves the loaded bitmap itself
                    // unchanged.
                    wallpaperBlur = wallpaperBlur.copy(wallpaperBlur.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(wallpaperBlur);
                    android.graphics.Paint paint = WidgetHelpers.createColorPaint(colorFilter);
                    // SRC_ATOP paints the colour only where the bitmap already has coverage, so
                    // transparent areas of the background stay transparent.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, wallpaperBlur);
                // The tint is applied as a view colour filter on top of the colour baked in above;
                // 0 means no tint.
                int blurTint = cfg.getTintColor();
                if (blurTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", blurTint);
                }
            }

            // A full render hides the hint that refreshHintWidgets shows.
            views.setViewVisibility(R.id.folder_hint_text, View.GONE);

            // Tint the four-dot manage icon to match the theme.
            int fourDotTint = WidgetHelper.getThemeTint(context, views, R.id.four_dot, 0);
            // The four-dot button gets its colour from WidgetHelper.getThemeTint for this layout.
            views.setInt(R.id.four_dot, "setColorFilter", fourDotTint);
        }

        ArrayList<String> selectedApps = getSelectedApps(appWidgetId, context);
        // Missing settings default to the app's own icons ("default") and to grayscale on.
        String iconPack = WidgetUtils.getPrefString("icon_pack_", appWidgetId, context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE), "default");
        boolean isGrayscaleEnabled = WidgetHelper.getPrefBoolean("grayscale_", appWidgetId, context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE), true);
        int iconOpacity = getIconOpacity(appWidgetId, context);
        // getIconOpacity already clamps to 50..100, so the percent maps to alpha as follows: 75
        // gives 75 × 2.55 = 191.25, which rounds to 191; 50 gives 127.5, which rounds to 128; 100
        // gives 255. The clamp after it keeps alpha within 128..255.
        float opacityPercent = Math.max(50, Math.min(100, iconOpacity));
        int iconAlpha = Math.round(opacityPercent * 2.55f);
        iconAlpha = Math.max(128, Math.min(255, iconAlpha));

        // Quality & memory control variables
        long totalMemoryUsed = 0;
        // 8 × 1024 × 1024 = 8,388,608 bytes. One 192 px ARGB_8888 icon takes 192 × 192 × 4 =
        // 147,456 bytes.
        final int MEMORY_LIMIT = 8 * 1024 * 1024; // 8MB total limit
        final int MAX_ICON_SIZE = 192; // Maximum icon size in pixels
        final Bitmap.Config ICON_CONFIG = iconConfig;

        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Asked once per render for every launcher activity. A selected package with no launcher
        // activity finds no match below and its slot is left blank.
        List<ResolveInfo> availableApps = packageManager.queryIntentActivities(mainIntent, 0);

        // Calculate optimal icon size based on widget options
        int targetIconSizeNum = 48; // Default fallback

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
            // The smaller side decides the icon size: for example 140 × 250 dp gives 140.
            int minDimension = Math.min(minWidth, minHeight);

            // Scale icon proportionally with widget size
            if (minDimension <= 80) {
                targetIconSizeNum = 36; // Very small widgets
            } else if (minDimension >= 200) {
                targetIconSizeNum = 64; // Large widgets - high quality
            } else {
                // Linear scaling between 80-200dp range
                float ratio = (minDimension - 80f) / (200f - 80f);
                targetIconSizeNum = 36 + (int)(ratio * 28); // 36-64dp range
            }

            Log.d("FolderWidgetR", "Widget " + minWidth + "x" + minHeight + " → icon " + targetIconSizeNum + "dp");
        }

        // Apply quality cap and density scaling
        int targetIconSize = Math.round(targetIconSizeNum * context.getResources().getDisplayMetrics().density);
        targetIconSize = Math.min(targetIconSize, MAX_ICON_SIZE); // Cap to maximum

        Log.d("FolderWidgetR", "Widget " + appWidgetId + " icon size: " + targetIconSizeNum + "dp (" + targetIconSize + "px)");

        // Slot i is the view named "app_icon_" + (i + 1), looked up by name at run time, and it
        // shows the i-th entry of the selected-apps list.
        for (int i = 0; i < 9; i++) {
            String iconViewId = "app_icon_" + (i + 1);
            int iconViewResId = context.getResources().getIdentifier(iconViewId, "id", context.getPackageName());

            if (i < selectedApps.size() && i < availableApps.size()) {
                String packageName = selectedApps.get(i);
                ResolveInfo targetApp = null;

                // Linear search over the launcher activities; when a package has several, the
                // first one returned by the query supplies the icon.
                for (ResolveInfo app : availableApps) {
                    if (app.activityInfo.packageName.equals(packageName)) {
                        targetApp = app;
                        break;
                    }
                }

                if (targetApp != null) {
                    Drawable appIcon = null;

                    // Any failure in the icon pack is logged and the app's own icon is used
                    // instead, so a broken pack never leaves a slot empty by itself.
                    if (iconPack != null && !iconPack.equals("default")) {
                        try {
                            appIcon = loadIconFromPack(context, targetApp, iconPack);
                        } catch (Exception e) {
                            Log.e("FolderWidgetR", "Error loading icon from pack", e);
                        }
                    }

                    if (appIcon == null) {
                        appIcon = targetApp.loadIcon(context.getPackageManager());
                    }

                    Bitmap iconBitmap = null;
                    if (appIcon != null) {
                        // Fall back to the maximum size if no size was computed, and cap it
                        int finalIconSize = Math.min(targetIconSize > 0 ? targetIconSize : MAX_ICON_SIZE, MAX_ICON_SIZE);

                        try {
                            // Create high-quality bitmap with defensive memory handling
                            iconBitmap = Bitmap.createBitmap(finalIconSize, finalIconSize, ICON_CONFIG);
                            Canvas canvas = new Canvas(iconBitmap);
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                            // High-quality paint with anti-aliasing
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);
                            paint.setDither(true);

                            // The grayscale filter is set on the paint that copies the content
                            // bitmap onto the output, so the drawable itself is not changed on
                            // this path.
                            if (isGrayscaleEnabled) {
                                ColorMatrix colorMatrix = new ColorMatrix();
                                colorMatrix.setSaturation(0f);
                                ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);
                                paint.setColorFilter(grayscaleFilter);
                            }

                            // Draw main icon content
                            Bitmap contentBitmap = Bitmap.createBitmap(finalIconSize, finalIconSize, ICON_CONFIG);
                            Canvas contentCanvas = new Canvas(contentBitmap);
                            contentCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                            appIcon.setBounds(0, 0, finalIconSize, finalIconSize);
                            appIcon.draw(contentCanvas);

                            // Create circular mask with smooth edges
                            Bitmap maskBitmap = Bitmap.createBitmap(finalIconSize, finalIconSize, ICON_CONFIG);
                            Canvas maskCanvas = new Canvas(maskBitmap);
                            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setAntiAlias(true);
                            maskPaint.setColor(Color.WHITE);
                            float centerX = finalIconSize / 2f;
                            float centerY = finalIconSize / 2f;
                            // The circle fills the square: at 138 px the centre is (69, 69) and
                            // the radius is 69.
                            float radius = finalIconSize / 2f;
                            maskCanvas.drawCircle(centerX, centerY, radius, maskPaint);

                            // Apply circular mask with high-quality composition
                            canvas.drawBitmap(contentBitmap, 0, 0, paint);
                            Paint maskingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                            canvas.drawBitmap(maskBitmap, 0, 0, maskingPaint);

                            // Immediate cleanup to prevent memory leaks
                            contentBitmap.recycle();
                            maskBitmap.recycle();

                        } catch (OutOfMemoryError oom) {
                            // Defensive error handling for memory pressure
                            Log.e("FolderWidgetR", "OOM creating icon at size " + finalIconSize, oom);
                            // A failed build leaves iconBitmap null, and the slot is then cleared
                            // to transparent below.
                            iconBitmap = null;
                        } catch (Exception e) {
                            Log.e("FolderWidgetR", "Error creating high quality icon", e);
                            iconBitmap = null;
                        }
                    }

                    if (iconBitmap != null) {
                        // getByteCount is width × height × bytes per pixel, for example 147,456
                        // for 192 px ARGB_8888.
                        int bitmapMemory = iconBitmap.getByteCount();

                        // Check memory limit before using
                        if (totalMemoryUsed + bitmapMemory > MEMORY_LIMIT) {
                            Log.w("FolderWidgetR", "Memory limit reached, using optimized icon");
                            iconBitmap.recycle();
                            iconBitmap = null;

                            // Defensive: try optimized version with better error handling
                            if (appIcon != null) {
                                int fallbackSize = Math.min(targetIconSize, MAX_ICON_SIZE);

                                try {
                                    // Lower quality config for fallback with memory safety
                                    Bitmap tempBitmap = Bitmap.createBitmap(fallbackSize, fallbackSize, Bitmap.Config.ARGB_4444);
                                    Canvas tempCanvas = new Canvas(tempBitmap);
                                    tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                                    Paint fallbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                    fallbackPaint.setAntiAlias(true);
                                    fallbackPaint.setFilterBitmap(true);

                                    Path fallbackClip = new Path();
                                    float cx = fallbackSize / 2f;
                                    float cy = fallbackSize / 2f;
                                    fallbackClip.addCircle(cx, cy, cx, Path.Direction.CW);
                                    // Here a clip path gives the circular shape instead of a
                                    // second mask bitmap, so no intermediate bitmaps are
                                    // allocated.
                                    tempCanvas.clipPath(fallbackClip);

                                    if (isGrayscaleEnabled) {
                                        ColorMatrix cm = new ColorMatrix();
                                        cm.setSaturation(0f);
                                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                                        // mutate gives the drawable its own state, so the
                                        // grayscale filter does not spread to other users of the
                                        // same icon drawable.
                                        appIcon = appIcon.mutate();
                                        appIcon.setColorFilter(filter);
                                    }

                                    appIcon.setBounds(0, 0, fallbackSize, fallbackSize);
                                    appIcon.draw(tempCanvas);
                                    iconBitmap = tempBitmap;
                                } catch (OutOfMemoryError oom) {
                                    Log.e("FolderWidgetR", "OOM creating optimized icon at size " + fallbackSize, oom);
                                    iconBitmap = null;
                                } catch (Exception ex) {
                                    Log.e("FolderWidgetR", "Error creating optimized icon", ex);
                                    iconBitmap = null;
                                }
                            }

                            // The total grows by the replacement's size; when the replacement
                            // could not be built, the size of the dropped bitmap is added instead.
                            if (iconBitmap != null) {
                                bitmapMemory = iconBitmap.getByteCount();
                            }
                            totalMemoryUsed += bitmapMemory;
                        } else {
                            totalMemoryUsed += bitmapMemory;
                        }

                        if (iconBitmap != null) {
                            // Per-app icon tint — blends the icon towards a hue-coloured version of its luminance
                            com.renroza.liquidglass.widgets.helper.BlurConfig appCfg =
                                    com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                            // iconTintAlpha is read as a percentage and clamped to 0..100; 0 skips
                            // tinting entirely.
                            int tintPct = Math.max(0, Math.min(100, appCfg.iconTintAlpha));
                            if (tintPct > 0) {
                                float alpha = tintPct / 100f;
                                float effectiveHue =
                                        com.renroza.liquidglass.widgets.helper.BlurConfig.getEffectiveIconHue(context, appCfg);
                                // Full saturation and full value give the pure hue colour; the
                                // tint pulls every pixel toward this colour, scaled by the pixel's
                                // luminance.
                                float[] hsv = {effectiveHue, 1f, 1f};
                                int rgb = Color.HSVToColor(hsv);
                                float r = Color.red(rgb)   / 255f;
                                float g = Color.green(rgb) / 255f;
                                float b = Color.blue(rgb)  / 255f;
                                float[] identityMat = {
                                        1, 0, 0, 0, 0,
                                        0, 1, 0, 0, 0,
                                        0, 0, 1, 0, 0,
                                        0, 0, 0, 1, 0
                                };
                                // These luminance weights turn r, g and b into brightness, so the
                                // tint matrix outputs hue colour × luminance in each channel.
                                float lr = 0.299f, lg = 0.587f, lb = 0.114f;
                                float[] tintMat = {
                                        r * lr, r * lg, r * lb, 0, 0,
                                        g * lr, g * lg, g * lb, 0, 0,
                                        b * lr, b * lg, b * lb, 0, 0,
                                        0,      0,      0,      1, 0
                                };
                                // Each entry is a weighted mix of the two matrices. With hue 0
                                // (red, so r = 1, g = 0, b = 0) and alpha 0.5, the red row becomes
                                // 0.6495, 0.2935, 0.057, the green row becomes 0, 0.5, 0 and the
                                // blue row 0, 0, 0.5. The alpha row stays as in the identity, so
                                // the transparent corners are kept.
                                float[] blended = new float[20];
                                for (int i2 = 0; i2 < 20; i2++) {
                                    blended[i2] = identityMat[i2] * (1f - alpha) + tintMat[i2] * alpha;
                                }
                                // The output is always ARGB_8888, even when the source came from
                                // the ARGB_4444 path.
                                Bitmap tintedBitmap = Bitmap.createBitmap(
                                        iconBitmap.getWidth(), iconBitmap.getHeight(),
                                        Bitmap.Config.ARGB_8888);
                                android.graphics.Paint tintPaint = MiscUtils.createPaint(true);
                                tintPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(blended)));
                                new Canvas(tintedBitmap).drawBitmap(iconBitmap, 0, 0, tintPaint);
                                // Once it has been drawn into the tinted copy, the source bitmap
                                // is recycled and the copy takes its place.
                                if (tintedBitmap != iconBitmap) {
                                    iconBitmap.recycle();
                                }
                                iconBitmap = tintedBitmap;
                            }

                            // A view filter of colour 0 adds no colour in ImageView's default
                            // SRC_ATOP mode, so only the colouring baked into the bitmap shows.
                            views.setInt(iconViewResId, "setColorFilter", 0);
                            if (iconBitmap != null) {
                                // The views hold this bitmap until they are sent, so it stays
                                // unrecycled.
                                views.setImageViewBitmap(iconViewResId, iconBitmap);
                            }
                            // Uses the alpha worked out near the top, always within 128..255.
                            views.setInt(iconViewResId, "setImageAlpha", iconAlpha);
                        } else {
                            // The bitmap could not be produced, so the slot is cleared.
                            views.setImageViewResource(iconViewResId, android.R.color.transparent);
                        }
                    } else {
                        // No drawable was obtained for the app, so the slot is cleared.
                        views.setImageViewResource(iconViewResId, android.R.color.transparent);
                    }
                } else {
                    // The selected package has no launcher activity, so the slot is cleared.
                    views.setImageViewResource(iconViewResId, android.R.color.transparent);
                }
            } else {
                // The slot is past the end of the selected list, so it is cleared. Every slot is
                // still wired to a tap below.
                views.setImageViewResource(iconViewResId, android.R.color.transparent);
            }

            // The broadcast comes back to this provider's onReceive with the widget id under
            // "appWidgetId" and the slot under "APP_POSITION".
            Intent openAppIntent = WidgetHelper.createActionIntent(context, FolderWidgetR.class, "OPEN_APP", "appWidgetId", appWidgetId);
            openAppIntent.putExtra("APP_POSITION", i);
            // The request code is widget id × 10 + slot, for example widget 7 slot 3 gives 73.
            // PendingIntent matching ignores extras, so without distinct codes the slots would
            // share one PendingIntent and FLAG_UPDATE_CURRENT would overwrite each slot's
            // position.
            PendingIntent openAppPendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId * 10 + i,
                    openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(iconViewResId, openAppPendingIntent);
        }

        // Integer division rounds down, so a total of about 1.3 MB is logged as 1.
        Log.d("FolderWidgetR", "Total memory used: " + (totalMemoryUsed / 1024 / 1024) + " MB");

        // A positive height from ResponsiveHeights fixes the root height in dp; otherwise it is
        // set to MATCH_PARENT, which is −1 and is therefore given in pixel units.
        int externalHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, FolderWidgetR.class.getName());
        if (externalHeightDp > 0) {
            views.setViewLayoutHeight(R.id.folder_widget, externalHeightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.folder_widget, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)) {
            // Sizing runs only once the host has reported both sizes; until then the layout
            // keeps its own icon sizes.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int baseIconSizeDp;
            // Short widgets size their slots from width, capped by the preference limit: 250 × 120
            // dp with the defaults gives min(250, 200) = 200. Taller widgets use the smaller side:
            // 180 × 300 gives 180.
            if (minHeight < RESP_MIN_HEIGHT_THRESHOLD) {
                baseIconSizeDp = Math.min(minWidth, RESP_MIN_WIDTH_FOR_SCALING);
            } else {
                baseIconSizeDp = Math.min(minWidth, minHeight);
            }

            // The external height also caps the base, so slots fit inside a root that has been
            // shortened.
            if (externalHeightDp > 0) {
                baseIconSizeDp = Math.min(baseIconSizeDp, externalHeightDp);
            }

            // Each slot is 23.7 % of the base: 200 gives 47.4 dp and 180 gives about 42.7 dp.
            float iconSizeDp = baseIconSizeDp * 0.237f;

            // The fd_ containers and the app_icon_ views get the same square size. The dp-valued
            // setViewLayoutWidth and setViewLayoutHeight calls on RemoteViews are available from
            // Android 12 (API 31).
            views.setViewLayoutHeight(R.id.fd_1, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_1, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_2, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_2, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_3, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_3, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_4, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_4, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_5, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_5, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_6, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_6, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_7, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_7, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_8, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_8, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_1, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_1, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_2, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_2, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_3, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_3, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_4, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_4, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_5, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_5, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_6, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_6, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_7, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_7, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_8, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_8, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Built the same way as createEditPendingIntent; the four-dot button opens the configure
        // activity, which carries the app-selection intent as its single-tap action.
        Intent openAppSelectionIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, AppSelectionActivityR.class, "appWidgetId");
        Intent openConfigIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        openConfigIntent.putExtra("reconfigure", true);
        openConfigIntent.putExtra("single_tap_action", openAppSelectionIntent);
        openConfigIntent.putExtra("action_label", "Edit Folder");
        openConfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent openConfigPendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                openConfigIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.four_dot, openConfigPendingIntent);

        try {
            // A failure to push is logged instead of thrown, so onUpdate still goes on to the
            // remaining widget ids.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (Exception e) {
            Log.e("FolderWidgetR", "Error updating widget: " + e.getMessage(), e);
        }
    }

    /**
     * Missing values default to 100, and stored values are clamped: 30 reads as 50 and 120 reads
     * as 100.
     */
    public static int getIconOpacity(int appWidgetId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        int opacity = prefs.getInt("icon_opacity_" + appWidgetId, 100);
        return Math.max(50, Math.min(100, opacity));
    }

    /**
     * Parses the comma-separated package list for one widget. Empty entries are dropped and each
     * entry is trimmed, so "com.a,,com.b " gives [com.a, com.b]. Order is kept and duplicates are
     * not removed, because the list index is the slot index used by both updateFolderWidget and
     * onReceive. A missing value gives an empty list.
     */
    public static ArrayList<String> getSelectedApps(int appWidgetId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        String appsString = WidgetUtils.getPrefString("selected_apps_", appWidgetId, prefs, "");

        ArrayList<String> apps = new ArrayList<>();
        if (!appsString.isEmpty()) {
            String[] appArray = appsString.split(",");
            for (String app : appArray) {
                if (!app.isEmpty()) {
                    apps.add(app.trim());
                }
            }
        }
        return apps;
    }

    /**
     * ARGB_8888 stores 4 bytes per pixel with alpha; updateFolderWidget uses it for the circular
     * icon bitmaps and the mask.
     */
    public static final android.graphics.Bitmap.Config iconConfig = Bitmap.Config.ARGB_8888;

    /**
     * Parses appfilter.xml for an exact component match, falling back to a package-level match
     */
    public static String parseAppFilter(XmlPullParser parser, String targetComponent, String targetPackage) {
        // Holds the first drawable whose component belongs to targetPackage. It is returned only
        // if no exact component match turns up before the end of the document.
        String packageMatch = null; // fallback: first icon for same package
        try {
            // Scanning starts from the parser's current event, so a fresh parser begins at
            // START_DOCUMENT.
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();

                        if (tagName != null && tagName.equals("item")) {
                            String componentName = null;
                            String drawableName = null;

                            // If an item repeats an attribute, the last value read wins.
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                try {
                                    String attrName = parser.getAttributeName(i);
                                    String attrValue = parser.getAttributeValue(i);

                                    if (attrName != null && attrValue != null) {
                                        if (attrName.equals("component")) {
                                            componentName = attrValue;
                                        } else if (attrName.equals("drawable")) {
                                            drawableName = attrValue;
                                        }
                                    }
                                } catch (Exception e) {
                                    // Skip problematic attributes
                                }
                            }

                            // Exact component match — return immediately (best quality)
                            if (componentName != null && drawableName != null && componentName.equals(targetComponent)) {
                                return drawableName;
                            }

                            // Package-level match — save as fallback, keep scanning for exact
                            if (packageMatch == null && componentName != null && drawableName != null && targetPackage != null) {
                                // The package is taken from between the braces and before the
                                // slash: "ComponentInfo{com.foo/com.foo.Main}" gives "com.foo". A
                                // value without braces is split at its first slash.
                                String compPkg = componentName;
                                int s = compPkg.indexOf('{');
                                int e = compPkg.lastIndexOf('}');
                                if (s >= 0 && e > s) compPkg = compPkg.substring(s + 1, e);
                                int sl = compPkg.indexOf('/');
                                if (sl > 0) compPkg = compPkg.substring(0, sl);
                                if (targetPackage.equals(compPkg)) {
                                    packageMatch = drawableName;
                                }
                            }
                        }
                    }

                    // The parser is advanced at the end of every pass, including after items that
                    // matched nothing.
                    eventType = parser.next();
                } catch (Exception e) {
                    // Continue parsing even if one section fails
                    try {
                        // After an error the parser tries to move one event forward; if even that
                        // fails, the scan stops and returns any package match found so far.
                        eventType = parser.next();
                    } catch (Exception e2) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Log.e("FolderWidgetR", "Error parsing appfilter.xml", e);
        }
        // Reaching this point means no exact component match was found, so only the package-level
        // fallback or null can be returned.
        if (packageMatch != null) {
            Log.d("FolderWidgetR", "appfilter: package-level match for " + targetPackage + " → " + packageMatch);
        }
        return packageMatch; // may be null if nothing found
    }

    /**
     * Finds the drawable name in appfilter.xml - checks resources first, then assets
     */
    public static String findAppFilterDrawable(Resources res, String packageName, String componentNameString, String originalPackageName) {
        // Tries the pack's compiled xml/appfilter resource first. A null result there falls
        // through to the assets copy, and whatever the assets parse returns is final, even null.
        try {
            // Method 1: resources
            int appfilterId = res.getIdentifier("appfilter", "xml", packageName);
            if (appfilterId != 0) {
                // try-with-resources closes the resource parser whether parsing succeeds or
                // throws.
                try (XmlResourceParser parser = res.getXml(appfilterId)) {
                    String result = parseAppFilter(parser, componentNameString, originalPackageName);
                    if (result != null) return result;
                } catch (Exception resEx) {
                    Log.e("FolderWidgetR", "Error reading appfilter from resources", resEx);
                }
            }

            // Method 2: assets/appfilter.xml
            try (InputStream appfilterStream = res.getAssets().open("appfilter.xml")) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                // A fresh pull parser is set on the asset stream, decoded as UTF-8, before being
                // handed to parseAppFilter.
                parser.setInput(appfilterStream, "UTF-8");
                return parseAppFilter(parser, componentNameString, originalPackageName);
            } catch (Exception assetsEx) {
                Log.d("FolderWidgetR", "No appfilter.xml in assets for " + packageName);
                return null;
            }

        } catch (Exception e) {
            Log.e("FolderWidgetR", "Error reading appfilter.xml", e);
        }

        return null;
    }

    /**
     * Attempts direct mapping of common formats
     */
    public static Drawable findDirectDrawable(Resources res, String packageName, String componentNameString, String originalPackageName) {
        // Only names that resolve to drawable resources in the pack count. The first name found
        // with a non-null drawable is returned; otherwise null.
        try {
            // Common formats that work with many icon packs: 
            String[] possibleFormats = {
                    componentNameString.substring(componentNameString.indexOf('{') + 1, componentNameString.length()-1) // Keep only the text inside the braces
                            .toLowerCase()
                            .replace(".", "_")
                            .replace("/", "_"),
                    originalPackageName.toLowerCase().replace(".", "_"), // Only package name
                    originalPackageName.toLowerCase() // Package name with dots
            };

            // Candidates are tried in array order: the full component first, then the package with
            // underscores, then the package as it is.
            for (String format : possibleFormats) {
                int resId = res.getIdentifier(format, "drawable", packageName);
                if (resId != 0) {
                    try {
                        Drawable drawable = res.getDrawable(resId);
                        if (drawable != null) {
                            return drawable;
                        }
                    } catch (Exception e) {
                        // Continue with next format
                    }
                }
            }

        } catch (Exception e) {
            Log.e("FolderWidgetR", "Error trying direct mapping", e);
        }

        return null;
    }

    public static Drawable findAlternativeDrawable(Resources res, String packageName, String originalPackageName, String originalComponentName) {
        // Guesses from least to most loose, and the first name that resolves to a drawable wins.
        // For package "com.example.notes" and activity "com.example.notes.NotesActivity", the
        // order is "com.example.notes", "com_example_notes", "notes", "example", "notesactivity".
        try {
            // Last resort: try other intelligent formats
            java.util.List<String> alternatives = new java.util.ArrayList<>();

            // 1. Original name with different formats
            alternatives.add(originalPackageName);
            alternatives.add(originalPackageName.replace(".", "_"));

            // 2. Meaningful parts of package name (without short or generic parts)
            String[] packageParts = originalPackageName.toLowerCase().split("\\.");
            // Walks the package parts from last to first, so the most specific part is tried
            // first. Parts of two letters or fewer, and the common generic words listed below, are
            // skipped.
            for (int j = packageParts.length - 1; j >= 0; j--) {
                boolean skip = false;
                String part = packageParts[j];
                if (part != null && part.length() > 2) {
                    switch (part) {
                        case "com":
                        case "net":
                        case "org":
                        case "app":
                        case "android":
                        case "apps":
                        case "pro":
                        case "free":
                        case "mobile":
                        case "ui":
                        case "client":
                        case "launcher":
                        case "startactivity":
                        case "activity":
                        case "mainactivity":
                        case "main":
                            skip = true;
                            break;
                    }
                } else {
                    skip = true;
                }
                if (!skip) {
                    alternatives.add(packageParts[j]);
                }
            }

            // 3. Last part of the activity name
            String activityName = originalComponentName.substring(originalComponentName.lastIndexOf('.') + 1);
            activityName = activityName.toLowerCase();

            boolean skip = false;
            if (activityName.length() > 2) {
                switch (activityName) {
                    case "com":
                    case "net":
                    case "org":
                    case "app":
                    case "android":
                    case "apps":
                    case "pro":
                    case "free":
                    case "mobile":
                    case "ui":
                    case "client":
                    case "launcher":
                    case "startactivity":
                    case "activity":
                    case "mainactivity":
                    case "main":
                        skip = true;
                        break;
                }
            } else {
                skip = true;
            }
            if (!skip) {
                alternatives.add(activityName);
            }

            // Try all alternatives
            for (String tryName : alternatives) {
                // Null or empty names are skipped before any resource lookup.
                if (tryName != null && !tryName.isEmpty()) {
                    int resId = res.getIdentifier(tryName, "drawable", packageName);
                    if (resId != 0) {
                        try {
                            Drawable drawable = res.getDrawable(resId);
                            if (drawable != null) {
                                return drawable;
                            }
                        } catch (Exception e) {
                            // Continue with next alternative
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e("FolderWidgetR", "Error trying alternative formats", e);
        }

        return null;
    }

    /**
     * Loads an app's icon from the given icon pack
     */
    public static Drawable loadIconFromPack(Context context, ResolveInfo resolveInfo, String iconPackPackage) {
        // No pack is chosen, so null is returned and the caller falls back to the app's own icon.
        if (iconPackPackage.isEmpty() || iconPackPackage.equals("default")) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();

            // Load icon pack resources
            Resources iconPackRes;
            try {
                // getPackageInfo throws NameNotFoundException when the pack is not installed, and
                // the caller then uses the app's own icon.
                pm.getPackageInfo(iconPackPackage, 0);
                iconPackRes = pm.getResourcesForApplication(iconPackPackage);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }

            // Get app information
            String packageName = resolveInfo.activityInfo.packageName;
            String activityName = resolveInfo.activityInfo.name;

            // Get ComponentName - more reliable method
            String componentNameString;
            try {
                // The package's launch component is preferred for matching and may differ from the
                // ResolveInfo activity when a package has several launcher entries. The manual
                // string has the same "ComponentInfo{pkg/cls}" form as ComponentName.toString.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null && launchIntent.getComponent() != null) {
                    componentNameString = launchIntent.getComponent().toString();
                } else {
                    // Construct ComponentInfo format manually
                    componentNameString = "ComponentInfo{" + packageName + "/" + activityName + "}";
                }
            } catch (Exception e) {
                Log.e("FolderWidgetR", "Error getting component name", e);
                // Fallback: manual format
                componentNameString = "ComponentInfo{" + packageName + "/" + activityName + "}";
            }

            // Method 1: Use appfilter.xml
            Drawable iconDrawable = null;

            try {
                // The app's package name is passed as well, so appfilter can fall back to a
                // package-level match when no exact component entry exists.
                String drawableName = findAppFilterDrawable(iconPackRes, iconPackPackage, componentNameString, packageName);
                if (drawableName != null) {
                    // Look for drawable with this name in the icon pack
                    try {
                        // A name from appfilter that does not exist as a drawable in the pack
                        // leaves iconDrawable null, and the name-based lookups below get their
                        // turn.
                        int resId = iconPackRes.getIdentifier(drawableName, "drawable", iconPackPackage);
                        if (resId != 0) {
                            iconDrawable = iconPackRes.getDrawable(resId);
                        }
                    } catch (Exception e) {
                        Log.e("FolderWidgetR", "Error getting drawable: " + drawableName, e);
                    }
                }
            } catch (Exception e) {
                Log.e("FolderWidgetR", "Error trying appfilter", e);
            }

            // If not found in appfilter.xml, try other methods
            if (iconDrawable == null) {
                // Method 2: Direct mapping based on common formats
                iconDrawable = findDirectDrawable(iconPackRes, iconPackPackage, componentNameString, packageName);
            }

            // Method 3: Try all possible alternative formats  
            if (iconDrawable == null) {
                // The activity name is passed as originalComponentName, so the last guess is taken
                // from its final segment.
                iconDrawable = findAlternativeDrawable(iconPackRes, iconPackPackage, packageName, activityName);
            }

            return iconDrawable;

        } catch (Exception e) {
            // Any other failure while reading the pack returns null, and the caller falls back to
            // the app's own icon.
            Log.e("FolderWidgetR", "Error accessing icon pack: " + iconPackPackage, e);
            return null;
        }
    }
}
