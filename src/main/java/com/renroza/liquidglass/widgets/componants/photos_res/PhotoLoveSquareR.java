/*
 * Draws a heart layout with four photo slots over a blurred wallpaper bitmap, but only when the
 * license flag for this class is set. onUpdate and onAppWidgetOptionsChanged pass each widget id
 * to updateWidget, which builds the full RemoteViews, pushes them once through
 * WidgetCaptureUpdates, and only then starts one loader thread per saved photo path.
 * updateAllWidgets takes a separate path for every instance: it pushes hint-only views when no
 * capture region is saved, or else posts a WidgetHintUpdater3 to a new HandlerThread. All
 * per-widget settings live in the "WidgetPrefss" preferences under a prefix plus the widget id,
 * while thresholds and the license flag come from the default preferences.
 */
package com.renroza.liquidglass.widgets.componants.photos_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivityR;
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

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.PhotoWidgetLoader;

public class PhotoLoveSquareR extends AppWidgetProvider {

    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    /**
     * Changes visibility only and does not push anything. The caller must attach its own click
     * intent and call update. updateAllWidgets uses this when a widget has no saved capture
     * region.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.widgetImage1, View.GONE);
        views.setViewVisibility(R.id.widgetImage2, View.GONE);
        views.setViewVisibility(R.id.widgetImage3, View.GONE);
        views.setViewVisibility(R.id.widgetImage4, View.GONE);
        views.setViewVisibility(R.id.heart_icon, View.GONE);
        views.setViewVisibility(R.id.photo_love_hint_text, View.VISIBLE);
    }

    /**
     * A tap opens WidgetConfigureActivity in reconfigure mode, with the PhotoLoveActivityR edit
     * intent nested as a Parcelable extra. FLAG_UPDATE_CURRENT replaces the extras of a matching
     * existing PendingIntent, so a rebuilt widget never keeps stale extras.
     */
    public static PendingIntent createEditIntent(int appWidgetId, Context context) {
        // Create intent to open edit activity
        Intent editIntent = WidgetHelper.newWidgetIntent(context, PhotoLoveActivityR.class, "appWidgetId", appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // Wrap the edit intent in the configure intent as its single-tap action
        Intent settingsIntent = WidgetUtils.newIdIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        settingsIntent.putExtra("reconfigure", true);
        settingsIntent.putExtra("single_tap_action", editIntent);
        settingsIntent.putExtra("action_label", "Edit Photos");
        // setFlags replaces, rather than adds to, any flags newIdIntent may already have set, so
        // the task flags end up exactly these two.
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // Create PendingIntent
        return WidgetTapIntents.getActivity(context, appWidgetId, settingsIntent, 
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The preference key is the prefix joined to the id, so "image3_" and widget 42 read
     * "image3_42". Only the package and layout id are taken from the views passed in. The loader
     * builds on a fresh RemoteViews of the same layout.
     */
    public static void loadSavedImage(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, String imageKey, int imageViewId, int opacity) {
        String imagePath = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE)
                .getString(imageKey + appWidgetId, null);
        // When no path is saved, no thread starts and the slot keeps the round_bg placeholder set
        // by updateWidget.
        if (imagePath != null) {
            Thread imageThread = new Thread(
                new PhotoWidgetLoader(
                    imagePath,
                    context,
                    appWidgetId,
                    opacity,
                    new RemoteViews(views.getPackage(), views.getLayoutId()),
                    imageViewId,
                    appWidgetManager,
                    3
                )
            );
            // Decodes on its own thread, with RemoteViews of its own for its partial update: the
            // views updateWidget has just pushed went into the outline host as its child, and a
            // child cannot be sent on its own.
            imageThread.start();
        }
    }

    /**
     * Each id's branch is chosen only by its saved capture region. No license check is made on
     * this path.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        // Get all widget IDs for this provider
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, PhotoLoveSquareR.class);

        // A null id array ends the method with no updates.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Check if this widget has a saved capture region (no default)
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                int capturedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int capturedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float capturedWidthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float capturedHeightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                
                // Any negative coordinate, or a width or height of zero or less, counts as no
                // region. X=0, Y=0 is still a valid region, but a saved width of 0 sends the
                // widget to the hint.
                if (capturedX < 0 || capturedY < 0 || capturedWidthDp <= 0 || capturedHeightDp <= 0) {
                    // No saved capture region - hide the images and show the hint
                    RemoteViews blankViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.photo_love_square_r);
                    // The hint carries the same edit flow as the full layout, built from the
                    // application context, so the user can pick a region from here.
                    showHintOnly(blankViews);
                    blankViews.setOnClickPendingIntent(R.id.photo_love_hint_text, createEditIntent(appWidgetId, context.getApplicationContext()));
                    WidgetCaptureUpdates.update(widgetManager, appWidgetId, blankViews);
                } else {
                    Context appContext = context.getApplicationContext();
                    // The cast truncates the saved float toward zero, so 180.7 becomes 180. No
                    // dp-to-pixel conversion happens at this point.
                    int wPx = (int) capturedWidthDp;
                    int hPx = (int) capturedHeightDp;
                    // Each widget gets its own named HandlerThread, so hint blurs for several
                    // widgets do not queue behind one another. The updater receives the thread
                    // itself as an argument.
                    HandlerThread bgThread = new HandlerThread(StringFormatter.formatIdString("PhotoLoveSquareRHintBlur-", appWidgetId));
                    bgThread.start();
                    // The posted runnable runs on the background looper, not on the caller's
                    // thread.
                    new Handler(bgThread.getLooper()).post(new WidgetHintUpdater3(
                        appContext, capturedX, capturedY, wPx, hPx, appWidgetId, bgThread, 1));
                }
            }
        }
    }

    /**
     * The service helper runs once per call, before the loop. Every id is then rebuilt with its
     * current options, so periodic updates keep the responsive sizing too.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure the theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, PhotoLoveSquareR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Get the widget options
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            
            // Update widget with current options (responsive sizing)
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled only after the new layout has been pushed by updateWidget.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Update widget with new options (responsive sizing)
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is handed off with the same id array the system deleted.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Rebuilds the four-photo heart layout, pushes it once, then starts image loads that may
     * finish later. A null options bundle keeps the layout's own sizes.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // The steps run in order: license gate, background, visibility and placeholders, tints,
        // sizing, click intent, opacity, one push, then the async loads.
        Log.d("PhotoLoveSquareR", "Updating widget: " + appWidgetId);
        
        // Get configurable thresholds
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both defaults, 145 and 200, feed only the sizing branch further down, and only when
        // options is non-null.
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);
        
        // The flag is keyed by the class simple name. An absent key reads false, which shows the
        // unlicensed layout whose tap opens LicenseGate's recovery intent. The early return skips
        // all blur and photo work.
        boolean isLicensed = prefs.getBoolean("PhotoLoveSquareR", false);
        if (!isLicensed) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.photo_love_square_r);

        // Load background blur image
        Bitmap loadedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // A null blur bitmap leaves background_image with whatever the layout gives it, and no
        // tint is applied.
        if (loadedBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int dlColor = config.getDarkLightColor();
            if (dlColor != 0) {
                // Canvas needs a mutable bitmap, so the drawing happens on a copy rather than on
                // the bitmap that loadBlurBitmap returned.
                loadedBitmap = loadedBitmap.copy(loadedBitmap.getConfig(), true);
                Canvas canvas = new Canvas(loadedBitmap);
                Paint dlPaint = WidgetHelpers.createColorPaint(dlColor);
                // SRC_ATOP paints the color only where the bitmap already has alpha, so
                // transparent corners stay transparent. The color's own alpha sets how strongly it
                // overlays the blur.
                PorterDuffXfermode srcAtop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
                dlPaint.setXfermode(srcAtop);
                canvas.drawPaint(dlPaint);
            }
            views.setImageViewBitmap(R.id.background_image, loadedBitmap);
            int tintColor = config.getTintColor();

            // Apply tint to background
            if (tintColor != 0) {
                // ImageView.setColorFilter(int) applies the color in SRC_ATOP mode, a second layer
                // over the dark/light pass drawn into the bitmap.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // Hide hint text and show the images
        views.setViewVisibility(R.id.photo_love_hint_text, View.GONE);
        views.setViewVisibility(R.id.widgetImage1, View.VISIBLE);
        views.setViewVisibility(R.id.widgetImage2, View.VISIBLE);
        views.setViewVisibility(R.id.widgetImage3, View.VISIBLE);
        views.setViewVisibility(R.id.widgetImage4, View.VISIBLE);
        views.setViewVisibility(R.id.heart_icon, View.VISIBLE);
        // Placeholders go in before the push, so each slot shows round_bg until its loader
        // replaces it.
        views.setImageViewResource(R.id.widgetImage1, R.drawable.round_bg);
        views.setImageViewResource(R.id.widgetImage2, R.drawable.round_bg);
        views.setImageViewResource(R.id.widgetImage3, R.drawable.round_bg);
        views.setImageViewResource(R.id.widgetImage4, R.drawable.round_bg);

        // Loaded again here because the earlier config exists only inside the blur branch, and the
        // icon tint is needed whether or not a blur bitmap was found.
        BlurConfig config = BlurConfig.load(context);
        int iconTint = config.getIconTintColor();

        SharedPreferences prefs0 = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
        boolean isBws = prefs0.getBoolean("bws_" + appWidgetId, false);
        int blendColor = iconTint;

        // A tint of 0 is fully transparent, and under SRC_ATOP it leaves the photos unchanged.
        views.setInt(R.id.widgetImage1, "setColorFilter", blendColor);
        views.setInt(R.id.widgetImage2, "setColorFilter", blendColor);
        views.setInt(R.id.widgetImage3, "setColorFilter", blendColor);
        views.setInt(R.id.widgetImage4, "setColorFilter", blendColor);

        // Darken the heart tint when the icon tint is strong enough
        int iconAlpha = config.iconTintAlpha;
        int heartTint = blendColor;
        // Only a non-zero tint whose icon alpha is above 60 darkens the heart to 40%, with alpha
        // kept. For 0xCC8040FF with alpha setting 80, red 128 becomes 51 and green 64 becomes 26,
        // and blue is scaled by 0.4 inside argbWithScaledBlue.
        if (blendColor != 0 && iconAlpha > 60) {
            int bAlpha = Color.alpha(blendColor);
            int nRed = Math.round(Color.red(blendColor) * 0.4f);
            int nGreen = Math.round(Color.green(blendColor) * 0.4f);
            heartTint = WidgetUtils.argbWithScaledBlue(Color.blue(blendColor), 0.4f, bAlpha, nRed, nGreen);
        }
        views.setInt(R.id.heart_icon, "setColorFilter", heartTint);
        // The heart background always takes the unscaled tint, so it stays lighter than a darkened
        // heart.
        views.setInt(R.id.heart_icon_bg, "setColorFilter", blendColor);

        // Apply responsive height to main container
        int responsiveHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, PhotoLoveSquareR.class.getName());
        
        // A positive value is a height in dp. Otherwise MATCH_PARENT (-1) is passed with the PX
        // unit, so the special constant reaches the layout unscaled instead of being read as a dp
        // size.
        if (responsiveHeightDp > 0) {
            views.setViewLayoutHeight(R.id.photo_love_square, responsiveHeightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.photo_love_square, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        // Apply responsive sizing based on widget dimensions with height threshold
        if (options != null) {
            // A bundle without these keys reads 0 for each, which takes the first branch and gives
            // a reference size of 0, so the heart and photos are set to zero size.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            
            // Check if height is below the threshold
            int referenceSize;
            // For minHeight 120, below 145, and minWidth 250, the size is min(250, 200) = 200. For
            // minHeight 160 and minWidth 300, it is min(300, 160) = 160.
            if (minHeight < heightThreshold) {
                // Height is < threshold - likely needs scaling, use capped width
                referenceSize = Math.min(minWidth, maxWidth);
                WidgetHelpers.logDebugIndexed(referenceSize, "Height too small - using capped width for scaling: ", "PhotoLoveSquareR");
            } else {
                // Height >= threshold - use minimum of width and height
                referenceSize = Math.min(minWidth, minHeight);
                WidgetHelpers.logDebugIndexed(referenceSize, "Using standard smaller dimension: ", "PhotoLoveSquareR");
            }
            
            // If a responsive height is set, cap the reference size with it
            if (responsiveHeightDp > 0) {
                // For example, a responsive height of 180 lowers a reference of 200 to 180.
                referenceSize = Math.min(referenceSize, responsiveHeightDp);
            }
            
            // Heart takes the full reference size, each photo 34.2% of it
            float h = referenceSize;
            views.setViewLayoutHeight(R.id.heart_icon, h, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.heart_icon, h, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.heart_icon_bg, h, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.heart_icon_bg, h, TypedValue.COMPLEX_UNIT_DIP);
            // With a reference of 180, each photo is 180 × 0.342 = 61.56 dp square, inside a 180
            // dp heart.
            float widgetImageSize = h * 0.342F;
            views.setViewLayoutHeight(R.id.widgetImage1, widgetImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage1, widgetImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widgetImage2, widgetImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage2, widgetImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widgetImage3, widgetImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage3, widgetImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widgetImage4, widgetImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage4, widgetImageSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        
        // Set up click intent
        PendingIntent pendingIntent = createEditIntent(appWidgetId, context);
        // The whole square is the tap target. The hint text needs no intent here because it is
        // hidden in this layout.
        views.setOnClickPendingIntent(R.id.photo_love_square, pendingIntent);

        // Load saved images asynchronously
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
        // The default here is 100. A stored value is clamped to 50–100 before conversion, so 30
        // becomes 50.
        int rawOpacity = WidgetHelpers.getIndexedInt("opacity_", appWidgetId, sharedPreferences, 100);
        if (rawOpacity < 50) {
            rawOpacity = 50;
        }
        if (rawOpacity > 100) {
            rawOpacity = 100;
        }
        // Maps percent to 0–255 with rounding: 75 gives 191.25 → 191, 50 gives 127.5 → 128, and
        // 100 gives 255.
        int alpha = Math.round(rawOpacity * 255.0f / 100.0f);

        // Pushed before the four loader threads start, so none of them changes views while it is
        // built and pushed.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // Load images
        loadSavedImage(context, appWidgetManager, appWidgetId, views, "image1_", R.id.widgetImage1, alpha);
        // Each slot reads its own key and starts its own thread, so the photos may appear in any
        // order. A slot with no saved path keeps its placeholder.
        loadSavedImage(context, appWidgetManager, appWidgetId, views, "image2_", R.id.widgetImage2, alpha);
        loadSavedImage(context, appWidgetManager, appWidgetId, views, "image3_", R.id.widgetImage3, alpha);
        loadSavedImage(context, appWidgetManager, appWidgetId, views, "image4_", R.id.widgetImage4, alpha);
    }

}
