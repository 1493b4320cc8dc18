/*
 * Renders a home-screen widget that shows up to four chosen apps as round icons in a folder-style
 * grid over a blurred wallpaper background, and launches the app behind whichever slot is tapped.
 * updateWidget is the central path, reached from onUpdate and onAppWidgetOptionsChanged. It reads
 * per-widget keys from the "FolderWidgetPrefs" store, resolves each package's icon through
 * loadIconPackIcon or the system icon, then masks, tints and sizes it into one RemoteViews. Each
 * slot's tap sends an "OPEN_APP" broadcast carrying the slot index, which onReceive maps back
 * through getSelectedApps, so the stored app order must be the same at render time and at tap
 * time. refreshHintWidgets swaps the grid for a hint text on every instance, either directly or
 * through a background blur task.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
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
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

public class FolderSquareR extends AppWidgetProvider {

    /**
     * Config for the main icon path, at 4 bytes per pixel: a 138 px icon costs 138*138*4 = 76176
     * bytes toward the memory budget checked in updateWidget.
     */
    public static final Bitmap.Config iconConfig = Bitmap.Config.ARGB_8888;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on every periodic or host-driven update, before any widget is drawn, so the theme
        // service is started even when appWidgetIds is empty.
        ServiceHelper.startServiceIfNotStarted(context, FolderSquareR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // The options bundle carries the host-reported size that updateWidget uses for icon
            // pixel size and cell scaling.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first for every intent, so the standard widget broadcasts still reach
        // onUpdate, onDeleted and onAppWidgetOptionsChanged; only "OPEN_APP" is handled here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("OPEN_APP".equals(action)) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // A missing slot extra reads as 0, the first app.
            int position = intent.getIntExtra("APP_POSITION", 0);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The selection is read again at tap time rather than carried in the intent, so a
                // tap opens whatever app is stored at that position now.
                ArrayList<String> selectedApps = getSelectedApps(appWidgetId, context);
                // The list may have shrunk since the widget was drawn; a position past its end is
                // ignored and the tap does nothing.
                if (position < selectedApps.size()) {
                    PackageManager pm = context.getPackageManager();
                    String packageName = selectedApps.get(position);
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // entry or is no longer installed; the tap is then dropped silently.
                    if (launchIntent != null) {
                        // NEW_TASK is needed because the activity is started from a receiver
                        // context, not from an Activity.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated after the framework's own handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is redrawn with the new size first; the resize scheduling comes after so it
        // sees the views built for the new options.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the whole RemoteViews for one widget and pushes it in a single update: background,
     * four icon slots with tap targets, layout height, cell sizes, then the edit action on
     * four_dot. options may be null, which only affects icon sizing and skips cell scaling.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds are in dp and come from the default preferences, used by the cell
        // scaling further down; defaults 145 and 200.
        int minHeightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // When the boolean "FolderSquareR" is false, the alternate layout is used, with its
        // unlicensedLayout view wired to LicenseGate.recoveryIntent, and the background and
        // four_dot setup is skipped; icons and tap targets are still filled in below.
        if (!defaultPrefs.getBoolean("FolderSquareR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.folder_square_r);

            // A null blur bitmap leaves the layout's own background_image content in place.
            Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (background != null) {
                BlurConfig blurCfg = BlurConfig.load(context);
                int lightDarkColor = blurCfg.getDarkLightColor();
                // A colour of 0 means no light or dark overlay is applied.
                if (lightDarkColor != 0) {
                    // A mutable copy is made so the overlay can be drawn onto it without changing
                    // the bitmap returned by the loader.
                    background = background.copy(background.getConfig(), true);
                    Canvas lCanvas = new Canvas(background);
                    Paint lPaint = WidgetHelpers.colorPaint(lightDarkColor);
                    // SRC_ATOP paints the colour only where the blurred image already has alpha,
                    // so transparent corners stay transparent.
                    lPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    lCanvas.drawPaint(lPaint);
                }
                views.setImageViewBitmap(R.id.background_image, background);
                int tintColorBg = blurCfg.getTintColor();
                // The tint is applied as an ImageView colour filter on top of the bitmap, and
                // again only when non-zero.
                if (tintColorBg != 0) views.setInt(R.id.background_image, "setColorFilter", tintColorBg);
            }
            // The hint text stays hidden in the normal grid; showFolderHint is the only place here
            // that makes it visible.
            views.setViewVisibility(R.id.folder_hint_text, View.GONE);
            int colorDot = WidgetHelper.resolveColor(context, views, R.id.four_dot, Color.TRANSPARENT);
            views.setInt(R.id.four_dot, "setColorFilter", colorDot);
        }

        ArrayList<String> selectedApps = getSelectedApps(appWidgetId, context);
        // Per-widget preferences default to the system icons ("default" pack) and to grayscale on.
        String iconPack = WidgetUtils.getStringPref("icon_pack_", appWidgetId, context.getSharedPreferences("FolderWidgetPrefs",
                                                Context.MODE_PRIVATE), "default");
        boolean isGrayscale = WidgetHelper.getBooleanPref("grayscale_", appWidgetId, context.getSharedPreferences("FolderWidgetPrefs",
                                                Context.MODE_PRIVATE), true);

        int opacity = getIconOpacity(appWidgetId, context);
        // Opacity 50..100 maps to alpha; for example 50 gives round(127.5) = 128 and 100 gives
        // 255, and the clamp below keeps the result within 128..255.
        int iconAlpha = Math.round(opacity * 2.55f);
        iconAlpha = Math.max(128, Math.min(255, iconAlpha));

        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // All launcher activities are queried once per update and searched per slot below, instead
        // of one lookup per package.
        List<ResolveInfo> allApps = pm.queryIntentActivities(mainIntent, 0);

        int iconSize;
        // Without options the icon is drawn at 48 dp.
        if (options == null) {
            iconSize = 48; // Widget Icons Size Default
        } else {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
            // The smaller side drives the icon size so icons fit both directions.
            int minDimension = Math.min(minWidth, minHeight);

            if (minDimension <= 80) {
                iconSize = 36;
            } else if (minDimension >= 200) {
                iconSize = 64;
            } else {
                // Linear blend between 36 dp at 80 and 64 dp at 200; for example a 140 dp side
                // gives ratio (140-80)/120 = 0.5 and 36 + (int)(0.5*28) = 50 dp.
                float ratio = (minDimension - 80) / (200f - 80f);
                iconSize = 36 + (int)(ratio * 28);
            }

            Log.d("FolderSquareR", "Widget dimensions: " + minWidth + "x" + minHeight
                  + ", calculated icon size: " + iconSize + "dp");
        }

        float density = context.getResources().getDisplayMetrics().density;
        // dp to pixels for the bitmaps; 50 dp at density 2.75 gives round(137.5) = 138 px.
        int memoryOptimizedSize = Math.round(iconSize * density);

        Log.d("FolderSquareR", "Widget " + appWidgetId + " using icon pack: " + iconPack + ", icon size: " + iconSize + "dp (" + memoryOptimizedSize + "px)");

        long totalMemoryUsed = 0;
        // Exactly four slots, app_icon_1..app_icon_4, looked up by name; every slot gets both an
        // image and a tap intent whether or not it holds an app.
        for (int i = 0; i < 4; i++) {
            String iconId = "app_icon_" + (i + 1);
            int resourceId = context.getResources().getIdentifier(iconId, "id", context.getPackageName());

            Bitmap iconBitmap = null;
            // An empty slot, or a device with fewer launcher activities than the slot index, falls
            // through to a transparent image.
            if (i < selectedApps.size() && i < allApps.size()) {
                String packageName = selectedApps.get(i);

                ResolveInfo appInfo = null;
                // The first launcher activity of the package is used; packages with no launcher
                // activity leave appInfo null.
                for (ResolveInfo app : allApps) {
                    if (app.activityInfo.packageName.equals(packageName)) {
                        appInfo = app;
                        break;
                    }
                }

                if (appInfo != null) {
                    Drawable iconDrawable = null;

                    // Icon packs are tried only for a non-default pack; any exception or a null
                    // result falls back to the system icon below.
                    if (iconPack != null && !iconPack.equals("default")) {
                        try {
                            iconDrawable = loadIconPackIcon(context, appInfo, iconPack);
                        } catch (Exception e) {
                            Log.e("FolderSquareR", "Error loading icon from pack " + iconPack + " for " + appInfo.activityInfo.packageName + ", using default", e);
                            iconDrawable = null;
                        }
                        Log.d("FolderSquareR", "Icon for " + appInfo.activityInfo.packageName + " from pack " + iconPack + ": " + (iconDrawable != null ? "found" : "not found"));
                    }

                    if (iconDrawable == null) {
                        iconDrawable = appInfo.loadIcon(context.getPackageManager());
                        Log.d("FolderSquareR", "Using default icon for " + appInfo.activityInfo.packageName);
                    }

                    if (iconDrawable != null) {
                        try {
                            // The icon is built in three bitmaps: the raw drawable (temp), a white
                            // circle (mask), and the result, which gets the temp drawn with the
                            // grayscale paint and is then cut down to the circle.
                            iconBitmap = Bitmap.createBitmap(memoryOptimizedSize, memoryOptimizedSize, iconConfig);
                            Canvas iconCanvas = new Canvas(iconBitmap);
                            // CLEAR ensures every pixel starts fully transparent so nothing shows
                            // outside the drawn icon.
                            iconCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                            iconPaint.setAntiAlias(true);
                            iconPaint.setFilterBitmap(true);
                            iconPaint.setDither(true);

                            // Saturation 0 turns the colour filter into a grayscale conversion; it
                            // applies when temp is drawn onto the result.
                            if (isGrayscale) {
                                ColorMatrix colorMatrix = new ColorMatrix();
                                colorMatrix.setSaturation(0);
                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                                iconPaint.setColorFilter(filter);
                            }

                            Bitmap tempBitmap = Bitmap.createBitmap(memoryOptimizedSize, memoryOptimizedSize, iconConfig);
                            Canvas tempCanvas = new Canvas(tempBitmap);
                            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            // Bounds fill the whole square, so non-square drawables are stretched
                            // to it.
                            iconDrawable.setBounds(0, 0, memoryOptimizedSize, memoryOptimizedSize);
                            iconDrawable.draw(tempCanvas);

                            Bitmap maskBitmap = Bitmap.createBitmap(memoryOptimizedSize, memoryOptimizedSize, iconConfig);
                            Canvas maskCanvas = new Canvas(maskBitmap);
                            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setAntiAlias(true);
                            maskPaint.setColor(Color.WHITE);
                            // Circle inscribed in the square: centre and radius are both half the
                            // side, e.g. 69 px for a 138 px icon.
                            maskCanvas.drawCircle(memoryOptimizedSize / 2f, memoryOptimizedSize / 2f, memoryOptimizedSize / 2f, maskPaint);

                            iconCanvas.drawBitmap(tempBitmap, 0, 0, iconPaint);
                            Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            // DST_IN keeps the already drawn icon only where the mask is opaque,
                            // leaving the round icon with soft anti-aliased edges.
                            xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                            iconCanvas.drawBitmap(maskBitmap, 0, 0, xferPaint);

                            // Intermediate bitmaps are freed right away; only iconBitmap survives
                            // the slot.
                            tempBitmap.recycle();
                            maskBitmap.recycle();

                        } catch (Exception e) {
                            Log.e("FolderSquareR", "Error creating high quality icon", e);
                            iconBitmap = null;
                        }
                    }

                    if (iconBitmap != null) {
                        long iconMemoryUsed = iconBitmap.getByteCount();
                        totalMemoryUsed += iconMemoryUsed;

                        // Budget of 16*1024*1024 = 16777216 bytes over the four slots. Once
                        // crossed, the slot is redrawn at ARGB_4444, 2 bytes per pixel, with a
                        // clip path instead of the mask, and the recorded total is corrected
                        // below.
                        if (totalMemoryUsed > 16 * 1024 * 1024) {
                            Log.w("FolderSquareR", "Memory limit reached, optimizing remaining icons");
                            iconBitmap.recycle();
                            if (iconDrawable != null) {
                                try {
                                    iconBitmap = Bitmap.createBitmap(memoryOptimizedSize, memoryOptimizedSize, Bitmap.Config.ARGB_4444);
                                    Canvas iconCanvas = new Canvas(iconBitmap);
                                    iconCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                    Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                    iconPaint.setAntiAlias(true);
                                    iconPaint.setFilterBitmap(true);

                                    Path circlePath = new Path();
                                    circlePath.addCircle(memoryOptimizedSize / 2f, memoryOptimizedSize / 2f, memoryOptimizedSize / 2f, Path.Direction.CW);
                                    iconCanvas.clipPath(circlePath);

                                    if (isGrayscale) {
                                        ColorMatrix colorMatrix = new ColorMatrix();
                                        colorMatrix.setSaturation(0);
                                        // mutate() gives this drawable its own state, so the
                                        // grayscale filter does not leak into other users of the
                                        // same icon drawable.
                                        iconDrawable = iconDrawable.mutate();
                                        iconDrawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                                    }

                                    iconDrawable.setBounds(0, 0, memoryOptimizedSize, memoryOptimizedSize);
                                    iconDrawable.draw(iconCanvas);
                                } catch (Exception e) {
                                    Log.e("FolderSquareR", "Error creating optimized icon", e);
                                    iconBitmap = null;
                                }
                            } else {
                                iconBitmap = null;
                            }

                            if (iconBitmap != null) {
                                // The total swaps the 8888 byte count for the smaller 4444 one, so
                                // later slots are judged against what is really held.
                                totalMemoryUsed = totalMemoryUsed - iconMemoryUsed + iconBitmap.getByteCount();
                            }
                        }

                        if (iconBitmap != null) {
                            // Uniform icon tinting: apply a universal color overlay
                            BlurConfig iconTintCfg = BlurConfig.load(context);
                            // Tint strength is clamped to 0..100 percent and turned into a 0..1
                            // mix factor; at 0 the tint step is skipped entirely.
                            int iconTintAlpha = Math.max(0, Math.min(100, iconTintCfg.iconTintAlpha));
                            float ialpha = iconTintAlpha / 100.0f;

                            if (ialpha > 0) {
                                float iconHue = BlurConfig.getEffectiveIconHue(context, iconTintCfg);
                                // Full saturation and value, so only the hue chooses the tint
                                // colour.
                                int iColor = Color.HSVToColor(new float[]{ iconHue, 1.0f, 1.0f });
                                float r = Color.red(iColor) / 255f;
                                float g = Color.green(iColor) / 255f;
                                float b = Color.blue(iColor) / 255f;

                                // Identity colour matrix: at mix 0 the icon is unchanged.
                                float[] iconMat = {
                                    1f, 0f, 0f, 0f, 0f,
                                    0f, 1f, 0f, 0f, 0f,
                                    0f, 0f, 1f, 0f, 0f,
                                    0f, 0f, 0f, 1f, 0f
                                };

                                // Each output channel becomes the pixel's luminance (0.299, 0.587,
                                // 0.114 weights) times one channel of the tint colour; the alpha
                                // row is the same as identity, so transparency is kept. With hue
                                // 0, red (1,0,0), a full mix gives red = luminance and green =
                                // blue = 0.
                                float[] iconScatter = {
                                    0.299f * r, 0.587f * r, 0.114f * r, 0f, 0f,
                                    0.299f * g, 0.587f * g, 0.114f * g, 0f, 0f,
                                    0.299f * b, 0.587f * b, 0.114f * b, 0f, 0f,
                                    0f, 0f, 0f, 1f, 0f
                                };

                                float[] iconMixed = new float[20];
                                // Element-wise blend of the two matrices; at mix 0.4 the
                                // red-to-red entry is 1*0.6 + 0.299*r*0.4.
                                for (int im = 0; im < 20; im++) {
                                    iconMixed[im] = iconMat[im] * (1f - ialpha) + iconScatter[im] * ialpha;
                                }

                                // The tinted copy is always ARGB_8888, even when the source came
                                // from the 4444 path.
                                Bitmap tinted = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                Paint iconTintPaint = MiscUtils.newPaint(true);
                                iconTintPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(iconMixed)));
                                Canvas tCanvas = new Canvas(tinted);
                                tCanvas.drawBitmap(iconBitmap, 0, 0, iconTintPaint);
                                if (tinted != iconBitmap) {
                                    iconBitmap.recycle(); // Free old uncolored memory
                                    iconBitmap = tinted;
                                }
                            }

                            // Clears any colour filter left on the ImageView so the tint baked
                            // into the bitmap is the only one shown.
                            views.setInt(resourceId, "setColorFilter", 0);
                            views.setImageViewBitmap(resourceId, iconBitmap);
                            views.setInt(resourceId, "setImageAlpha", iconAlpha);
                        } else {
                            // Slots whose bitmap could not be produced are shown as transparent
                            // rather than keeping an older image.
                            views.setImageViewResource(resourceId, android.R.color.transparent);
                        }
                    } else {
                        views.setImageViewResource(resourceId, android.R.color.transparent);
                    }
                } else {
                    views.setImageViewResource(resourceId, android.R.color.transparent);
                }
            } else {
                views.setImageViewResource(resourceId, android.R.color.transparent);
            }

            // Every slot gets a tap intent, including empty ones; onReceive discards positions
            // beyond the current list.
            Intent intent = WidgetHelper.newActionIntent(context, FolderSquareR.class,"OPEN_APP","appWidgetId",appWidgetId);
            intent.putExtra("APP_POSITION", i);

            // The request code is unique per widget and slot, e.g. widget 7 slot 2 gives 72, so
            // FLAG_UPDATE_CURRENT does not overwrite the position extra of another slot's intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId * 10 + i,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(resourceId, pendingIntent);
        }

        Log.d("FolderSquareR", "Total memory used: " + (totalMemoryUsed / 1024 / 1024) + " MB");

        // A positive stored height pins folder_widget to that many dp; otherwise it fills the host
        // cell.
        int responsiveHeight = ResponsiveHeights.heightDp(
            context, appWidgetId, FolderSquareR.class.getName());
        if (responsiveHeight > 0) {
            views.setViewLayoutHeight(R.id.folder_widget, responsiveHeight,
                android.util.TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // MATCH_PARENT is the layout constant -1, passed with the pixel unit.
            views.setViewLayoutHeight(R.id.folder_widget, ViewGroup.LayoutParams.MATCH_PARENT, android.util.TypedValue.COMPLEX_UNIT_PX);
        }

        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)) {
            // Sizing runs only once the host has reported both sizes; until then the layout
            // keeps its own cell sizes.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int effectiveMinSize;
            // Short widgets are scaled by width, capped at maxWidthForScaling; e.g. 180x110 dp
            // with threshold 145 gives min(180, 200) = 180.
            if (minHeight < minHeightThreshold) {
                effectiveMinSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                effectiveMinSize = Math.min(minWidth, minHeight);
            }

            // The stored height also caps the reference; e.g. a 250x250 dp widget with a stored
            // height of 160 uses 160.
            float smartReference = responsiveHeight > 0 ? Math.min(effectiveMinSize, responsiveHeight) : effectiveMinSize;

            float scaleFactor = 0.315f;
            // Each cell and icon is 31.5% of the reference: 180 gives 56.7 dp and 160 gives 50.4
            // dp.
            float targetSize = smartReference * scaleFactor;

            // The fd_ containers and the app_icon views get the same square size, so the grid
            // stays aligned with the icons inside it.
            views.setViewLayoutHeight(R.id.fd_1, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_1, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_2, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_2, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_3, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_3, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_4, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_4, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_1, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_1, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_2, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_2, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_3, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_3, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_4, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_4, targetSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
        }

        // Smart Tap: edit the widget's app selection.
        Intent tapApps = WidgetUtils.newWidgetIntent(
            appWidgetId, context, AppSelectionActivitySquareR.class, "appWidgetId");
        // The four_dot tap opens the configure activity in reconfigure mode, carrying the
        // app-selection intent as "single_tap_action" and the label "Edit Folder".
        Intent tapApp = WidgetUtils.newWidgetIntent(
            appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        tapApp.putExtra("reconfigure", true);
        tapApp.putExtra("single_tap_action", tapApps);
        tapApp.putExtra("action_label", "Edit Folder");
        tapApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The PendingIntent is built through WidgetTapIntents with FLAG_MUTABLE alongside
        // FLAG_UPDATE_CURRENT.
        views.setOnClickPendingIntent(R.id.four_dot, WidgetTapIntents.getActivity(context, appWidgetId, tapApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        try {
            // A failure in the push is only logged; the host keeps whatever the widget showed
            // before.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (Exception e) {
            Log.e("FolderSquareR", "Error updating widget: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the same edit chain as updateWidget's four_dot tap for callers outside a full update;
     * here the configure intent takes the widget id under AppWidgetManager.EXTRA_APPWIDGET_ID.
     */
    public static PendingIntent createEditIntent(int appWidgetId, Context context) {
        Intent tapApps = WidgetUtils.newWidgetIntent(appWidgetId, context, AppSelectionActivitySquareR.class, "appWidgetId");
        Intent tapApp = WidgetUtils.newWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        tapApp.putExtra("reconfigure", true);
        tapApp.putExtra("single_tap_action", tapApps);
        tapApp.putExtra("action_label", "Edit Folder");
        tapApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, tapApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Hides the dot and all four icon slots and shows the hint text instead; the caller still has
     * to set the hint's click intent and push the views.
     */
    public static void showFolderHint(RemoteViews views) {
        views.setViewVisibility(R.id.four_dot, View.GONE);
        views.setViewVisibility(R.id.app_icon_1, View.GONE);
        views.setViewVisibility(R.id.app_icon_2, View.GONE);
        views.setViewVisibility(R.id.app_icon_3, View.GONE);
        views.setViewVisibility(R.id.app_icon_4, View.GONE);
        views.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
    }

    /**
     * Applies the hint state to every instance of this widget, with or without a blurred
     * background depending on each widget's saved blur rectangle.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(mgr, context, FolderSquareR.class);
        // With no widget ids the method returns without doing anything.
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int blurX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int blurY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float blurWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float blurHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context ctx = context.getApplicationContext();
            // A saved blur rectangle counts only with non-negative x and y and positive width and
            // height.
            boolean hasBlur = blurX >= 0 && blurY >= 0 && !(blurWidth <= 0) && !(blurHeight <= 0);
            if (hasBlur) {
                // One HandlerThread per widget, named with the widget id; the thread itself is
                // passed to WidgetHintTask5 together with the rectangle and the id.
                final HandlerThread blurThread = new HandlerThread(StringFormatter.concat("FolderSquareRHintBlur-", appWidgetId));
                blurThread.start();
                new Handler(blurThread.getLooper()).post(new WidgetHintTask5(ctx, blurX, blurY, (int) blurWidth, (int) blurHeight, appWidgetId, blurThread, 5));
            } else {
                // Without blur the hint is pushed on the calling thread, with the hint text
                // opening the edit flow from createEditIntent.
                RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.folder_square_r);
                showFolderHint(views);
                views.setOnClickPendingIntent(R.id.folder_hint_text, createEditIntent(appWidgetId, ctx));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    /**
     * Parses the comma-separated "selected_apps_" value into package names in stored order; "a,
     * b,,c" yields [a, b, c] since empty pieces are dropped and the rest trimmed, and an empty or
     * missing value yields an empty list.
     */
    public static ArrayList<String> getSelectedApps(int appWidgetId, Context context) {
        ArrayList<String> selectedApps = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        String appsString = WidgetUtils.getStringPref("selected_apps_", appWidgetId, prefs, "");
        if (!appsString.isEmpty()) {
            String[] apps = appsString.split(",");
            for (String app : apps) {
                if (!app.isEmpty()) {
                    selectedApps.add(app.trim());
                }
            }
        }
        return selectedApps;
    }

    /**
     * Stored opacity defaults to 100 and is clamped to 50..100, so 30 reads back as 50.
     */
    public static int getIconOpacity(int appWidgetId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        int opacity = prefs.getInt("icon_opacity_" + appWidgetId, 100);
        return Math.max(50, Math.min(100, opacity));
    }

    /**
     * Returns the icon-pack drawable for one launcher activity, or null: first the pack's
     * appfilter mapping, then drawables named after the component or package, then names derived
     * from package segments and the activity. Every failure is logged and ends in null so the
     * caller can fall back to the system icon.
     */
    public static Drawable loadIconPackIcon(Context context, ResolveInfo appInfo, String iconPackPackage) {
        if (iconPackPackage.isEmpty() || iconPackPackage.equals("default")) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            try {
                // Only checks that the pack is installed; a missing pack ends the lookup here.
                pm.getPackageInfo(iconPackPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderSquareR", "Icon pack not found: " + iconPackPackage);
                return null;
            }

            Resources iconPackRes;
            try {
                iconPackRes = pm.getResourcesForApplication(iconPackPackage);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderSquareR", "Cannot get resources for icon pack: " + iconPackPackage);
                return null;
            }

            String targetPackage = appInfo.activityInfo.packageName;
            String targetActivity = appInfo.activityInfo.name;

            String targetComponent;
            try {
                // The package's launch component is preferred over appInfo's own activity, since
                // the two can differ when a package exposes several launcher entries.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);

                if (launchIntent != null && launchIntent.getComponent() != null) {
                    targetComponent = launchIntent.getComponent().toString();
                } else {
                    // Same "ComponentInfo{package/class}" text that ComponentName.toString
                    // produces, so appfilter component attributes can be compared as plain
                    // strings.
                    targetComponent = "ComponentInfo{" + targetPackage + "/" + targetActivity + "}";
                }
            } catch (Exception e) {
                Log.e("FolderSquareR", "Error getting component name", e);
                targetComponent = "ComponentInfo{" + targetPackage + "/" + targetActivity + "}";
            }
            
            Log.d("FolderSquareR", "Looking for component: " + targetComponent);

            Drawable iconDrawable = null;

            try {
                // Yields a drawable name, not a drawable; it is turned into a resource id inside
                // the pack.
                String drawableName = findAppFilterIconName(iconPackRes, iconPackPackage, targetComponent, targetPackage);
                if (drawableName != null) {
                    try {
                        // getIdentifier returns 0 when the pack has no drawable by that name,
                        // which leaves iconDrawable null and moves on to the next strategy.
                        int resId = iconPackRes.getIdentifier(drawableName, "drawable", iconPackPackage);
                        if (resId != 0) {
                            iconDrawable = iconPackRes.getDrawable(resId);
                            if (iconDrawable != null) {
                                Log.d("FolderSquareR", "Found icon from appfilter: " + drawableName);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("FolderSquareR", "Error getting drawable: " + drawableName, e);
                        iconDrawable = null;
                    }
                }
            } catch (Exception e) {
                Log.e("FolderSquareR", "Error trying appfilter", e);
                iconDrawable = null;
            }

            if (iconDrawable != null) {
                return iconDrawable;
            }

            // The later strategies run only when the appfilter gave nothing usable.
            iconDrawable = loadDirectMappingIcon(iconPackRes, iconPackPackage, targetComponent, targetPackage);
            if (iconDrawable != null) {
                return iconDrawable;
            }

            iconDrawable = loadAlternativeFormatIcon(iconPackRes, iconPackPackage, targetPackage, targetActivity);
            if (iconDrawable != null) {
                return iconDrawable;
            }

            Log.d("FolderSquareR", "No icon found in pack " + iconPackPackage + " for " + targetPackage);
            return null;
        } catch (Exception e) {
            Log.e("FolderSquareR", "Error accessing icon pack: " + iconPackPackage, e);
            return null;
        }
    }

    /**
     * Looks for the mapping first in the pack's res/xml appfilter and then in
     * assets/appfilter.xml; the assets file is also tried when the resource exists but has no
     * match.
     */
    public static String findAppFilterIconName(Resources iconPackRes, String iconPackPackage, String targetComponent, String targetPackage) {
        try {
            int appfilterId = iconPackRes.getIdentifier("appfilter", "xml", iconPackPackage);
            if (appfilterId != 0) {
                // try-with-resources closes the XmlResourceParser even when parsing throws.
                try (XmlResourceParser parser = iconPackRes.getXml(appfilterId)) {
                    String result = parseAppFilter(parser, targetComponent, targetPackage);
                    if (result != null) {
                        return result;
                    }
                } catch (Exception e) {
                    Log.e("FolderSquareR", "Error reading appfilter from resources", e);
                }
            }

            try (InputStream inputStream = iconPackRes.getAssets().open("appfilter.xml")) {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // The assets file is read as UTF-8 through a plain pull parser, which
                // parseAppFilter treats the same as the resource parser.
                parser.setInput(inputStream, "UTF-8");
                return parseAppFilter(parser, targetComponent, targetPackage);
            } catch (Exception e) {
                Log.d("FolderSquareR", "No appfilter.xml in assets for " + iconPackPackage);
                return null;
            }
        } catch (Exception e) {
            Log.e("FolderSquareR", "Error reading appfilter.xml", e);
        }
        return null;
    }

    /**
     * Walks every item tag: an exact component match returns its drawable at once, otherwise the
     * first item whose component belongs to the same package is remembered and returned at the
     * end. Returns null when neither is found.
     */
    public static String parseAppFilter(XmlPullParser parser, String targetComponent, String targetPackage) {
        String packageFallback = null;
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        if (tagName != null && tagName.equals("item")) {
                            String component = null;
                            String drawable = null;

                            // Both component and drawable attributes are needed; an item missing
                            // either is skipped.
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
                                } catch (Exception ignored) {}
                            }

                            if (component != null && drawable != null) {
                                if (component.equals(targetComponent)) {
                                    Log.d("FolderSquareR", "Found mapping: " + component + " -> " + drawable);
                                    return drawable;
                                }
                                // Only the first package-level match is kept, so later items from
                                // the same package cannot replace it.
                                if (packageFallback == null && targetPackage != null) {
                                    String extracted = component;
                                    int oBrace = extracted.indexOf('{');
                                    int cBrace = extracted.lastIndexOf('}');
                                    // Strips "ComponentInfo{" and "}" and then the class part:
                                    // "ComponentInfo{com.example.app/com.example.app.Main}"
                                    // becomes "com.example.app".
                                    if (oBrace >= 0 && cBrace > oBrace) extracted = extracted.substring(oBrace + 1, cBrace);
                                    int slash = extracted.indexOf('/');
                                    if (slash > 0) extracted = extracted.substring(0, slash);
                                    if (targetPackage.equals(extracted)) packageFallback = drawable;
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                } catch (Exception e) {
                    // Skip this entry, continue with next
                    try {
                        // A broken entry is stepped over; if even advancing fails the loop stops
                        // and whatever fallback was found so far is returned.
                        eventType = parser.next();
                    } catch (Exception e2) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderSquareR", "Error parsing appfilter.xml", e);
        }

        if (packageFallback != null) {
            Log.d("FolderSquareR", "appfilter: package-level match for " + targetPackage + " → " + packageFallback);
        }
        return packageFallback;
    }
    
    /**
     * Tries three drawable names in order; for
     * "ComponentInfo{com.example.app/com.example.app.Main}" they are
     * "com_example_app_com_example_app_main", "com_example_app" and "com.example.app", and the
     * first that resolves to a non-null drawable wins.
     */
    public static Drawable loadDirectMappingIcon(Resources iconPackRes, String iconPackPackage, String targetComponent, String targetPackage) {
        try {
            // Relies on targetComponent being in the brace form built by loadIconPackIcon,
            // dropping everything up to "{" and the final "}".
            String componentWithoutBrackets = targetComponent.substring(targetComponent.indexOf('{') + 1, targetComponent.length() - 1);
            String underscoreFormat = componentWithoutBrackets.toLowerCase().replace(".", "_").replace("/", "_");

            String[] possibleNames = {
                underscoreFormat,
                targetPackage.toLowerCase().replace(".", "_"),
                targetPackage.toLowerCase()
            };

            for (String name : possibleNames) {
                int resId = iconPackRes.getIdentifier(name, "drawable", iconPackPackage);
                if (resId != 0) {
                    try {
                        Drawable drawable = iconPackRes.getDrawable(resId);
                        if (drawable != null) {
                            Log.d("FolderSquareR", "Found icon from direct mapping: " + name + " for " + targetPackage);
                            return drawable;
                        }
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception e) {
            Log.e("FolderSquareR", "Error trying direct mapping", e);
        }
        return null;
    }
    
    /**
     * Builds candidate names from the raw package, its underscore form, each meaningful package
     * segment from last to first, and finally the activity's simple name. For
     * "com.example.weather" with activity "com.example.weather.MainActivity" the list is
     * "com.example.weather", "com_example_weather", "weather", "example"; "com" and "mainactivity"
     * are dropped as too generic.
     */
    public static Drawable loadAlternativeFormatIcon(Resources iconPackRes, String iconPackPackage, String targetPackage, String targetActivity) {
        try {
            ArrayList<String> possibleNames = new ArrayList<>();

            possibleNames.add(targetPackage);
            possibleNames.add(targetPackage.replace(".", "_"));
            
            String[] parts = targetPackage.toLowerCase().split("\\.");
            // Segments are added from the end, so the most specific part of the package is tried
            // first; segments of two characters or fewer are never added.
            for (int i = parts.length - 1; i >= 0; i--) {
                if (parts[i] != null && parts[i].length() > 2) {
                    switch (parts[i]) {
                        case "com": case "org": case "net": case "pro": case "apps":
                        case "app": case "free": case "main": case "android": case "mobile":
                        case "ui": case "client": case "activity": case "startactivity":
                        case "launcher": case "mainactivity":
                            continue;
                        default:
                            possibleNames.add(parts[i]);
                            break;
                    }
                }
            }

            // Everything after the last dot, lower-cased; a name without dots is used whole.
            String activityName = targetActivity.substring(targetActivity.lastIndexOf('.') + 1).toLowerCase();
            boolean skipActivityName = activityName == null || activityName.length() <= 2 ||
                    activityName.equals("activity") || activityName.equals("startactivity") ||
                    activityName.equals("launcher") || activityName.equals("main") ||
                    activityName.equals("mainactivity") || activityName.equals("android") ||
                    activityName.equals("app") || activityName.equals("com") ||
                    activityName.equals("net") || activityName.equals("org") ||
                    activityName.equals("mobile") || activityName.equals("client") ||
                    activityName.equals("ui") || activityName.equals("pro") || activityName.equals("apps") ||
                    activityName.equals("free");
            
            if (!skipActivityName) {
                possibleNames.add(activityName);
            }

            // Candidates are tried in insertion order and the first drawable that loads is
            // returned; a load exception just moves on to the next name.
            for (String name : possibleNames) {
                if (name == null || name.isEmpty()) continue;
                
                int resId = iconPackRes.getIdentifier(name, "drawable", iconPackPackage);
                if (resId != 0) {
                    try {
                        Drawable drawable = iconPackRes.getDrawable(resId);
                        if (drawable != null) {
                            Log.d("FolderSquareR", "Found icon from alternative format: " + name + " for " + targetPackage);
                            return drawable;
                        }
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception e) {
            Log.e("FolderSquareR", "Error trying alternative formats", e);
        }
        return null;
    }


}
