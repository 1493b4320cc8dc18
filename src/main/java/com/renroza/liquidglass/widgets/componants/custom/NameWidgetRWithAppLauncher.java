/*
 * Draws and maintains a home-screen widget that shows a saved name as a rendered bitmap over a
 * blurred wallpaper background, with taps wired to a launch intent for a chosen app or a
 * personalize screen. The host callbacks onUpdate, onReceive and onAppWidgetOptionsChanged all
 * funnel into updateWidget. That method picks the unlicensed layout or name_widget_r from a
 * default-preferences flag, sizes the name from the options bundle and pushes the result through
 * WidgetCaptureUpdates. refreshAll walks every instance and either shows the hint or hands the
 * saved capture rectangle to a background BlurRunnable. Per-widget name and package live in the
 * NameWidgetRWithAppPrefs store under a prefix plus the widget id, and onDeleted removes them.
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
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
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

public class NameWidgetRWithAppLauncher extends AppWidgetProvider {

    /**
     * Fallback id for onReceive when the intent carries no EXTRA_APPWIDGET_ID; it equals
     * AppWidgetManager.INVALID_APPWIDGET_ID (0), so such an intent is ignored.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Reads this widget's saved package, with an empty string when none is stored, builds a launch
     * intent for the personalize activity with it, and binds that intent to the hint text. Both
     * updateWidget and refreshAll call this, so the hint's tap is set again on each of their
     * renders.
     */
    public static void applyHintLaunchIntent(Context context, RemoteViews views, int appWidgetId) {
        String appPackage = WidgetUtils.getStringForId("apppackage_r_", appWidgetId, context.getSharedPreferences("NameWidgetRWithAppPrefs", Context.MODE_PRIVATE), "");
        CoroutineBuilder.bindClickIntent(views, context, appWidgetId,
                CoroutineBuilder.buildLaunchIntent(appWidgetId, context, PersonalizeNameWithAppActivityR.class, appPackage),
                R.id.name_hint_text);
    }

    public static void refreshAll(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(widgetManager, context,
                NameWidgetRWithAppLauncher.class);
        // A null id list ends the refresh with nothing drawn; an empty array simply makes the loop
        // run zero times.
        if (ids == null) return;
        for (int appWidgetId : ids) {
            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            // Capture rectangle that WidgetConfigureActivity saved for this id; the blur task
            // below needs all four values.
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            // A negative origin or a non-positive size means no usable capture area is saved. The
            // widget then gets the hint layout instead of a blur, with the name hidden and the
            // hint shown and tappable. This path does not look at the license flag that
            // updateWidget checks.
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.name_widget_r);
                views.setViewVisibility(R.id.name_text, View.GONE);
                views.setViewVisibility(R.id.name_hint_text, View.VISIBLE);
                applyHintLaunchIntent(appContext, views, appWidgetId);
                WidgetCaptureUpdates.update(gm, appWidgetId, views);
                continue;
            }

            // Each widget gets its own background looper, so the blur work runs off the caller's
            // thread. The thread is passed to the runnable together with the rectangle, whose size
            // is cast to whole pixels.
            HandlerThread thread = new HandlerThread("NameWidgetRHintBlur-" + appWidgetId);
            thread.start();
            // The last argument selects the task's variant for this widget
            new Handler(thread.getLooper()).post(new BlurRunnable(
                    appContext, x, y, (int) width, (int) height, appWidgetId, thread, 11));
        }
    }

    public static void updateWidget(Context context, AppWidgetManager
            appWidgetManager, int appWidgetId, Bundle data) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("NameWidgetRWithAppPrefs",
                Context.MODE_PRIVATE);
        String nameText = WidgetUtils.getStringForId("nametext_r_", appWidgetId, sharedPreferences, "Custom App"); // Retrieve saved data or use default value

        // Build the widget update for specific widget id
        RemoteViews views;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // License switch stored in default preferences under the class name; an absent key reads
        // as false and selects the unlicensed layout.
        boolean isVersionUsed = prefs.getBoolean("NameWidgetRWithAppLauncher", false);

        if (!isVersionUsed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Only the recovery tap is wired here; the hint binding at the end of the method still
            // runs for this layout.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.name_widget_r);

            // A null blur leaves background_image as the layout defines it; the overlay and tint
            // steps run only when a bitmap exists.
            Bitmap blurredBase = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBase != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                int overlayColor = blurConfig.getDarkLightColor();
                // An overlay of 0 means none. The loaded bitmap is copied as mutable because a
                // Canvas can draw only into a mutable bitmap. SRC_ATOP lays the color only over
                // existing pixels, so transparent regions of the blur stay transparent.
                if (overlayColor != 0) {
                    Bitmap mutableBitmap = blurredBase.copy(blurredBase.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint dimPaint = WidgetHelpers.createColorPaint(overlayColor);
                    dimPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(dimPaint);
                    blurredBase = mutableBitmap;
                }

                views.setImageViewBitmap(R.id.background_image, blurredBase);

                // A tint of 0 is treated as none; any other value becomes a color filter over the
                // background, dimmed or not.
                int imageTint = blurConfig.getTintColor();
                if (imageTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", imageTint);
                }
            }

            // In the licensed layout the name takes the hint's place, so the hint is hidden.
            views.setViewVisibility(R.id.name_hint_text, View.GONE);

            // The helper makes name_text visible and returns the saved text color. That color goes
            // in as a color filter because the name is shown as an image rather than as a text
            // view.
            int savedTextColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.name_text, View.VISIBLE);
            views.setInt(R.id.name_text, "setColorFilter", savedTextColor);
            // The shown name takes the hint's tap: it opens the chosen app, or this widget's set-up
            // screen when none is chosen.
            CoroutineBuilder.bindClickIntent(views, context, appWidgetId, CoroutineBuilder.buildLaunchIntent(appWidgetId,
                    context, PersonalizeNameWithAppActivityR.class, WidgetUtils.getStringForId("apppackage_r_", appWidgetId, sharedPreferences, "")), R.id.name_text);

        }

        // Without an options bundle no height or name bitmap is set, so name_text keeps whatever
        // image the layout provides.
        if (data != null) {
            // retrieve options for the specific widget id
            int minWidth = data.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // A missing max-height key leaves the preference value as targetHeight.
            int minHeight = data.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = data.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int ovalMaxHeight = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(ovalMaxHeight));

            // The preference caps the height: a host maximum of 60 with the default 72 gives 60,
            // while a maximum of 120 gives 72.
            int targetHeight = Math.min(maxHeight, ovalMaxHeight);

            Log.d("NameWidgetRWithAppLauncher", minWidth + " " + minHeight);

            // Only the height of widget_layout is set, in dp. The name bitmap below uses 20% of
            // targetHeight as its text size, so 72 gives 14.4. A name longer than 10 characters is
            // cut to its first 10 plus "..", so an 11-character name loses its last letter.
            views.setViewLayoutHeight(R.id.widget_layout, targetHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Create the text bitmap with the appropriate text size
            views.setImageViewBitmap(R.id.name_text, TextBitmapCreator.createTextBitmap
                    (context, nameText.length() > 10 ? nameText.substring(0, 10) + ".." : nameText, targetHeight * 0.2f, 64, Gravity.CENTER, false));

        }

        // Runs after either layout branch, so the hint's tap is rebound on every render before the
        // views are pushed through WidgetCaptureUpdates.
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

        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "NameWidgetRWithAppLauncher");

        // Change the text size based on the new width
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Called after updateWidget, so the render for newOptions is already sent when the resize
        // follow-up for this id is scheduled.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    // Removes the saved preferences of the deleted widgets
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {

        // The helper receives the deleted ids and the prefs file name and returns an editor for
        // that file. The key removals below are queued on it and written together by apply.
        SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "NameWidgetRWithAppPrefs", Context.MODE_PRIVATE);

        int length = appWidgetIds.length;
        // The loop has no increment of its own: the next index comes from removeTwoPrefsAndSum,
        // which is given the current index and a step of 1. The two prefixes match the ones
        // updateWidget and applyHintLaunchIntent read.
        for (int index = 0; index < length; ) {
            int appWidgetId = appWidgetIds[index];
            index = WidgetHelper.removeTwoPrefsAndSum("nametext_r_", appWidgetId, editor, "apppackage_r_", appWidgetId, index, 1);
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
        ServiceHelper.startServiceIfNotStarted(context, NameWidgetRWithAppLauncher.class,
                ThemeCheckerService.class);

        // Iterate through each widget ID and update
        for (int appWidgetId : appWidgetIds) {
            // Each id is drawn with its current options bundle, so the height and name bitmap are
            // recomputed on every update.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * The superclass already passes this action's EXTRA_APPWIDGET_IDS to onUpdate; the branch
     * below also redraws a single widget named by EXTRA_APPWIDGET_ID.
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
