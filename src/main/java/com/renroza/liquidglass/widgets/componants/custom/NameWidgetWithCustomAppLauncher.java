/*
 * Renders a square name widget on a blurred wallpaper background, whose tap launches a chosen app
 * or a personalize screen. updateWidget is the single render path used by onUpdate, onReceive and
 * onAppWidgetOptionsChanged. It chooses the unlicensed layout or name_widget_custom from a
 * default-preferences flag, derives one square size from the widget's width and height, scales the
 * margins and text from it, and pushes the result through WidgetCaptureUpdates. refreshAll draws
 * the hint layout or starts a background BlurRunnable from each widget's saved capture rectangle.
 * Name and package live in NameWithAppWidgetPrefs under nametext_ and apppackage_ plus the widget
 * id, and onDeleted clears them.
 */
package com.renroza.liquidglass.widgets.componants.custom;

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
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;

import unnamed.CoroutineBuilder;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.BlurRunnable;
import unnamed.WidgetUtils;

public class NameWidgetWithCustomAppLauncher extends AppWidgetProvider {

    /**
     * Fallback id used in onReceive when EXTRA_APPWIDGET_ID is missing; it equals
     * AppWidgetManager.INVALID_APPWIDGET_ID (0), so the intent is skipped.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Binds name_custom_hint_text to a launch intent for the personalize activity, built with the
     * package saved for this widget or an empty string when none is stored. updateWidget and
     * refreshAll both rely on it to keep the hint tappable.
     */
    public static void applyHintLaunchIntent(Context context, RemoteViews views, int appWidgetId) {
        String appPackage = WidgetUtils.getStringForId("apppackage_", appWidgetId, context.getSharedPreferences("NameWithAppWidgetPrefs", Context.MODE_PRIVATE), "");
        CoroutineBuilder.bindClickIntent(views, context, appWidgetId,
                CoroutineBuilder.buildLaunchIntent(appWidgetId, context, PersonalizeNameWithAppActivity.class, appPackage),
                R.id.name_custom_hint_text);
    }

    public static void refreshAll(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(widgetManager, context,
                NameWidgetWithCustomAppLauncher.class);
        // A null id list stops the refresh; an empty array just leaves the loop body unrun.
        if (ids == null) return;
        for (int appWidgetId : ids) {
            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            // Capture rectangle stored for this id by WidgetConfigureActivity; the blur task needs
            // all four values.
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            // A negative origin or a non-positive size means no usable capture area exists. The
            // widget then shows the hint in place of the name, without a blur, whatever the
            // license flag in updateWidget says.
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.name_widget_custom);
                views.setViewVisibility(R.id.name_text, View.GONE);
                views.setViewVisibility(R.id.name_custom_hint_text, View.VISIBLE);
                applyHintLaunchIntent(appContext, views, appWidgetId);
                WidgetCaptureUpdates.update(gm, appWidgetId, views);
                continue;
            }

            // One background looper per widget keeps the blur off the calling thread. The runnable
            // receives that thread along with the rectangle, whose size is cast to int.
            HandlerThread thread = new HandlerThread("NameWidgetCustomHintBlur-" + appWidgetId);
            thread.start();
            // The last argument selects the task's variant for this widget
            new Handler(thread.getLooper()).post(new BlurRunnable(
                    appContext, x, y, (int) width, (int) height, appWidgetId, thread, 12));
        }
    }

    public static void updateWidget(Context context, AppWidgetManager
            appWidgetManager, int appWidgetId, Bundle data) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("NameWithAppWidgetPrefs",
                Context.MODE_PRIVATE);
        String nameText = WidgetUtils.getStringForId("nametext_", appWidgetId, sharedPreferences, "Custom App"); // Retrieve saved data or use default value

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // License switch read from default preferences under the class name; a missing key means
        // false and the unlicensed layout.
        boolean isVersionUsed = prefs.getBoolean("NameWidgetWithCustomAppLauncher", false);
        // Both sizing thresholds are read from default preferences on each render. By default a
        // height below 145 counts as low, and a low widget's width is capped at 200.
        int minSourceHeight = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!isVersionUsed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Only the recovery tap is set for this layout; the hint binding after the branches
            // still runs.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.name_widget_custom);

            // When no blur is available, background_image stays as the layout defines it and the
            // overlay and tint are skipped.
            Bitmap blurredBase = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBase != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                int overlayColor = blurConfig.getDarkLightColor();
                // An overlay of 0 means none. Otherwise the bitmap is copied as mutable so a
                // Canvas can draw on it. SRC_ATOP colors only pixels that already exist, which
                // keeps transparent parts transparent.
                if (overlayColor != 0) {
                    Bitmap mutableBitmap = blurredBase.copy(blurredBase.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint dimPaint = WidgetHelpers.createColorPaint(overlayColor);
                    dimPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(dimPaint);
                    blurredBase = mutableBitmap;
                }

                views.setImageViewBitmap(R.id.background_image, blurredBase);

                // A tint of 0 means none; any other value is set as a color filter on the
                // background image.
                int imageTint = blurConfig.getTintColor();
                if (imageTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", imageTint);
                }
            }

            // The name replaces the hint in the licensed layout.
            views.setViewVisibility(R.id.name_custom_hint_text, View.GONE);

            // The helper shows name_text and returns the saved text color, applied as a color
            // filter because the name is an image.
            int savedTextColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.name_text, View.VISIBLE);
            views.setInt(R.id.name_text, "setColorFilter", savedTextColor);
            // The shown name takes the hint's tap: it opens the chosen app, or this widget's set-up
            // screen when none is chosen.
            CoroutineBuilder.bindClickIntent(views, context, appWidgetId, CoroutineBuilder.buildLaunchIntent(appWidgetId,
                    context, PersonalizeNameWithAppActivity.class, WidgetUtils.getStringForId("apppackage_", appWidgetId, sharedPreferences, "")), R.id.name_text);
        }

        // With a null bundle none of the sizing or the name bitmap is applied, and the layout's
        // defaults remain.
        if (data != null) {
            // Width and height both come from WidgetSize, read from the options bundle.
            int actualWidth = WidgetSize.width(data);
            int actualHeight = WidgetSize.height(data);

            Log.d("NameWidgetWithCustomAppLauncher", actualWidth + " " + actualHeight);

            int minTargetSize;

            // Example: width 250 and height 110 (below 145) give min(250, 200) = 200; width 250
            // and height 180 give min(250, 180) = 180.
            if (actualHeight < minSourceHeight) {
                // Low widgets use the width, limited to a maximum size
                minTargetSize = Math.min(actualWidth, maxWidth);
            } else {
                // Otherwise use the smaller dimension
                minTargetSize = Math.min(actualWidth, actualHeight);
            }

            // A 7% margin goes on all four sides of container, so a size of 200 gives 14 and 180
            // gives 12.6.
            float margin = minTargetSize * 0.07f;

            views.setViewLayoutMargin(R.id.container, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.container, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.container, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.container, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);

            // widget_layout becomes a square of minTargetSize in both directions. The name bitmap
            // below uses 10% of that size as its text size, so 200 gives 20, and the name is
            // passed whole.
            views.setViewLayoutHeight(R.id.widget_layout, minTargetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_layout, minTargetSize, TypedValue.COMPLEX_UNIT_DIP);

            // Create the text bitmap with the appropriate text size
            views.setImageViewBitmap(R.id.name_text, TextBitmapCreator.createTextBitmap
                    (context, nameText, minTargetSize * 0.1f, 64, Gravity.CENTER, false));

        }

        // Runs after both layout branches, so the hint's tap is rebound on every render before the
        // push through WidgetCaptureUpdates.
        applyHintLaunchIntent(context, views, appWidgetId);

        // Instruct the widget manager to update the widget
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

    }

    // Options changed for widget ID
    @Override
    public final void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager,
                                          final int appWidgetId, Bundle newOptions) {
        // Invoke superclass implementation
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "NameWidgetWithCustomAppLauncher");

        // Change the text size based on the new width
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Scheduled after the immediate redraw, so the new options are already rendered when the
        // resize follow-up is queued.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    // Removes the saved preferences of the deleted widgets
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {

        // Returns an editor on NameWithAppWidgetPrefs after the helper has handled the deleted
        // ids. The removals below are queued on it and committed by the single apply.
        SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "NameWithAppWidgetPrefs", Context.MODE_PRIVATE);

        int length = appWidgetIds.length;
        // No increment in the loop header: removeTwoPrefsAndSum gets the current index and a step
        // of 1 and returns the next index. The prefixes match those that updateWidget and
        // applyHintLaunchIntent read.
        for (int index = 0; index < length; ) {
            int appWidgetId = appWidgetIds[index];
            index = WidgetHelper.removeTwoPrefsAndSum("nametext_", appWidgetId, editor, "apppackage_", appWidgetId, index, 1);
        }

        editor.apply();
        // Call the superclass method
        super.onDeleted(context, appWidgetIds);
    }

    // Widget received update intent specific appWidgetId
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // The theme checker service is started, if not already running, before the widgets are
        // drawn.
        ServiceHelper.startServiceIfNotStarted(context, NameWidgetWithCustomAppLauncher.class,
                ThemeCheckerService.class);

        // Iterate through each widget ID and update
        for (int appWidgetId : appWidgetIds) {
            // Each widget is drawn with its current options bundle, so the square size and text
            // size follow the present dimensions.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * super.onReceive already turns this action's EXTRA_APPWIDGET_IDS into an onUpdate call; the
     * branch below additionally redraws one widget named by EXTRA_APPWIDGET_ID.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        // Call the superclass method
        super.onReceive(context, intent);

        // Check if the intent is for updating the app widget
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, DEFAULT_VALUE);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Get the app widget manager
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Update the app widget
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

}
