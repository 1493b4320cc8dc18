/*
 * Renders a home-screen folder widget: a grid of selected launcher apps drawn as round icons over
 * a blurred wallpaper background, with taps that launch those apps. onUpdate and
 * onAppWidgetOptionsChanged both funnel into updateWidget. updateWidget reads per-widget settings
 * from the "FolderWidgetPrefs" file and a license flag and size thresholds from default
 * preferences, then builds one RemoteViews. Icons come from an icon pack when one is chosen
 * (loadIconFromPack, then lookupAppFilterDrawable and findAppFilterMapping, then
 * findDirectMappingIcon, then findAlternativeIcon) or else from the app itself. Slot taps
 * broadcast OPEN_APP back to onReceive, which maps the slot position to the same stored app list.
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
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

public class FolderWidget extends AppWidgetProvider {

    /**
     * Used for the final icon, the temporary drawing bitmap and the circle mask; at 4 bytes per
     * pixel it drives the memory budget in updateWidget, whose fallback path switches to ARGB_4444
     * instead.
     */
    public static final Bitmap.Config iconBitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Each widget's current options are read back from the manager so icon sizing uses the size
     * the host last reported, not a default.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme monitoring service when FolderWidget is used
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, FolderWidget.class, com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Renders at once with the new size, then hands the id to
     * WidgetConfigureActivity.scheduleResize for follow-up work.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the complete view for one widget. The order is: choose the layout by
     * license flag, set background and four_dot tint, draw each icon slot and its tap target, size
     * the frame and icons to the host size, wire the four_dot tap, and push. Pass null options to
     * skip both size-based steps and keep the 48dp default icon size.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Both values are in dp and are used only by the resize block near the end: a widget
        // shorter than 145dp is treated as short, and its frame width is capped at 200dp.
        int minHeightThreshold = globalPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = globalPrefs.getInt("widget_max_width_for_scaling", 200);

        // The "FolderWidget" flag defaults to false, so without it the unlicensed layout is used
        // and its tap goes to LicenseGate.recoveryIntent; the icon, sizing and tap steps below
        // still run against whichever layout was picked.
        if (!globalPrefs.getBoolean("FolderWidget", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.folder_widget_r);

        // Loaded per widget id; null skips the overlay and tint entirely, leaving the layout's own
        // background.
        Bitmap blurredBackground = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurredBackground != null) {
            com.renroza.liquidglass.widgets.helper.BlurConfig cfg =
                    com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);

            // Dark/Light overlay, drawn onto a mutable copy of the blurred background
            int overlayColor = cfg.getDarkLightColor();
            if (overlayColor != Color.TRANSPARENT) {
                // Canvas needs a mutable bitmap, and drawing on a copy leaves the loaded bitmap
                // instance unchanged.
                blurredBackground = blurredBackground.copy(blurredBackground.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(blurredBackground);

                Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                // SRC_ATOP paints the overlay only where the background already has alpha, so
                // transparent pixels stay transparent while opaque ones blend with the overlay by
                // its own alpha.
                overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                        android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }

            views.setImageViewBitmap(R.id.background_image, blurredBackground);

            // Tint the background image view
            int colorFilterSetColor = cfg.getTintColor();
            // ImageView.setColorFilter(int) applies the color in SRC_ATOP mode; a transparent tint
            // is skipped rather than sent.
            if (colorFilterSetColor != Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", colorFilterSetColor);
            }
        }
        // The hint text is only meant for the hint state set by hideAppIcons; a normal render
        // hides it.
        views.setViewVisibility(R.id.folder_hint_text, View.GONE);
        // The value returned by WidgetHelper is used directly as the four_dot color filter on the
        // next line.
        int dt = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.four_dot, 0);

        views.setInt(R.id.four_dot, "setColorFilter", dt);
        }

        // Order matters: position i in this list is slot i here and APP_POSITION i in onReceive.
        ArrayList<String> selectedApps = getSelectedApps(appWidgetId, context);
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        String iconPackName = prefs.getString("icon_pack_" + appWidgetId, "default");
        // Grayscale defaults to on when the per-widget key was never written.
        boolean grayscaleIcons = prefs.getBoolean("grayscale_" + appWidgetId, true);
        // Opacity percent 50..100 becomes an ImageView alpha; for example 75% gives round(191.25)
        // = 191, 50% gives 128 and 100% gives 255, and the clamp holds it in 128..255.
        int alpha = Math.round(getIconOpacity(appWidgetId, context) * 2.55f);
        alpha = Math.max(128, Math.min(255, alpha));
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Queried once per render; every slot then searches this list linearly by package name.
        List<ResolveInfo> installedApps = pm.queryIntentActivities(mainIntent, 0);

        // Calculate icon size based on widget dimensions
        int iconSizeDp = 48; // Default size
        if (options != null) {
            int minWidth = com.renroza.liquidglass.widgets.helper.WidgetSize.width(options, 0);
            int minHeight = com.renroza.liquidglass.widgets.helper.WidgetSize.height(options, 0);
            // The smaller side decides icon size so icons fit in both directions.
            int minDimension = Math.min(minWidth, minHeight);

            // Set icon size based on widget size
            if (minDimension <= 80) {
                iconSizeDp = 36; // Smaller widgets get smaller icons
            } else if (minDimension >= 200) {
                iconSizeDp = 64; // Larger widgets get larger icons
            } else {
                // Interpolate between 36dp and 64dp for medium sizes
                float ratio = (minDimension - 80) / 120f; // 80 to 200 range
                iconSizeDp = 36 + (int)(ratio * 28); // 36 + (0-28) = 36-64dp
            }
            Log.d("FolderWidget", "Widget dimensions: " + minWidth + "x" + minHeight + ", calculated icon size: " + iconSizeDp + "dp");
        }

        // Convert dp to pixels
        float density = context.getResources().getDisplayMetrics().density;
        // For example 50dp at density 2.75 gives round(137.5) = 138px square bitmaps.
        int iconSizePx = Math.round(iconSizeDp * density);
        Log.d("FolderWidget", "Widget " + appWidgetId + " using icon pack: " + iconPackName + ", icon size: " + iconSizeDp + "dp (" + iconSizePx + "px)");

        // Calculate total memory usage for icons
        long totalIconMemory = 0;
        // Budget for all icon bitmaps of one widget; one 138px ARGB_8888 icon is 138*138*4 =
        // 76,176 bytes, so the fallback only triggers at very large pixel sizes.
        final int MAX_MEMORY_PER_WIDGET = 16 * 1024 * 1024; // 16MB limit

        // Nine slots are walked; each slot's view id is resolved by name "app_icon_N" at runtime,
        // and every slot gets a tap intent even when it is left blank.
        for (int i = 0; i < 9; i++) {
            int iconId = context.getResources().getIdentifier("app_icon_" + (i + 1), "id", context.getPackageName());
            // A slot is filled only when it is within both the selected list and the
            // installed-launcher list; otherwise it is blanked below.
            if (i < selectedApps.size() && i < installedApps.size()) {
                String pkgName = selectedApps.get(i);
                ResolveInfo appInfo = null;
                // Matches on package only, so the first launcher activity found for that package
                // supplies the icon and component.
                for (ResolveInfo info : installedApps) {
                    if (info.activityInfo.packageName.equals(pkgName)) {
                        appInfo = info;
                        break;
                    }
                }
                if (appInfo != null) {
                    Drawable iconDrawable = null;
                    // Pack lookup failures and misses leave iconDrawable null, which falls through
                    // to the app's own icon below.
                    if (iconPackName != null && !iconPackName.equals("default")) {
                        try {
                            iconDrawable = loadIconFromPack(context, appInfo, iconPackName);
                        } catch (Exception e) {
                            Log.e("FolderWidget", "Error loading icon from pack " + iconPackName + " for " + appInfo.activityInfo.packageName + ", using default", e);
                        }
                        Log.d("FolderWidget", "Icon for " + appInfo.activityInfo.packageName + " from pack " + iconPackName + ": " + (iconDrawable != null ? "found" : "not found"));
                    }

                    if (iconDrawable == null) {
                        iconDrawable = appInfo.loadIcon(context.getPackageManager());
                        Log.d("FolderWidget", "Using default icon for " + appInfo.activityInfo.packageName);
                    }

                    Bitmap bmp = null;
                    if (iconDrawable != null) {
                        try {
                            // Create high-quality bitmap
                            bmp = Bitmap.createBitmap(iconSizePx, iconSizePx, iconBitmapConfig);
                            Canvas canvas = new Canvas(bmp);

                            // Clear background
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                            // Set up high-quality paint
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);
                            paint.setDither(true);

                            // Apply grayscale if enabled
                            if (grayscaleIcons) {
                                ColorMatrix matrix = new ColorMatrix();
                                // Zero saturation maps each pixel to its luminance gray while
                                // keeping alpha.
                                matrix.setSaturation(0f);
                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                paint.setColorFilter(filter);
                            }

                            // Create temporary bitmap for the icon
                            Bitmap tempBitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, iconBitmapConfig);
                            Canvas tempCanvas = new Canvas(tempBitmap);
                            tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                            // Draw the icon
                            iconDrawable.setBounds(0, 0, iconSizePx, iconSizePx);
                            iconDrawable.draw(tempCanvas);

                            // Create a circular mask
                            Bitmap maskBitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, iconBitmapConfig);
                            Canvas maskCanvas = new Canvas(maskBitmap);
                            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // Clear the mask first
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setAntiAlias(true);
                            maskPaint.setColor(Color.WHITE); // Use white for the mask

                            // Draw the circle on the mask canvas
                            float cornerRadius = iconSizePx / 2.0f; // Full circle
                            maskCanvas.drawCircle(cornerRadius, cornerRadius, cornerRadius, maskPaint);

                            // Apply the mask to the icon
                            canvas.drawBitmap(tempBitmap, 0, 0, paint);
                            Paint maskApplyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            // DST_IN keeps the icon's pixels scaled by the mask's alpha, so
                            // everything outside the white circle becomes transparent and the
                            // antialiased edge stays soft.
                            maskApplyPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
                            canvas.drawBitmap(maskBitmap, 0, 0, maskApplyPaint);

                            // Clean up temporary bitmaps
                            tempBitmap.recycle();
                            maskBitmap.recycle();

                        } catch (Exception e) {
                            Log.e("FolderWidget", "Error creating high quality icon", e);
                            // Any drawing failure leaves bmp null, which blanks the slot rather
                            // than aborting the whole render.
                            bmp = null;
                        }
                    }
                    if (bmp != null) {
                        // Check memory usage and optimize if needed
                        long bitmapSize = bmp.getByteCount();
                        // Running total across the slots already drawn in this call; it starts
                        // again at zero on every render.
                        totalIconMemory += bitmapSize;

                        // Over budget, this icon is redrawn as ARGB_4444, which halves its bytes,
                        // using a clip path instead of a mask bitmap.
                        if (totalIconMemory > MAX_MEMORY_PER_WIDGET) {
                            Log.w("FolderWidget", "Memory limit reached, optimizing remaining icons");
                            // Create a simpler version for remaining icons
                            bmp.recycle();
                            if (iconDrawable != null) {
                                try {
                                    // Create a more memory-efficient version
                                    bmp = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_4444);
                                    Canvas canvas = new Canvas(bmp);
                                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                    paint.setAntiAlias(true);
                                    paint.setFilterBitmap(true);

                                    // Create rounded path
                                    Path path = new Path();
                                    float cornerRadius = iconSizePx / 2f; // Full circle
                                    path.addCircle(cornerRadius, cornerRadius, cornerRadius, Path.Direction.CW);
                                    // Clipping to the circle path replaces the separate mask
                                    // bitmap and DST_IN pass of the normal path.
                                    canvas.clipPath(path);

                                    if (grayscaleIcons) {
                                        ColorMatrix matrix = new ColorMatrix();
                                        matrix.setSaturation(0f);
                                        // mutate() gives this drawable its own state, so setting a
                                        // color filter does not change other drawables loaded from
                                        // the same resource.
                                        iconDrawable = iconDrawable.mutate();
                                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                        iconDrawable.setColorFilter(filter);
                                    }

                                    iconDrawable.setBounds(0, 0, iconSizePx, iconSizePx);
                                    iconDrawable.draw(canvas);
                                } catch (Exception e) {
                                    Log.e("FolderWidget", "Error creating optimized icon", e);
                                    bmp = null;
                                }
                            } else {
                                bmp = null;
                            }
                            if (bmp != null) {
                                // Swaps the 8888 size just counted for the smaller size actually
                                // kept, e.g. 76,176 bytes replaced by 38,088.
                                totalIconMemory = totalIconMemory - bitmapSize + bmp.getByteCount();
                            }
                        }
                    }
                    if (bmp != null) {
                        // Apply per-icon tint if tint alpha > 0
                        com.renroza.liquidglass.widgets.helper.BlurConfig cfg =
                                com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                        // The config percentage is clamped to 0..100 and scaled to 0..1; zero
                        // skips the tint pass and the extra bitmap it needs.
                        int pct = Math.max(0, Math.min(100, cfg.iconTintAlpha));
                        float tintStrength = pct / 100f;
                        if (tintStrength > 0f) {
                            // Full saturation and value turn the effective hue into a pure RGB
                            // tint, for example hue 0 gives (1, 0, 0).
                            int tintArgb = android.graphics.Color.HSVToColor(
                                    new float[]{com.renroza.liquidglass.widgets.helper.BlurConfig
                                            .getEffectiveIconHue(context, cfg), 1f, 1f});
                            float tr = android.graphics.Color.red(tintArgb) / 255f;
                            float tg = android.graphics.Color.green(tintArgb) / 255f;
                            float tb = android.graphics.Color.blue(tintArgb) / 255f;
                            // Build 4x5 matrix:
                            //   identity × (1 - tintStrength) + gray-with-rgb-tint × tintStrength
                            final float[] I = {
                                    1,0,0,0,0,
                                    0,1,0,0,0,
                                    0,0,1,0,0,
                                    0,0,0,1,0
                            };
                            float rLum = 0.299f, gLum = 0.587f, bLum = 0.114f;
                            // Each row computes luminance Y = 0.299R + 0.587G + 0.114B and scales
                            // it by one tint channel; the alpha row passes alpha through and all
                            // offsets are zero.
                            float[] T = {
                                    rLum*tr, gLum*tr, bLum*tr, 0, 0,
                                    rLum*tg, gLum*tg, bLum*tg, 0, 0,
                                    rLum*tb, gLum*tb, bLum*tb, 0, 0,
                                    0,       0,       0,       1, 0
                            };
                            float[] m = new float[20];
                            for (int k = 0; k < 20; k++) {
                                // Blends the identity with the tint matrix; for example strength
                                // 0.5 and red tint turn a white pixel into R = 255*(0.6495 +
                                // 0.2935 + 0.057) = 255, G = 127.5, B = 127.5.
                                m[k] = I[k] * (1 - tintStrength) + T[k] * tintStrength;
                            }
                            // The tinted copy is always ARGB_8888, even when the source came from
                            // the 4444 fallback, and the source is recycled once drawn.
                            Bitmap tinted = Bitmap.createBitmap(
                                    bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                            Paint p = MiscUtils.createAntiAliasPaint(true);
                            p.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(m)));
                            new Canvas(tinted).drawBitmap(bmp, 0, 0, p);
                            if (tinted != bmp) bmp.recycle();
                            bmp = tinted;
                        }
                        // A transparent SRC_ATOP filter leaves pixels unchanged, replacing any
                        // filter the view kept from an earlier update.
                        views.setInt(iconId, "setColorFilter", 0);
                        views.setImageViewBitmap(iconId, bmp);
                        views.setInt(iconId, "setImageAlpha", alpha);
                    } else {
                        // If icon creation failed, hide the icon
                        views.setImageViewResource(iconId, android.R.color.transparent);
                    }
                } else {
                    // The selected package has no launcher activity, for example after it was
                    // uninstalled, so the slot is blanked.
                    views.setImageViewResource(iconId, android.R.color.transparent);
                }
            } else {
                // Slot beyond the selected list: blank, but still given a tap intent below that
                // onReceive ignores.
                views.setImageViewResource(iconId, android.R.color.transparent);
            }
            Intent intent = WidgetHelper.createActionIntent(context, FolderWidget.class, "OPEN_APP", "appWidgetId", appWidgetId);
            intent.putExtra("APP_POSITION", i);
            // Extras are not part of PendingIntent identity, so each slot needs its own request
            // code; appWidgetId * 10 + i is distinct while i stays below 10, for example widget 7
            // slot 3 gives 73, and FLAG_UPDATE_CURRENT refreshes the extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId * 10 + i, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(iconId, pendingIntent);
        }

        // Log memory usage for debugging
        Log.d("FolderWidget", "Total memory used: " + totalIconMemory / (1024 * 1024) + " MB");

        // Resize widget based on options, once the host has reported its size
        if (options != null && com.renroza.liquidglass.widgets.helper.WidgetSize.width(options) > 0
                && com.renroza.liquidglass.widgets.helper.WidgetSize.height(options) > 0) {
            int minWidth = com.renroza.liquidglass.widgets.helper.WidgetSize.width(options);
            int minHeight = com.renroza.liquidglass.widgets.helper.WidgetSize.height(options);

            // Smart resizing for short widgets
            float frameSize;
            // Example with threshold 145 and cap 200: 300x100dp is short and gets min(300, 200) =
            // 200; 250x250dp gets 250.
            if (minHeight < minHeightThreshold) {
                // For very short widgets, use width but limit to maxWidthForScaling
                frameSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // For normal widgets, use the smaller dimension
                frameSize = Math.min(minWidth, minHeight);
            }

            // Width and height both take frameSize, so the folder frame is always square.
            views.setViewLayoutHeight(R.id.folder_widget, frameSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.folder_widget, frameSize, TypedValue.COMPLEX_UNIT_DIP);

            // Responsive icon size (23.7% of the widget size)
            float iconSize = frameSize * 0.237f;

            // Set dimensions for the icon frames
            views.setViewLayoutHeight(R.id.fd_1, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_1, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_4, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_4, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_5, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_5, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_6, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_6, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_7, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_7, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_8, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_8, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            // Set dimensions for all app icons
            views.setViewLayoutHeight(R.id.app_icon_1, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_1, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_4, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_4, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_5, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_5, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_6, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_6, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_7, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_7, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_8, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_8, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        }


        // Builds the same reconfigure intent as createEditPendingIntent: WidgetConfigureActivity
        // opened for this widget, carrying the AppSelectionActivity intent as its
        // "single_tap_action" extra.
        Intent pickIntent2 = WidgetUtils.createWidgetIntent(appWidgetId, context, AppSelectionActivity.class, "appWidgetId");
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", pickIntent2);
        configIntent.putExtra("action_label", "Edit Folder");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.four_dot,
                WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        // Failures while pushing are logged, not thrown, so one failing widget does not stop
        // onUpdate from updating the remaining ids.
        try {
            com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (Exception e) {
            Log.e("FolderWidget", "Error updating widget: " + e.getMessage(), e);
        }
    }

    /**
     * Splits the stored comma-separated list in order and trims each entry; "a.b, c.d,," gives
     * [a.b, c.d], duplicates are kept, and an entry of only spaces passes the check and is added
     * as an empty string.
     */
    public static ArrayList<String> getSelectedApps(int appWidgetId, Context context) {
        ArrayList<String> list = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        String stored = prefs.getString("selected_apps_" + appWidgetId, "");
        if (!stored.isEmpty()) {
            String[] arr = stored.split(",");
            for (String s : arr) {
                if (!s.isEmpty()) list.add(s.trim());
            }
        }
        return list;
    }

    /**
     * Icon opacity in percent, clamped to 50-100.
     */
    public static int getIconOpacity(int appWidgetId, Context context) {
        // A missing key yields 100; a stored 30 yields 50 and 120 yields 100.
        return Math.max(50, Math.min(100,
                context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE)
                        .getInt("icon_opacity_" + appWidgetId, 100)));
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for removed ids is handled by WidgetCleanup after the base class
        // call.
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts before the custom action
        // is checked.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("OPEN_APP".equals(action)) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            int position = intent.getIntExtra("APP_POSITION", 0);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The list is read again at tap time, so a slot launches whatever app is now at
                // that position; positions past the end and packages without a launch intent do
                // nothing.
                ArrayList<String> selectedApps = getSelectedApps(appWidgetId, context);
                if (position < selectedApps.size()) {
                    String packageName = selectedApps.get(position);
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        // A receiver context has no task of its own, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }

    /**
     * Load an icon from an icon pack
     */
    public static Drawable loadIconFromPack(Context context, ResolveInfo appInfo, String iconPackName) {
        // Returns the first icon found by three strategies tried in order: the pack's appfilter
        // mapping, direct name patterns, then name fragments. Null means the pack is missing,
        // unreadable, or has no match, and callers fall back to the app's own icon.
        if (iconPackName.isEmpty() || iconPackName.equals("default")) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();

            // Check if the icon pack exists
            try {
                pm.getPackageInfo(iconPackName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidget", "Icon pack not found: " + iconPackName);
                return null;
            }

            // Get the resources of the icon pack
            Resources iconPackResources;
            try {
                iconPackResources = pm.getResourcesForApplication(iconPackName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidget", "Cannot get resources for icon pack: " + iconPackName);
                return null;
            }

            String packageName = appInfo.activityInfo.packageName;
            String className = appInfo.activityInfo.name;

            // Get the proper component name
            String componentName;
            try {
                // The launch intent's component can differ from appInfo's activity when a package
                // has several launcher activities; the string uses ComponentName.toString's
                // "ComponentInfo{pkg/cls}" form, which the fallback reproduces by hand.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null && launchIntent.getComponent() != null) {
                    componentName = launchIntent.getComponent().toString();
                } else {
                    componentName = "ComponentInfo{" + packageName + "/" + className + "}";
                }
            } catch (Exception e) {
                Log.e("FolderWidget", "Error getting component name", e);
                componentName = "ComponentInfo{" + packageName + "/" + className + "}";

            }

            Log.d("FolderWidget", "Looking for component: " + componentName);
            Drawable customIcon = null;

            // Try to find icon using appfilter.xml
            try {
                String drawableName = lookupAppFilterDrawable(iconPackResources, iconPackName, componentName, packageName);
                if (drawableName != null) {
                    try {
                        // The appfilter value is a drawable name, resolved to an id in the pack's
                        // own resources; 0 means the pack lacks it and the next strategy runs.
                        int resId = iconPackResources.getIdentifier(drawableName, "drawable", iconPackName);
                        if (resId != 0) {
                            customIcon = iconPackResources.getDrawable(resId);
                            if (customIcon != null) {
                                Log.d("FolderWidget", "Found icon from appfilter: " + drawableName);
                                return customIcon;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("FolderWidget", "Error getting drawable: " + drawableName, e);
                    }
                }
            } catch (Exception e) {
                Log.e("FolderWidget", "Error trying appfilter", e);
            }

            // Then try direct mapping
            customIcon = findDirectMappingIcon(iconPackResources, iconPackName, componentName, packageName);
            if (customIcon != null) {
                return customIcon;
            }

            // Finally try alternative name formats
            customIcon = findAlternativeIcon(iconPackResources, iconPackName, packageName, className);
            if (customIcon != null) {
                return customIcon;
            }

            Log.d("FolderWidget", "No icon found in pack " + iconPackName + " for " + packageName);

        } catch (Exception e) {
            Log.e("FolderWidget", "Error accessing icon pack: " + iconPackName, e);
        }
        return null;
    }

    /**
     * Lookup drawable name in appfilter.xml, first from the icon pack's
     * xml resources, then from its assets.
     */
    public static String lookupAppFilterDrawable(Resources iconPackResources, String iconPackName,
                                           String componentName, String packageName) {
        // The compiled res/xml/appfilter resource is tried first; when it is absent or gives no
        // match, assets/appfilter.xml is parsed with a plain pull parser.
        try {
            int appfilterResId = iconPackResources.getIdentifier("appfilter", "xml", iconPackName);
            if (appfilterResId != 0) {
                // try-with-resources closes the resource parser even when parsing throws.
                try (XmlResourceParser parser = iconPackResources.getXml(appfilterResId)) {
                    String mapped = findAppFilterMapping(parser, componentName, packageName);
                    if (mapped != null) return mapped;
                } catch (Exception e) {
                    Log.e("FolderWidget", "Error reading appfilter from resources", e);
                }
            }

            try (InputStream is = iconPackResources.getAssets().open("appfilter.xml")) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(is, "UTF-8");
                return findAppFilterMapping(parser, componentName, packageName);
            } catch (Exception e) {
                // A missing asset makes open throw, which lands here and yields null.
                Log.d("FolderWidget", "No appfilter.xml in assets for " + iconPackName);
            }
        } catch (Exception e) {
            Log.e("FolderWidget", "Error reading appfilter.xml", e);
        }
        return null;
    }

    /**
     * Parse appfilter entries until EOF; returns the best drawable match.
     * Prefers an exact component match; otherwise returns the first
     * package-level match as a fallback.
     */
    public static String findAppFilterMapping(XmlPullParser parser, String targetComponent,
                                        String packageName) {
        // Exact matches compare whole strings, so the target must use the same
        // "ComponentInfo{pkg/cls}" form as the pack. For example, with target
        // ComponentInfo{com.x/com.x.Main}, an item ComponentInfo{com.x/com.x.Splash} is not exact
        // but yields package com.x and becomes the fallback. An event that throws is skipped by
        // advancing the parser; if advancing also fails, parsing stops and the fallback found so
        // far is returned.
        String packageFallback = null;

        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if (name != null && name.equals("item")) {
                            String component = null;
                            String drawable = null;

                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                try {
                                    String attrName = parser.getAttributeName(i);
                                    String attrValue = parser.getAttributeValue(i);
                                    if (attrName == null || attrValue == null) continue;
                                    if (attrName.equals("component")) component = attrValue;
                                    else if (attrName.equals("drawable")) drawable = attrValue;
                                } catch (Exception e) { /* skip */ }
                            }

                            // Items missing either attribute are ignored.
                            if (component != null && drawable != null) {
                                if (component.equals(targetComponent)) {
                                    Log.d("FolderWidget",
                                          "Found mapping: " + component + " -> " + drawable);
                                    return drawable; // exact match wins
                                }
                                // Remember first package-level match as a fallback
                                if (packageFallback == null && packageName != null) {
                                    // Extract the package portion of the component
                                    // format is typically {pkg/activity} or pkg/activity
                                    String pkg = component;
                                    int lb = pkg.indexOf('{');
                                    int rb = pkg.lastIndexOf('}');
                                    // Braces are stripped only when both exist in order, so bare
                                    // "pkg/activity" values also work; slash > 0 rejects an empty
                                    // package part.
                                    if (lb >= 0 && rb > lb) pkg = pkg.substring(lb + 1, rb);
                                    int slash = pkg.indexOf('/');
                                    if (slash > 0) pkg = pkg.substring(0, slash);
                                    if (packageName.equals(pkg)) {
                                        packageFallback = drawable;
                                    }
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                } catch (Exception e) {
                    // Skip this entry
                    try {
                        eventType = parser.next();
                    } catch (Exception e2) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidget", "Error parsing appfilter.xml", e);
        }

        if (packageFallback != null) {
            Log.d("FolderWidget", "appfilter: package-level match for " + packageName
                    + " → " + packageFallback);
        }
        return packageFallback;
    }

    /**
     * Try direct drawable name mapping
     */
    public static Drawable findDirectMappingIcon(Resources iconPackResources, String iconPackName, String componentName, String packageName) {
        // With componentName ComponentInfo{com.x.app/com.x.app.Main} and package com.x.app, the
        // names tried are "com_x_app_com_x_app_main", "com_x_app", then "com.x.app". Without a '{'
        // the substring starts at 0 but still drops the last character.
        try {
            // Try different naming patterns
            String[] possibleNames = {
                    componentName.substring(componentName.indexOf('{') + 1, componentName.length() - 1).toLowerCase().replace(".", "_").replace("/", "_"),
                    packageName.toLowerCase().replace(".", "_"),
                    packageName.toLowerCase()
            };

            for (String name : possibleNames) {
                int resId = iconPackResources.getIdentifier(name, "drawable", iconPackName);
                if (resId != 0) {
                    try {
                        Drawable icon = iconPackResources.getDrawable(resId);
                        if (icon != null) {
                            Log.d("FolderWidget", "Found icon from direct mapping: " + name + " for " + packageName);
                            return icon;
                        }
                    } catch (Exception e) {
                        // Try next name
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidget", "Error trying direct mapping", e);
        }
        return null;
    }

    /**
     * Try alternative formats for icon names
     */
    public static Drawable findAlternativeIcon(Resources iconPackResources, String iconPackName, String packageName, String className) {
        // For package com.example.weather and class com.example.weather.MainActivity, the names
        // tried are "com.example.weather", "com_example_weather", "weather", then "example"; "com"
        // and "mainactivity" are skipped as common. Package segments go last to first, parts of
        // two characters or fewer are skipped, and the first two forms keep their original case.
        try {
            // Try different naming patterns
            List<String> alternatives = new ArrayList<>();

            // Package name formats
            alternatives.add(packageName);
            alternatives.add(packageName.replace(".", "_"));

            // Package name parts
            String[] packageParts = packageName.toLowerCase().split("\\.");
            for (int i = packageParts.length - 1; i >= 0; i--) {
                // Skip short and common parts
                if (packageParts[i] != null && packageParts[i].length() > 2 && !isCommonPackage(packageParts[i])) {
                    alternatives.add(packageParts[i]);
                }
            }

            // Class name formats
            String simpleClassName = className.substring(className.lastIndexOf('.') + 1).toLowerCase();
            if (simpleClassName != null && simpleClassName.length() > 2 && !isCommonPackage(simpleClassName)) {
                alternatives.add(simpleClassName);
            }

            // Try each alternative
            for (String alt : alternatives) {
                if (alt != null && !alt.isEmpty()) {
                    int resId = iconPackResources.getIdentifier(alt, "drawable", iconPackName);
                    if (resId != 0) {
                        try {
                            Drawable icon = iconPackResources.getDrawable(resId);
                            if (icon != null) {
                                Log.d("FolderWidget", "Found icon from alternative format: " + alt + " for " + packageName);
                                return icon;
                            }
                        } catch (Exception e) {
                            // Try next alternative
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidget", "Error trying alternative formats", e);
        }
        return null;
    }

    /**
     * Name parts too generic to identify an app's icon.
     */
    private static boolean isCommonPackage(String part) {
        // Matches are exact, so callers lowercase the part before calling.
        switch (part) {
            case "activity":
            case "startactivity":
            case "launcher":
            case "client":
            case "mobile":
            case "android":
            case "ui":
            case "app":
            case "com":
            case "net":
            case "org":
            case "pro":
            case "apps":
            case "free":
            case "main":
            case "mainactivity":
                return true;
            default:
                return false;
        }
    }

    /**
     * Update hint blur wallpaper for all FolderWidget instances.
     */
    public static void updateHintBlur(Context context) {
        // A null id list means nothing to update.
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, FolderWidget.class);
        if (ids == null) return;
        for (int id : ids) {
            AppWidgetManager m = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context ctx = context.getApplicationContext();
            // Without a saved position and a positive saved size, no blur can be cut for the
            // widget, so it shows only the hint text, which opens the edit flow when tapped.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.folder_widget_r);
                hideAppIcons(v);
                v.setOnClickPendingIntent(R.id.folder_hint_text, createEditPendingIntent(id, ctx));
                WidgetCaptureUpdates.update(m, id, v);
            } else {
                // Each widget gets its own named HandlerThread; the thread is passed to
                // WidgetHintTask5 together with the saved geometry, truncated to whole numbers.
                HandlerThread hintBlurThread = new HandlerThread(StringFormatter.concat("FolderWidgetHintBlur-", id));
                hintBlurThread.start();
                new Handler(hintBlurThread.getLooper()).post(
                        new WidgetHintTask5(ctx, x, y, (int) w, (int) h, id, hintBlurThread, 6));
            }
        }
    }

    /**
     * Undoes the normal state for the hint view: the four_dot control and icon views 1 to 8 are
     * hidden and the hint text, which updateWidget hides, is shown.
     */
    public static void hideAppIcons(RemoteViews views) {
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
     * Gives the same reconfigure intent that updateWidget puts on four_dot, wrapped by
     * WidgetTapIntents as a mutable PendingIntent whose extras are refreshed on reuse.
     */
    public static PendingIntent createEditPendingIntent(int appWidgetId, Context context) {
        Intent pickIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, AppSelectionActivity.class, "appWidgetId");
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", pickIntent);
        configIntent.putExtra("action_label", "Edit Folder");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
