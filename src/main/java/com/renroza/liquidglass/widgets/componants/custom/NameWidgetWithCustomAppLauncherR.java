/*
 * Renders a name widget on a blurred wallpaper background with a launcher tap. It shares the
 * NameWithAppWidgetPrefs store and its nametext_ and apppackage_ keys with
 * NameWidgetWithCustomAppLauncher. updateWidget, reached from onUpdate, onReceive and
 * onAppWidgetOptionsChanged, picks the unlicensed layout or name_widget_custom from a
 * default-preferences flag. It then fixes the layout height from ResponsiveHeights and derives a
 * size for the margins and text from the host's minimum width and height, capped by that height.
 * refreshAll shows the hint layout or starts a background BlurRunnable per widget from its saved
 * capture rectangle, and onDeleted clears the per-widget keys.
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
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity2;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

import unnamed.CoroutineBuilder;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.BlurRunnable;
import unnamed.WidgetUtils;

public class NameWidgetWithCustomAppLauncherR extends AppWidgetProvider {

    /**
     * Used in onReceive when EXTRA_APPWIDGET_ID is absent; it equals
     * AppWidgetManager.INVALID_APPWIDGET_ID (0), so the intent is ignored.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Binds name_custom_hint_text to a launch intent for PersonalizeNameWithAppActivity2 with this
     * widget's saved package, or an empty string if none is stored. Both updateWidget and
     * refreshAll call it.
     */
    public static void applyHintLaunchIntent(Context context, RemoteViews views, int appWidgetId) {
        String appPackage = WidgetUtils.getStringForId("apppackage_", appWidgetId, context.getSharedPreferences("NameWithAppWidgetPrefs", Context.MODE_PRIVATE), "");
        CoroutineBuilder.bindClickIntent(views, context, appWidgetId,
                CoroutineBuilder.buildLaunchIntent(appWidgetId, context, PersonalizeNameWithAppActivity2.class, appPackage),
                R.id.name_custom_hint_text);
    }

    public static void refreshAll(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(widgetManager, context,
                NameWidgetWithCustomAppLauncherR.class);
        // A null id list ends the refresh; an empty array runs no iterations.
        if (ids == null) return;
        for (int appWidgetId : ids) {
            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            // Capture rectangle saved by WidgetConfigureActivity for this widget; all four values
            // feed the blur task.
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            // A negative origin or a non-positive size means there is no usable capture area. The
            // name is hidden and the tappable hint is shown instead of a blur, without consulting
            // the license flag.
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.name_widget_custom);
                views.setViewVisibility(R.id.name_text, View.GONE);
                views.setViewVisibility(R.id.name_custom_hint_text, View.VISIBLE);
                applyHintLaunchIntent(appContext, views, appWidgetId);
                WidgetCaptureUpdates.update(gm, appWidgetId, views);
                continue;
            }

            // A dedicated background looper per widget runs the blur off the caller's thread. The
            // thread is handed to the runnable with the rectangle, whose size is cast to whole
            // pixels.
            HandlerThread thread = new HandlerThread("NameWidgetCustomHintBlur-" + appWidgetId);
            thread.start();
            // The last argument selects the task's variant for this widget
            new Handler(thread.getLooper()).post(new BlurRunnable(
                    appContext, x, y, (int) width, (int) height, appWidgetId, thread, 13));
        }
    }

    public static void updateWidget(Context context, AppWidgetManager
            appWidgetManager, int appWidgetId, Bundle data) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("NameWithAppWidgetPrefs",
                Context.MODE_PRIVATE);
        String nameText = WidgetUtils.getStringForId("nametext_", appWidgetId, sharedPreferences, "Custom App"); // Retrieve saved data or use default value

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // License switch read from default preferences under this class's name; absent means
        // false, which selects the unlicensed layout.
        boolean isVersionUsed = prefs.getBoolean("NameWidgetWithCustomAppLauncherR", false);
        // Sizing thresholds are read on each render: by default a height below 145 counts as low,
        // and a low widget's width is capped at 200.
        int minSourceHeight = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!isVersionUsed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The unlicensed layout gets only the recovery tap here; the hint binding after the
            // branches still applies.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.name_widget_custom);

            // With a null blur, background_image keeps the layout's default, and neither the
            // overlay nor the tint is applied.
            Bitmap blurredBase = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBase != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                int overlayColor = blurConfig.getDarkLightColor();
                // An overlay of 0 means none. Otherwise the bitmap is copied as mutable because
                // Canvas needs a mutable target. SRC_ATOP paints the color only where pixels
                // already exist, leaving transparent areas untouched.
                if (overlayColor != 0) {
                    Bitmap mutableBitmap = blurredBase.copy(blurredBase.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint dimPaint = WidgetHelpers.createColorPaint(overlayColor);
                    dimPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(dimPaint);
                    blurredBase = mutableBitmap;
                }

                views.setImageViewBitmap(R.id.background_image, blurredBase);

                int imageTint = blurConfig.getTintColor();
                // A tint of 0 means none; any other value is set as a color filter on the
                // background.
                if (imageTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", imageTint);
                }
            }

            // The licensed layout shows the name in the hint's place.
            views.setViewVisibility(R.id.name_custom_hint_text, View.GONE);

            // The helper makes name_text visible and returns the saved text color, which is
            // applied as a color filter on the name image.
            int savedTextColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.name_text, View.VISIBLE);
            views.setInt(R.id.name_text, "setColorFilter", savedTextColor);
            // The shown name takes the hint's tap: it opens the chosen app, or this widget's set-up
            // screen when none is chosen.
            CoroutineBuilder.bindClickIntent(views, context, appWidgetId, CoroutineBuilder.buildLaunchIntent(appWidgetId,
                    context, PersonalizeNameWithAppActivity2.class, WidgetUtils.getStringForId("apppackage_", appWidgetId, sharedPreferences, "")), R.id.name_text);
        }

        // This runs for both layouts and whether or not a bundle is given. A positive height pins
        // widget_layout to that many dp. Otherwise MATCH_PARENT is passed with the pixel unit,
        // since the platform accepts the layout constants only with COMPLEX_UNIT_PX.
        int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, NameWidgetWithCustomAppLauncherR.class.getName());
        if (heightDp > 0) {
            views.setViewLayoutHeight(R.id.widget_layout, heightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.widget_layout, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        // Raw minimum width and height are read straight from the bundle, so missing keys give 0.
        // A height of 0 counts as low, and min(0, 200) leaves margins and text size at 0.
        if (data != null) {
            int actualWidth = data.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int actualHeight = data.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            Log.d("NameWidgetWithCustomAppLauncherR", actualWidth + " " + actualHeight);

            int minTargetSize;

            // Example: width 300 and height 100 give min(300, 200) = 200; width 300 and height 200
            // give min(300, 200) = 200; width 160 and height 220 give 160.
            if (actualHeight < minSourceHeight) {
                minTargetSize = Math.min(actualWidth, maxWidth);
            } else {
                minTargetSize = Math.min(actualWidth, actualHeight);
            }

            // The responsive height also caps the size used for margins and text. For example, 200
            // with heightDp 120 becomes 120, so the margin is 8.4 and the text size is 12.
            if (heightDp > 0) {
                minTargetSize = Math.min(minTargetSize, heightDp);
            }

            // A 7% margin is set on each side of container. Unlike the square variant,
            // widget_layout's width is not set here, and its height comes only from the step
            // above.
            float margin = minTargetSize * 0.07f;

            views.setViewLayoutMargin(R.id.container, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.container, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.container, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.container, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.name_text, TextBitmapCreator.createTextBitmap
                    (context, nameText, minTargetSize * 0.1f, 64, Gravity.CENTER, false));
        }

        // Runs after every layout choice, so the hint's tap is rebound on each render before the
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

        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "NameWidgetWithCustomAppLauncherR");

        // Change the text size based on the new width
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Queued after the immediate redraw, so the new options are rendered before the resize
        // follow-up for this id.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    // Removes the saved preferences of the deleted widgets
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {

        // The helper handles the deleted ids against NameWithAppWidgetPrefs and returns an editor
        // on that store. Because the store is shared, the removals below clear the nametext_ and
        // apppackage_ keys for these ids.
        SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "NameWithAppWidgetPrefs", Context.MODE_PRIVATE);

        int length = appWidgetIds.length;
        // The loop header has no increment; removeTwoPrefsAndSum takes the current index and a
        // step of 1 and returns the next index.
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

        // The theme checker service is started, if not already running, before any widget is
        // drawn.
        ServiceHelper.startServiceIfNotStarted(context, NameWidgetWithCustomAppLauncherR.class,
                ThemeCheckerService.class);


        // Iterate through each widget ID and update
        for (int appWidgetId : appWidgetIds) {
            // Each id is rendered with its current options bundle, so the responsive height and
            // the derived sizes are recomputed on each update.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * The superclass already dispatches this action's EXTRA_APPWIDGET_IDS to onUpdate; the branch
     * below also redraws a single widget named by EXTRA_APPWIDGET_ID.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        // Call the superclass method
        super.onReceive(context, intent);

        // Check if the intent is for updating the app widget
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            int i = 4 & 0;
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
