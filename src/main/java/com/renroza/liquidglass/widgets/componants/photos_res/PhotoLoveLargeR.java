package com.renroza.liquidglass.widgets.componants.photos_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.renroza.liquidglass.widgets.activities.PhotoLoveLargeActivityR;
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
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater7;
import unnamed.PhotoWidgetLoader;

public class PhotoLoveLargeR extends AppWidgetProvider {

    public static final int INITIAL_VALUE;
    
    static {
        INITIAL_VALUE = 0;
    }

    /**
     * Builds the tap action: the configure screen opens with reconfigure set and carries the photo
     * editor intent as its single-tap action, so one tap target reaches both.
     */
    public static PendingIntent createEditIntent(int appWidgetId, Context context) {
        // Create intent to open edit activity
        Intent editIntent = WidgetHelper.newWidgetIntent(context, PhotoLoveLargeActivityR.class, "appWidgetId", appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // Wrap the edit intent in the configure intent as its single-tap action
        Intent settingsIntent = WidgetUtils.newIdIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        settingsIntent.putExtra("reconfigure", true);
        settingsIntent.putExtra("single_tap_action", editIntent);
        settingsIntent.putExtra("action_label", "Edit Photos");
        // setFlags replaces every flag already on the intent, so only NEW_TASK and CLEAR_TOP
        // remain. NEW_TASK is required because a widget tap starts the activity from outside any
        // task.
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // Create PendingIntent
        return WidgetTapIntents.getActivity(context, appWidgetId, settingsIntent, 
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Looks up the path under imageKey + appWidgetId, e.g. "image1_" + 42 gives "image1_42". With
     * no stored path no thread starts and the view keeps whatever image it already has.
     */
    public static void loadSavedImage(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, String imageKey, int imageViewId, int opacity) {
        String imagePath = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE)
                .getString(imageKey + appWidgetId, null);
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
                    1
                )
            );
            // Runs the load on a separate thread so decoding does not block the caller. The thread
            // gets RemoteViews of its own for its partial update: the pushed views went into the
            // outline host as its child, and a child cannot be sent on its own.
            imageThread.start();
        }
    }

    /**
     * Refreshes every instance of this provider using only its saved capture region. Widgets
     * without a region get the hint layout; the others get a hint update built on a background
     * thread.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        // Get all widget IDs for this provider
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, PhotoLoveLargeR.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Check if this widget has a saved capture region (no default)
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                int capturedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int capturedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float capturedWidthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float capturedHeightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                
                // A negative coordinate or a zero or negative size means no region was ever saved.
                // That widget shows only the hint, and tapping it opens the editor.
                if (capturedX < 0 || capturedY < 0 || capturedWidthDp <= 0 || capturedHeightDp <= 0) {
                    // No saved capture region - hide the images and show the hint
                    RemoteViews blankViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.photo_love_large_r);
                    blankViews.setViewVisibility(R.id.widgetImage1, View.GONE);
                    blankViews.setViewVisibility(R.id.widgetImage2, View.GONE);
                    blankViews.setViewVisibility(R.id.heart_icon, View.GONE);
                    blankViews.setViewVisibility(R.id.photo_love_hint_text, View.VISIBLE);
                    blankViews.setOnClickPendingIntent(R.id.photo_love_hint_text, createEditIntent(appWidgetId, context.getApplicationContext()));
                    WidgetCaptureUpdates.update(widgetManager, appWidgetId, blankViews);
                } else {
                    Context appContext = context.getApplicationContext();
                    // The cast drops the fractional part, e.g. 120.7 becomes 120.
                    int wPx = (int) capturedWidthDp;
                    int hPx = (int) capturedHeightDp;
                    // Each widget gets its own named looper thread. The thread itself is handed to
                    // the updater, and nothing here quits it.
                    HandlerThread bgThread = new HandlerThread(StringFormatter.formatIdString("PhotoLoveLargeRHintBlur-", appWidgetId));
                    bgThread.start();
                    new Handler(bgThread.getLooper()).post(new WidgetHintUpdater7(
                        appContext, capturedX, capturedY, wPx, hPx, appWidgetId, bgThread, 29));
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure the theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, PhotoLoveLargeR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Get the widget options
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            
            // Update widget with current options (responsive sizing)
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Redraws with the new size bundle first, then schedules the resize handling for this id.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Update widget with new options (responsive sizing)
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Runs the framework callback before the per-id cleanup; an empty array just means nothing
        // to clean.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Rebuilds the whole widget from preferences and the given options, pushes it once, then
     * starts image loads that run past that push. A null options bundle leaves the image views
     * at their layout size.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        Log.d("PhotoLoveLargeR", "Updating widget: " + appWidgetId);
        
        // Get configurable thresholds
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);
        
        // The licence flag is stored under the provider's class name and defaults to false, so a
        // missing entry shows the unlicensed layout. The early return skips every other step.
        boolean isLicensed = prefs.getBoolean("PhotoLoveLargeR", false);
        if (!isLicensed) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.photo_love_large_r);
        
        // Load background blur image
        Bitmap loadedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (loadedBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int dlColor = config.getDarkLightColor();
            if (dlColor != 0) {
                // Canvas can only draw into a mutable bitmap, so the overlay goes onto a mutable
                // copy and the loaded bitmap is left unchanged.
                loadedBitmap = loadedBitmap.copy(loadedBitmap.getConfig(), true);
                Canvas canvas = new Canvas(loadedBitmap);
                Paint dlPaint = WidgetHelpers.createColorPaint(dlColor);
                // SRC_ATOP paints the colour only where the bitmap already has pixels, so
                // transparent areas stay transparent.
                PorterDuffXfermode srcAtop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
                dlPaint.setXfermode(srcAtop);
                canvas.drawPaint(dlPaint);
            }
            views.setImageViewBitmap(R.id.background_image, loadedBitmap);
            int tintColor = config.getTintColor();
            
            // Apply tint to background
            if (tintColor != 0) {
                // A tint of 0 means no colour filter, and the background keeps the overlaid bitmap
                // as is.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        
        // Hide hint text and show the images
        views.setViewVisibility(R.id.photo_love_hint_text, View.GONE);
        views.setViewVisibility(R.id.widgetImage1, View.VISIBLE);
        views.setViewVisibility(R.id.widgetImage2, View.VISIBLE);
        // The helper both makes the heart visible and returns the tint; the same colour is then
        // applied to both photos and the heart.
        int blendColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.heart_icon, View.VISIBLE);
        SharedPreferences prefs0 = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
        boolean isBws = prefs0.getBoolean("bws_" + appWidgetId, false);
        views.setInt(R.id.widgetImage1, "setColorFilter", blendColor);
        views.setInt(R.id.widgetImage2, "setColorFilter", blendColor);
        views.setInt(R.id.heart_icon, "setColorFilter", blendColor);
        
        // Apply responsive height to main container
        int responsiveHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, PhotoLoveLargeR.class.getName());
        
        if (responsiveHeightDp > 0) {
            views.setViewLayoutHeight(R.id.photo_love_square, responsiveHeightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // MATCH_PARENT is a layout constant (-1), not a size, so it is passed in pixels to
            // keep it from being scaled as a dimension.
            views.setViewLayoutHeight(R.id.photo_love_square, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        // Apply responsive sizing based on widget dimensions with height threshold
        if (options != null) {
            // Missing keys read as 0, which makes referenceSize 0 and the images 0dp.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            
            // Check if height is below the threshold
            int referenceSize;
            // Short widgets size from width capped at maxWidth; taller ones use the smaller side.
            // With defaults and height 110, width 250: min(250, 200) = 200.
            if (minHeight < heightThreshold) {
                // Height is < threshold - likely needs scaling, use capped width
                referenceSize = Math.min(minWidth, maxWidth);
                WidgetHelpers.logDebugIndexed(referenceSize, "Height too small - using capped width for scaling: ", "PhotoLoveLargeR");
            } else {
                // Height >= threshold - use minimum of width and height
                referenceSize = Math.min(minWidth, minHeight);
                WidgetHelpers.logDebugIndexed(referenceSize, "Using standard smaller dimension: ", "PhotoLoveLargeR");
            }
            
            // If a responsive height is set, cap the reference size with it
            if (responsiveHeightDp > 0) {
                // E.g. referenceSize 200 with a responsive height of 180 becomes 180.
                referenceSize = Math.min(referenceSize, responsiveHeightDp);
            }
            
            // Set image sizes based on the reference dimension (80% of reference size)
            float imageSize = referenceSize * 0.8f;
            // 80% of the reference, e.g. 180 gives 144dp square images.
            views.setViewLayoutHeight(R.id.widgetImage1, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage1, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widgetImage2, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage2, imageSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Set up click intent
        PendingIntent pendingIntent = createEditIntent(appWidgetId, context);
        // The whole container opens the configure/edit flow, not only the hint text.
        views.setOnClickPendingIntent(R.id.photo_love_square, pendingIntent);

        // Set initial placeholder images
        views.setImageViewResource(R.id.widgetImage1, R.drawable.round_bg);
        // Placeholders are set before the loaders start, so they show until a stored image
        // replaces them and remain for slots with no stored path.
        views.setImageViewResource(R.id.widgetImage2, R.drawable.round_bg);

        // Load saved images asynchronously
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
        // Stored opacity defaults to 75 and is clamped to 50..100 before being turned into an
        // alpha.
        int rawOpacity = WidgetHelpers.getIndexedInt("opacity_", appWidgetId, sharedPreferences, 75);
        if (rawOpacity < 50) {
            rawOpacity = 50;
        }
        if (rawOpacity > 100) {
            rawOpacity = 100;
        }
        // Maps percent to 0..255, e.g. 75 gives round(191.25) = 191; the clamp keeps alpha within
        // 128..255.
        int alpha = Math.round(rawOpacity * 255.0f / 100.0f);

        // Pushed before the loader threads start, so no thread changes views while it is built and
        // pushed, and the images land over the placeholders.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // Load images
        loadSavedImage(context, appWidgetManager, appWidgetId, views, "image1_", R.id.widgetImage1, alpha);
        loadSavedImage(context, appWidgetManager, appWidgetId, views, "image2_", R.id.widgetImage2, alpha);
    }

}
