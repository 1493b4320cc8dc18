/*
 * Draws a home-screen widget of up to five round app icons and turns taps on them into app
 * launches. Both onUpdate and onAppWidgetOptionsChanged go through renderWidget, which reads
 * per-widget settings from the FolderWidgetPrefs preferences, builds each icon bitmap (icon pack
 * lookup, circular mask, optional grayscale and hue tint) and publishes a single RemoteViews. Each
 * icon slot gets a broadcast PendingIntent carrying its position, and onReceive maps that position
 * back through getSelectedPackages to a package and starts its launcher activity. Icon pack lookup
 * tries appfilter mappings first, then drawable names built from the component, then guesses from
 * package and class name parts.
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
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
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

/**
 * The rendering and lookup helpers are static and take the Context as a parameter, so they work
 * without a provider instance.
 */
public class FolderWidgetVertical extends AppWidgetProvider {

    private static final String TAG = "FolderWidgetVertical";

    /**
     * Pixel format for the full-quality icon bitmaps, at 4 bytes per pixel; for example, a 48dp
     * icon at density 3 is 144px, and 144*144*4 = 82,944 bytes.
     */
    public static final Bitmap.Config iconBitmapConfig = Bitmap.Config.ARGB_8888;

    /** Builds the pending intent that opens the folder editor. */
    public static PendingIntent buildEditIntent(int widgetId, Context context) {
        // Builds the same configure intent that renderWidget attaches to the four_dot button:
        // WidgetConfigureActivity opens with reconfigure set, and the app selection intent rides
        // along as the single_tap_action extra. Changes to these extras have to be made in both
        // places to keep them in step.
        Intent appSelIntent = WidgetUtils.buildWidgetIntent(widgetId, context, AppSelectionActivityVertical.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        Intent configIntent = WidgetUtils.buildWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", appSelIntent);
        configIntent.putExtra("action_label", "Edit Folder");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on every update batch, before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, FolderWidgetVertical.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Each widget is drawn with its own current options bundle, so its icon size and
            // layout height follow that widget's size.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            renderWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Renders right away with the new size bundle, then passes the id to scheduleResize.
        renderWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated to WidgetCleanup once the base class has handled the
        // delete.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class call comes first, so the standard update, delete and options broadcasts
        // still reach the methods above; only the OPEN_APP action is handled here.
        super.onReceive(context, intent);
        if ("OPEN_APP".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Position 0..4 is set per slot by renderWidget; a missing extra falls back to slot 0.
            int position = intent.getIntExtra("APP_POSITION", 0);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The package list is read again at tap time rather than carried in the intent, so
                // a selection edited after the last render launches whatever app is now in that
                // slot. A position past the end of the list does nothing; for example, tapping
                // slot 3 with two selected apps is ignored.
                ArrayList<String> selectedPackages = getSelectedPackages(appWidgetId, context);
                if (position < selectedPackages.size()) {
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity or is no longer installed, and the tap is then dropped.
                    Intent launchIntent = context.getPackageManager()
                            .getLaunchIntentForPackage(selectedPackages.get(position));
                    if (launchIntent != null) {
                        // NEW_TASK is required because the start comes from a receiver context,
                        // not from an activity.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }

    /**
     * Builds and publishes the whole RemoteViews for one widget. options may be null: icons then
     * use 48dp and the layout-height step is skipped. The order of steps is: choose the layout and
     * background, read selection and style prefs, compute the icon pixel size, fill five slots,
     * size the views, wire the four_dot button, and push the update.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options) {
        android.content.SharedPreferences widgetPrefs = WidgetHelper.getDefaultPrefsWithValues(
                context,
                "widget_min_height_threshold", 145,
                "widget_max_width_for_scaling", 200);
        RemoteViews views;
        // When the boolean stored under the class name is false or absent, the material_you_for_2
        // layout is used and its unlicensedLayout view opens LicenseGate.recoveryIntent. The
        // background, hint and four_dot tint steps run only in the else branch, but the icon
        // slots, sizes and click intents below are applied to whichever layout was chosen.
        if (!widgetPrefs.getBoolean("FolderWidgetVertical", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.folder_widget_vertical);

            // The blurred bitmap may be null; background_image then keeps whatever the layout
            // defines.
            android.graphics.Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bgBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int tintSrc = blurConfig.getDarkLightColor();
                // A nonzero dark/light colour is painted over the whole bitmap with SRC_ATOP,
                // which recolours pixels but keeps their alpha. copy(..., true) produces a mutable
                // bitmap, which a Canvas needs to draw into.
                if (tintSrc != 0) {
                    bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                    android.graphics.Canvas brightenCanvas = new android.graphics.Canvas(bgBitmap);
                    android.graphics.Paint brightenPaint = WidgetHelpers.createColorPaint(tintSrc);
                    brightenPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    brightenCanvas.drawPaint(brightenPaint);
                }
                views.setImageViewBitmap(R.id.background_image, bgBitmap);
                int bgTint = blurConfig.getTintColor();
                // The int form of ImageView.setColorFilter tints with SRC_ATOP; a value of 0 skips
                // the tint.
                if (bgTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", bgTint);
                }
            }

            views.setViewVisibility(R.id.folder_hint_text, android.view.View.GONE);
            // The colour returned by this call also tints the four_dot image.
            int visibilityAndGetTintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.widget_container, 0);
            views.setInt(R.id.four_dot, "setColorFilter", visibilityAndGetTintColor);
        }

        ArrayList<String> selectedPackages = getSelectedPackages(appWidgetId, context);
        // Per-widget keys use the widget id as a suffix, for example icon_pack_42; an unset pack
        // reads as "default", meaning platform icons.
        String selectedIconPack = WidgetUtils.getPrefixedString("icon_pack_", appWidgetId, context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE), "default");
        // Grayscale is on by default when the key has never been written.
        boolean isGrayscale = WidgetHelper.getIndexedBoolean("grayscale_", appWidgetId, context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE), true);
        // Already clamped to 50..100 percent by getIconOpacity.
        int iconOpacity = getIconOpacity(appWidgetId, context);

        // Ensure minimum opacity for visibility
        int scaledOpacity = Math.round(iconOpacity * 2.55f);
        // Converts percent to the 0-255 alpha range: 50 becomes round(127.5) = 128 and 100 becomes
        // 255, so the clamp matches the range getIconOpacity already enforces.
        scaledOpacity = Math.max(128, Math.min(255, scaledOpacity)); // Minimum 128 (50% opacity)

        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // All launcher activities on the device are queried once per render; a selected package
        // without one is drawn as an empty slot.
        List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);

        // Calculate icon size based on widget dimensions
        int iconSize;
        if (options == null) {
            // 48dp is used only when renderWidget is called without an options bundle.
            iconSize = 48; // Default size when no options
        } else {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
            // The smaller side drives the icon size; if both keys are missing, 0 falls into the
            // 36dp case.
            int minDimension = Math.min(width, height);

            // Map 80-200dp range to 36-64dp
            if (minDimension <= 80) {
                iconSize = 36;
            } else if (minDimension >= 200) {
                iconSize = 64;
            } else {
                // Linear interpolation between 36 and 64
                float ratio = (minDimension - 80) / (float)(200 - 80);
                iconSize = 36 + (int)(ratio * (64 - 36));
            }
            Log.d(TAG, "Widget dimensions: " + width + "x" + height + ", calculated icon size: " + iconSize + "dp");
        }

        // Converts dp to px, for example 50dp at density 2.75 gives round(137.5) = 138px; every
        // icon bitmap below is a square of this side.
        int densityScale = Math.round(iconSize * context.getResources().getDisplayMetrics().density);

        Log.d(TAG, "Widget " + appWidgetId + " using icon pack: " + selectedIconPack + ", icon size: " + iconSize + "dp (" + densityScale + "px)");

        // Track memory usage
        long totalBitmapMemory = 0;
        // The budget counts only each slot's masked bitmap byte count, not the temporary or tinted
        // bitmaps. A 138px ARGB_8888 icon is 138*138*4 = 76,176 bytes, so five such icons come to
        // about 0.36 MB.
        int maxWidgetMemory = 16 * 1024 * 1024; // 16 MB limit

        // Always walks five slots and resolves their views by name as app_icon_1..app_icon_5.
        // Every slot gets a click intent even when it is empty, which leaves onReceive's bounds
        // check to decide what happens on a tap.
        for (int i = 0; i < 5; i++) {
            int iconId = context.getResources().getIdentifier("app_icon_" + (i + 1), "id", context.getPackageName());
            // A slot is filled only if it has a selected package, and the device also has more
            // than i launcher activities in total; otherwise it falls to the transparent branch at
            // the end.
            if (i < selectedPackages.size() && i < activities.size()) {
                String pkg = selectedPackages.get(i);
                ResolveInfo activity = null;
                // Linear search in which the first launcher activity of the package wins when the
                // package has several.
                for (ResolveInfo info : activities) {
                    if (info.activityInfo.packageName.equals(pkg)) {
                        activity = info;
                        break;
                    }
                }
                if (activity != null) {
                    Drawable iconDrawable = null;

                    // Try to load from selected icon pack first
                    if (selectedIconPack != null && !selectedIconPack.equals("default")) {
                        try {
                            iconDrawable = loadIconFromPack(context, activity, selectedIconPack);
                        } catch (Exception e) {
                            Log.e(TAG, "Error loading icon from pack " + selectedIconPack + " for " + activity.activityInfo.packageName + ", using default", e);
                        }
                        Log.d(TAG, "Icon for " + activity.activityInfo.packageName + " from pack " + selectedIconPack + ": " + (iconDrawable != null ? "found" : "not found"));
                    }

                    // Fallback to default icon if pack icon not found
                    if (iconDrawable == null) {
                        // ResolveInfo.loadIcon gives the activity's own icon, or the application
                        // icon if the activity has none.
                        iconDrawable = activity.loadIcon(context.getPackageManager());
                        Log.d(TAG, "Using default icon for " + activity.activityInfo.packageName);
                    }

                    Bitmap roundedWithShadow = null;
                    if (iconDrawable != null) {
                        // Uses three same-size bitmaps. The icon is drawn plain into iconBitmap
                        // and a white circle into maskBitmap. The icon is then copied onto
                        // circleBitmap through the grayscale-capable paint, and DST_IN cuts it to
                        // the circle by keeping destination pixels only where the mask has alpha.
                        try {
                            // Create high quality bitmap for icon
                            Bitmap circleBitmap = Bitmap.createBitmap(
                                    densityScale, densityScale, iconBitmapConfig);
                            Canvas circleCanvas = new Canvas(circleBitmap);
                            circleCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            // Configure high quality paint
                            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                            circlePaint.setAntiAlias(true);
                            circlePaint.setFilterBitmap(true);
                            circlePaint.setDither(true);

                            // Apply grayscale if needed
                            if (isGrayscale) {
                                ColorMatrix matrix = new ColorMatrix();
                                matrix.setSaturation(0);
                                circlePaint.setColorFilter(new ColorMatrixColorFilter(matrix));
                            }

                            // Create a temporary bitmap for the icon
                            Bitmap iconBitmap = Bitmap.createBitmap(densityScale, densityScale, iconBitmapConfig);
                            Canvas iconCanvas = new Canvas(iconBitmap);
                            iconCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            // Draw icon at full size
                            iconDrawable.setBounds(0, 0, densityScale, densityScale);
                            iconDrawable.draw(iconCanvas);

                            // Create a temporary bitmap for the mask
                            Bitmap maskBitmap = Bitmap.createBitmap(densityScale, densityScale, iconBitmapConfig);
                            Canvas maskCanvas = new Canvas(maskBitmap);
                            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            // Draw the mask (circle) with white, fully opaque color
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setAntiAlias(true);
                            maskPaint.setColor(Color.WHITE); // Use white for mask
                            float centerX = densityScale / 2f;
                            float centerY = densityScale / 2f;
                            // The radius equals half the side, so the circle touches all four
                            // edges and the corners end up transparent.
                            float radius = densityScale / 2f;
                            maskCanvas.drawCircle(centerX, centerY, radius, maskPaint);

                            // Draw the icon first
                            circleCanvas.drawBitmap(iconBitmap, 0, 0, circlePaint);

                            // Then apply the mask using DST_IN
                            Paint maskApplyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskApplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                            circleCanvas.drawBitmap(maskBitmap, 0, 0, maskApplyPaint);

                            // Clean up temporary bitmaps
                            iconBitmap.recycle();
                            maskBitmap.recycle();

                            roundedWithShadow = circleBitmap;
                        } catch (Exception e) {
                            // On failure roundedWithShadow stays null, and the slot is drawn
                            // transparent further down.
                            Log.e(TAG, "Error creating high quality icon", e);
                        }
                    }

                    // Track memory usage
                    if (roundedWithShadow != null) {
                        long bitmapMemory = roundedWithShadow.getByteCount();
                        totalBitmapMemory += bitmapMemory;

                        // If we're using too much memory, try to optimize remaining icons
                        if (totalBitmapMemory > maxWidgetMemory) {
                            Log.w(TAG, "Memory limit reached, optimizing remaining icons");
                            // Recycle current bitmap and create an optimized version
                            roundedWithShadow.recycle();
                            if (iconDrawable != null) {
                                try {
                                    // Use ARGB_4444 for memory optimization
                                    roundedWithShadow = Bitmap.createBitmap(densityScale, densityScale, Bitmap.Config.ARGB_4444);
                                    Canvas canvas = new Canvas(roundedWithShadow);
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                    paint.setAntiAlias(true);
                                    paint.setFilterBitmap(true);

                                    Path path = new Path();
                                    float centerX = densityScale / 2f;
                                    float centerY = densityScale / 2f;
                                    float radius = densityScale / 2f;
                                    path.addCircle(centerX, centerY, radius, Path.Direction.CW);
                                    canvas.clipPath(path);

                                    // Apply grayscale if needed
                                    if (isGrayscale) {
                                        ColorMatrix matrix = new ColorMatrix();
                                        matrix.setSaturation(0);
                                        // mutate() gives this drawable its own state, so the
                                        // grayscale filter does not carry over to other drawables
                                        // that share the same constant state. Here grayscale is
                                        // set on the drawable, because this path draws without the
                                        // mask paint.
                                        iconDrawable = iconDrawable.mutate();
                                        iconDrawable.setColorFilter(new ColorMatrixColorFilter(matrix));
                                    }

                                    iconDrawable.setBounds(0, 0, densityScale, densityScale);
                                    iconDrawable.draw(canvas);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error creating optimized icon", e);
                                    roundedWithShadow = null;
                                }
                            } else {
                                roundedWithShadow = null;
                            }
                            if (roundedWithShadow != null) {
                                // Swaps the old byte count for the new one; for a 138px icon,
                                // 76,176 bytes become 138*138*2 = 38,088.
                                totalBitmapMemory = totalBitmapMemory - bitmapMemory + roundedWithShadow.getByteCount();
                            }
                        }
                    }

                    if (roundedWithShadow != null) {
                        BlurConfig iOpts = BlurConfig.load(context);
                        // iconTintAlpha is clamped to 0..100 and scaled to 0..1; at 0 the bitmap
                        // is left untinted.
                        float iconBlendFactor = Math.max(0, Math.min(100, iOpts.iconTintAlpha)) / 100f;
                        if (iconBlendFactor > 0f) {
                            float tp = BlurConfig.getEffectiveIconHue(context, iOpts);
                            // Full saturation and value give a pure colour for the hue, for
                            // example 120 gives green with r=0, g=1, b=0.
                            float[] hsv = new float[]{tp, 1f, 1f};
                            int tintColor = Color.HSVToColor(hsv);
                            float r = Color.red(tintColor) / 255f;
                            float g = Color.green(tintColor) / 255f;
                            float b = Color.blue(tintColor) / 255f;
                            float inv = 1f - iconBlendFactor;
                            float[] identity = {
                                    1, 0, 0, 0, 0,
                                    0, 1, 0, 0, 0,
                                    0, 0, 1, 0, 0,
                                    0, 0, 0, 1, 0};
                            float[] colored = {
                                    r * 0.299f, r * 0.587f, r * 0.114f, 0, 0,
                                    g * 0.299f, g * 0.587f, g * 0.114f, 0, 0,
                                    b * 0.299f, b * 0.587f, b * 0.114f, 0, 0,
                                    0, 0, 0, 1, 0};
                            // colored maps each pixel to its luminance (0.299R + 0.587G + 0.114B)
                            // times the tint's channel, and blended mixes that linearly with the
                            // identity. Example: factor 0.5 and hue 0 (r=1, g=0, b=0) give R' =
                            // 0.5R + 0.5*(0.299R + 0.587G + 0.114B), G' = 0.5G and B' = 0.5B,
                            // while alpha passes through unchanged.
                            float[] blended = new float[20];
                            for (int ci = 0; ci < 20; ci++) {
                                blended[ci] = inv * identity[ci] + iconBlendFactor * colored[ci];
                            }
                            // The tinted result is a new ARGB_8888 bitmap, so an icon from the
                            // 4444 fallback comes back at 4 bytes per pixel, and the source bitmap
                            // is recycled after it is drawn.
                            Bitmap tintedIcon = Bitmap.createBitmap(
                                    roundedWithShadow.getWidth(), roundedWithShadow.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            Paint tp2 = MiscUtils.createAntiAliasPaint(true);
                            tp2.setColorFilter(new ColorMatrixColorFilter(blended));
                            new Canvas(tintedIcon).drawBitmap(roundedWithShadow, 0, 0, tp2);
                            if (tintedIcon != roundedWithShadow) roundedWithShadow.recycle();
                            roundedWithShadow = tintedIcon;
                        }
                        // A transparent SRC_ATOP filter leaves the pixels unchanged, replacing any
                        // colour filter the view had. Opacity is then applied on the view as an
                        // alpha of 128..255.
                        views.setInt(iconId, "setColorFilter", Color.TRANSPARENT);
                        views.setImageViewBitmap(iconId, roundedWithShadow);
                        views.setInt(iconId, "setImageAlpha", scaledOpacity);
                    } else {
                        views.setImageViewResource(iconId, android.R.color.transparent);
                    }
                } else {
                    views.setImageViewResource(iconId, android.R.color.transparent);
                }
            } else {
                // Slots with no package, no launcher activity or no usable bitmap show a
                // transparent colour resource in place of a bitmap.
                views.setImageViewResource(iconId, android.R.color.transparent);
            }
            Intent clickIntent = WidgetHelper.createActionIntent(context, FolderWidgetVertical.class, "OPEN_APP", AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            clickIntent.putExtra("APP_POSITION", i);
            // The request code appWidgetId*10 + i keeps the five slot intents apart, because
            // PendingIntent matching ignores extras; widget 42 uses 420..424. FLAG_UPDATE_CURRENT
            // refreshes the APP_POSITION extra on an existing match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId * 10 + i,
                    clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(iconId, pendingIntent);
        }

        // Integer division, so any total under 1 MB logs as 0.
        Log.d(TAG, "Total memory used: " + totalBitmapMemory / (1024 * 1024) + " MB");

        // Calculate layout height dynamically, once the host has reported the size
        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            int minWidth = WidgetHelper.getThirdInt(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // The value from getThirdInt is capped at pref_oval_max_height, which defaults to 72;
            // for example, 100 becomes 72dp of container height.
            int ovalMaxHeight = widgetPrefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(ovalMaxHeight));
            float scaledMin = minWidth > ovalMaxHeight ? ovalMaxHeight : minWidth; // Cap at maxHeight
            views.setViewLayoutHeight(R.id.folder_widget, scaledMin, TypedValue.COMPLEX_UNIT_DIP);

            // Dynamically adjust icon sizes to fit
            float iconSizeDp = scaledMin * 0.6f;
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
            views.setViewLayoutHeight(R.id.four_dot, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Four-dot button opens the configure screen, carrying the app selection intent
        Intent appSelIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context, AppSelectionActivityVertical.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        Intent configIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true); // Signal reconfiguration
        configIntent.putExtra("single_tap_action", appSelIntent);
        configIntent.putExtra("action_label", "Edit Folder");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.four_dot, WidgetTapIntents.getActivity(
                context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        try {
            // Publishing errors are logged and not rethrown, so the loop in onUpdate still goes on
            // to the remaining widget ids.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (Exception e) {
            Log.e(TAG, "Error updating widget: " + e.getMessage(), e);
        }
    }

    /**
     * Parses the comma-separated list stored under selected_apps_<id>; list order is slot order.
     * Empty pieces are dropped before trimming, so "com.a,,com.b" gives [com.a, com.b], while a
     * piece of only spaces is added as an empty string. Returns a new list, which is empty when
     * the key is unset.
     */
    public static ArrayList<String> getSelectedPackages(int appWidgetId, Context context) {
        ArrayList<String> selectedPackages = new ArrayList<>();
        String selectedAppsStr = WidgetUtils.getPrefixedString("selected_apps_", appWidgetId, context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE), "");
        if (!selectedAppsStr.isEmpty()) {
            for (String pkg : selectedAppsStr.split(",")) {
                if (!pkg.isEmpty()) selectedPackages.add(pkg.trim());
            }
        }
        return selectedPackages;
    }

    public static int getIconOpacity(int appWidgetId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        // An unset value reads as 100, and out-of-range values are clamped, for example 20 becomes
        // 50 and 150 becomes 100.
        int opacity = prefs.getInt("icon_opacity_" + appWidgetId, 100);
        // Ensure opacity is within valid range
        opacity = Math.max(50, Math.min(100, opacity));
        return opacity;
    }

    /**
     * Returns a drawable from the named icon pack, or null for an empty or "default" name, a pack
     * that is not installed, or no match. It tries three lookups in order (appfilter, direct
     * mapping, alternative names) and stops at the first hit. Every failure is caught and logged,
     * so callers only ever see null.
     */
    public static Drawable loadIconFromPack(Context context, ResolveInfo info, String iconPack) {
        if (iconPack.isEmpty() || iconPack.equals("default")) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();

            // Check if icon pack is installed
            try {
                pm.getPackageInfo(iconPack, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Icon pack not found: " + iconPack);
                return null;
            }

            // Load resources from icon pack
            Resources iconPackRes;
            try {
                iconPackRes = pm.getResourcesForApplication(iconPack);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Cannot get resources for icon pack: " + iconPack);
                return null;
            }

            String packageName = info.activityInfo.packageName;
            String className = info.activityInfo.name;

            // Get proper component name format
            String componentNameStr;
            // Prefers the component of the package's launch intent, whose ComponentName.toString
            // form is ComponentInfo{pkg/cls}; this can differ from info.activityInfo.name when a
            // package has several launcher activities. The hand-built string uses the same format,
            // so appfilter matching compares like with like.
            try {
                android.content.Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null && intent.getComponent() != null) {
                    componentNameStr = intent.getComponent().toString();
                } else {
                    componentNameStr = WidgetHelper.concatStrings("ComponentInfo{", packageName, "/", className, "}");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting component name", e);
                componentNameStr = WidgetHelper.concatStrings("ComponentInfo{", packageName, "/", className, "}");
            }

            Log.d(TAG, "Looking for component: " + componentNameStr);

            Drawable iconDrawable = null;

            // Try appfilter.xml approach
            try {
                // The appfilter entry gives a drawable name, which is resolved inside the pack's
                // own resources; an id of 0 means the pack has no such drawable.
                String drawableName = readAppFilterIcon(iconPackRes, iconPack, componentNameStr, packageName);
                if (drawableName != null) {
                    try {
                        int drawableId = iconPackRes.getIdentifier(drawableName, "drawable", iconPack);
                        if (drawableId != 0) {
                            iconDrawable = iconPackRes.getDrawable(drawableId);
                            if (iconDrawable != null) {
                                Log.d(TAG, "Found icon from appfilter: " + drawableName);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error getting drawable: " + drawableName, e);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error trying appfilter", e);
            }

            if (iconDrawable != null) {
                return iconDrawable;
            }

            // Try direct mapping approach
            iconDrawable = findIconByDirectMapping(iconPackRes, iconPack, componentNameStr, packageName);
            if (iconDrawable != null) {
                return iconDrawable;
            }

            // Try alternative formats
            iconDrawable = findIconByAlternativeFormats(iconPackRes, iconPack, packageName, className);
            if (iconDrawable != null) {
                return iconDrawable;
            }

            Log.d(TAG, "No icon found in pack " + iconPack + " for " + packageName);

        } catch (Exception e) {
            Log.e(TAG, "Error accessing icon pack: " + iconPack, e);
        }

        return null;
    }

    /**
     * Looks in res/xml/appfilter first. If that file is missing, fails or has no match, it falls
     * back to assets/appfilter.xml, whose result is returned as is, even when null.
     * try-with-resources closes the resource parser and the asset stream in both paths.
     */
    public static String readAppFilterIcon(Resources iconPackRes, String iconPack, String componentNameStr, String packageName) {
        try {
            // Try standard appfilter.xml approach
            int appFilterId = iconPackRes.getIdentifier("appfilter", "xml", iconPack);
            if (appFilterId != 0) {
                try (android.content.res.XmlResourceParser parser = iconPackRes.getXml(appFilterId)) {
                    String result = findAppFilterMapping(parser, componentNameStr, packageName);
                    if (result != null) return result;
                } catch (Exception e) {
                    Log.e(TAG, "Error reading appfilter from resources", e);
                }
            }

            // Try assets approach
            try {
                android.content.res.AssetManager am = iconPackRes.getAssets();
                try (InputStream is = am.open("appfilter.xml")) {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = factory.newPullParser();
                    parser.setInput(is, "UTF-8");
                    return findAppFilterMapping(parser, componentNameStr, packageName);
                }
            } catch (Exception assetsError) {
                Log.d(TAG, "No appfilter.xml in assets for " + iconPack);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error reading appfilter.xml", e);
        }
        return null;
    }

    /**
     * Scans every item tag that has both a component and a drawable attribute. An exact match on
     * the component string returns at once; otherwise the drawable of the first item whose
     * component belongs to packageName is kept and returned after the scan, or null if there is
     * none.
     */
    public static String findAppFilterMapping(XmlPullParser parser, String componentNameStr, String packageName) {
        String packageLevelDrawable = null;
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // A failure on one event skips to the next event. If advancing itself fails, the
                // loop ends and keeps whatever package-level match was already found.
                try {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        if (tagName != null && tagName.equals("item")) {
                            String component = null;
                            String drawable = null;
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                try {
                                    String attrName = parser.getAttributeName(i);
                                    String attrValue = parser.getAttributeValue(i);
                                    if (attrName != null && attrValue != null) {
                                        if (attrName.equals("component")) {
                                            component = attrValue;
                                        } else if (attrName.equals("drawable")) {
                                            drawable = attrValue;
                                        }
                                    }
                                } catch (Exception e) {
                                    // Skip bad attribute
                                }
                            }
                            if (component != null && drawable != null) {
                                if (component.equals(componentNameStr)) {
                                    Log.d(TAG, "Found mapping: " + component + " -> " + drawable);
                                    return drawable;
                                }
                                // Package-level fallback: remember first match for this package
                                if (packageLevelDrawable == null && packageName != null) {
                                    // Extracts the package from the component, for example
                                    // ComponentInfo{com.x/com.x.Main} becomes com.x/com.x.Main and
                                    // then com.x. Without braces the whole string is used, and
                                    // without a slash after position 0 it is left unsplit.
                                    String compPkg = component;
                                    int s = compPkg.indexOf('{');
                                    int e2 = compPkg.lastIndexOf('}');
                                    if (s >= 0 && e2 > s) compPkg = compPkg.substring(s + 1, e2);
                                    int slash = compPkg.indexOf('/');
                                    if (slash > 0) compPkg = compPkg.substring(0, slash);
                                    if (packageName.equals(compPkg)) {
                                        packageLevelDrawable = drawable;
                                    }
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                } catch (Exception e) {
                    try {
                        eventType = parser.next();
                    } catch (Exception retryError) {
                        // Parser cannot advance any further
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing appfilter.xml", e);
        }
        // No exact match—use package-level fallback if available
        if (packageLevelDrawable != null) {
            Log.d(TAG, "appfilter: package-level match for " + packageName + " → " + packageLevelDrawable);
        }
        return packageLevelDrawable;
    }

    public static Drawable findIconByDirectMapping(Resources iconPackRes, String iconPack, String componentNameStr, String packageName) {
        try {
            // Example: ComponentInfo{com.foo.bar/com.foo.bar.MainActivity} with package
            // com.foo.bar gives com_foo_bar_com_foo_bar_mainactivity, then com_foo_bar, then
            // com.foo.bar. The first entry drops everything up to the '{' and the last character,
            // which is the closing brace.
            String[] possibleFormats = {
                    // Icon pack format
                    componentNameStr.substring(componentNameStr.indexOf('{') + 1, componentNameStr.length() - 1)
                            .toLowerCase().replace(".", "_").replace("/", "_"),
                    packageName.toLowerCase().replace(".", "_"),
                    packageName.toLowerCase()
            };

            for (String format : possibleFormats) {
                // getIdentifier returns 0 when the pack has no drawable of that name, and a
                // drawable that fails to load just moves on to the next format.
                int drawableId = iconPackRes.getIdentifier(format, "drawable", iconPack);
                if (drawableId != 0) {
                    try {
                        Drawable icon = iconPackRes.getDrawable(drawableId);
                        if (icon != null) {
                            Log.d(TAG, "Found icon from direct mapping: " + format + " for " + packageName);
                            return icon;
                        }
                    } catch (Exception e) {
                        // Continue trying other formats
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying direct mapping", e);
        }
        return null;
    }

    /**
     * Tries names in this order: the package as is, the package with underscores (case kept), then
     * each dotted part from last to first that is longer than 2 characters and not generic, and
     * finally the lowercased simple class name. Example: com.example.weather with
     * com.example.weather.MainActivity tries com.example.weather, com_example_weather, weather and
     * example, because com and mainactivity are generic.
     */
    public static Drawable findIconByAlternativeFormats(Resources iconPackRes, String iconPack, String packageName, String className) {
        try {
            List<String> formats = new ArrayList<>();
            formats.add(packageName);
            formats.add(packageName.replace(".", "_"));

            String[] parts = packageName.toLowerCase().split("\\.");
            for (int i = parts.length - 1; i >= 0; i--) {
                String part = parts[i];
                if (part != null && part.length() > 2 && !isCommonPart(part)) {
                    formats.add(parts[i]);
                }
            }

            // When the class name has no dot, lastIndexOf returns -1 and the whole name is used.
            String className2 = className.substring(className.lastIndexOf('.') + 1).toLowerCase();
            if (className2 != null && className2.length() > 2 && !isCommonPart(className2)) {
                formats.add(className2);
            }

            for (String format : formats) {
                if (format != null && !format.isEmpty()) {
                    int drawableId = iconPackRes.getIdentifier(format, "drawable", iconPack);
                    if (drawableId != 0) {
                        try {
                            Drawable icon = iconPackRes.getDrawable(drawableId);
                            if (icon != null) {
                                Log.d(TAG, "Found icon from alternative format: " + format + " for " + packageName);
                                return icon;
                            }
                        } catch (Exception e) {
                            // Continue trying other formats
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error trying alternative formats", e);
        }
        return null;
    }

    // Generic name parts that are skipped when guessing drawable names
    private static boolean isCommonPart(String part) {
        // Both callers lowercase the part first, so these lowercase labels match whatever the
        // original casing was. Parts of 2 characters or fewer are filtered separately by the
        // callers.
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
}
