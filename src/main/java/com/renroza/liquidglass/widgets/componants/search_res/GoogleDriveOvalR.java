/*
 * Draws a home-screen widget whose tap opens one hard-coded app package, or a store listing for
 * that package when it is missing. updateWidgetViews is the single rendering path, shared by
 * onUpdate, onAppWidgetOptionsChanged and outside callers, and it rebuilds the RemoteViews on
 * every call. A per-class license flag chooses a locked layout or the real one. The real layout
 * gets the cached wallpaper blur, tinted icons, pill sizing and a tap routed through
 * WidgetConfigureActivity. refreshHintWidgets switches all placed instances to a hint state,
 * through a background blur task or directly when no saved position exists.
 */
package com.renroza.liquidglass.widgets.componants.search_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask5;
import unnamed.WidgetUtils;

/**
 * Broadcasts arrive through the AppWidgetProvider overrides, while the public static methods hold
 * the rendering so other code can trigger it.
 */
public class GoogleDriveOvalR extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensures ThemeCheckerService is started for this provider before the batch is drawn.
        ServiceHelper.startServiceIfNotStarted(context, GoogleDriveOvalR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Each id's current options are passed along, so sizing is applied on every update and
            // not only on resize.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                                AppWidgetManager appWidgetManager,
                                                int appWidgetId,
                                                Bundle newOptions) {
        // The order matters: base handling first, then a redraw with the new size, then
        // WidgetConfigureActivity's scheduled resize for this id.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // After the base class runs, WidgetCleanup receives the deleted ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    // --- Shared helpers ---

    public static PendingIntent createOpenAppIntent(int appWidgetId, Context context) {
        // Returns the same routed tap intent that updateWidgetViews builds inline. It is used for
        // the hint text when no saved position exists.
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("com.google.android.apps.docs");
        // A null from getLaunchIntentForPackage means no launchable app with that id, so a market:
        // VIEW intent for the same id is used instead.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.google.android.apps.docs"));
        }
        // The tap targets WidgetConfigureActivity, not the app. The app intent travels as the
        // single_tap_action extra, with the widget id, reconfigure=true and an action label.
        Intent intent = WidgetHelpers.createIntentWithFlags(launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK,
                context, WidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", launchIntent);
        intent.putExtra("action_label", "Open Drive");
        // setFlags overwrites every flag set so far, leaving exactly NEW_TASK and CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The PendingIntent is immutable, and FLAG_UPDATE_CURRENT makes an existing matching one
        // take these fresh extras.
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager,
                                         int appWidgetId, Bundle newOptions) {
        // Getting preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        // A missing key reads as false and selects the locked material_you_for_2 layout with the
        // license recovery tap. Resizing and click wiring below run for both layouts.
        if (!prefs.getBoolean("GoogleDriveOvalR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Unlicensed: tap opens the license recovery flow
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));

        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.google_drive_oval_r);

            // Load shared wallpaper blur bitmap
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a cached blur bitmap the background is left untouched, and zero colors skip
            // their overlay or filter.
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Overlay the dark/light color on a mutable copy, keeping the bitmap's alpha
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    // Drawing requires a mutable bitmap, hence the copy. SRC_ATOP tints only
                    // pixels that already have alpha.
                    Canvas overlayCanvas = new Canvas(blurredBitmap);
                    Paint overlayPaint = WidgetHelpers.createFillPaint(darkLightColor);
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    overlayCanvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    // The tint is applied as a view color filter on top of the bitmap.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Reset hint view, show full widget content
            views.setViewVisibility(R.id.drive_hint_text, View.GONE);
            // A fresh RemoteViews restores full content here, reversing any hint state that
            // refreshHintWidgets applied.
            views.setViewVisibility(R.id.google_drive, View.VISIBLE);
            views.setViewVisibility(R.id.drive_text, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);

            BlurConfig config = BlurConfig.load(context);

            // Apply icon tint to drive_text ImageView
            int iconTintColor = config.getIconTintColor();
            // A zero tint is still set; under the default SRC_ATOP filter a transparent color
            // changes nothing.
            views.setInt(R.id.drive_text, "setColorFilter", iconTintColor);

            // Darker shade of the tint for google_drive when the tint is set and opaque enough
            int iconTintAlpha = config.iconTintAlpha;
            int iconColor;
            // Example: tint 0xFF3C64C8 with iconTintAlpha 80 keeps alpha and rounds red 60 to 24
            // and green 100 to 40. Blue goes to WidgetUtils.argbWithScaledBlue with the 0.4
            // factor. A zero tint or iconTintAlpha of 60 or less uses the tint as-is.
            if (iconTintColor != 0 && iconTintAlpha > 60) {
                int alpha = Color.alpha(iconTintColor);
                int red = Math.round(Color.red(iconTintColor) * 0.4f);
                int green = Math.round(Color.green(iconTintColor) * 0.4f);
                iconColor = WidgetUtils.argbWithScaledBlue(Color.blue(iconTintColor), 0.4f, alpha, red, green);
            } else {
                iconColor = iconTintColor;
            }
            views.setInt(R.id.google_drive, "setColorFilter", iconColor);

            // Icon background color
            views.setInt(R.id.icon_bg, "setColorFilter", iconTintColor);
        }

        // Resize with pill-shaped (fully rounded) corners
        if (newOptions != null && newOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            // Resizing needs an options bundle that contains OPTION_APPWIDGET_MAX_HEIGHT; without
            // one, the layout's own sizes remain.
            int minDimension = WidgetHelper.getThirdInt(newOptions, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int max_height = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(max_height));
            // Example: a value of 60 and a saved pref of 72 give size 60, so both icon views
            // become 60 dp tall and 132 dp wide.
            float size = Math.min(minDimension, max_height);

            views.setViewLayoutHeight(R.id.search_main_sq_view, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.google_drive, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.google_drive, size * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.drive_text, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.drive_text, size * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            // Apply 60% scale to icon background
            int iconBgSize = WidgetHelper.scaleAndRound(size, 0.6f,
                    context.getResources().getDisplayMetrics().density);
            // A radius of half the side makes a circle, for example side 70 and radius 35.
            float radIconBg = iconBgSize / 2.0f;

            Bitmap iconBgBmp = null;

            // No bitmap is made for a size of zero or less, because createBitmap would reject it.
            if (iconBgSize > 0) {
                iconBgBmp = Bitmap.createBitmap(iconBgSize, iconBgSize, Bitmap.Config.ARGB_8888);
                Canvas bgCanvas = new Canvas(iconBgBmp);
                RectF bgRect = new RectF(0, 0, (float) iconBgSize, (float) iconBgSize);
                // Drawn in white, then colored by the icon_bg color filter from the licensed
                // branch.
                bgCanvas.drawRoundRect(bgRect, radIconBg, radIconBg, WidgetHelper.createColorPaint(1, Color.WHITE));
            }

            if (iconBgBmp != null) views.setImageViewBitmap(R.id.icon_bg, iconBgBmp);
        }

        // Click action: open Google Drive
        PackageManager pm = context.getPackageManager();
        // This mirrors createOpenAppIntent. A change to one must be made to the other, or hint
        // taps and normal taps will diverge.
        Intent launchIntent = pm.getLaunchIntentForPackage("com.google.android.apps.docs");
        if (launchIntent == null) {
            // Drive app not installed, open Play Store
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.google.android.apps.docs"));
        }
        Intent intent = WidgetHelpers.createIntentWithFlags(launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", launchIntent);
        intent.putExtra("action_label", "Open Drive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // One shared PendingIntent makes every part of the pill open the same target.
        views.setOnClickPendingIntent(R.id.google_drive, pendingIntent);
        views.setOnClickPendingIntent(R.id.drive_text, pendingIntent);
        views.setOnClickPendingIntent(R.id.icon_bg, pendingIntent);
        views.setOnClickPendingIntent(R.id.search_main_sq_view, pendingIntent);

        // The finished views are handed to WidgetCaptureUpdates instead of straight to
        // AppWidgetManager.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * No broadcast in this provider calls this method; other code must invoke it to show hints.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] hintWidgetIds = WidgetUtils.getWidgetIds(
                appWidgetManager, context, GoogleDriveOvalR.class);
        // Null stops here, and an empty array makes the loop a no-op.
        if (hintWidgetIds == null) return;
        for (int appWidgetId : hintWidgetIds) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();
            // Needs non-negative x and y and positive width and height; otherwise the direct hint
            // below is shown.
            if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                // Saved position known: blur the wallpaper region and show the hint on a background thread
                HandlerThread ht = new HandlerThread(StringFormatter.concat("GoogleDriveOvalRHintBlur-", appWidgetId));
                // Creates one thread per instance, named with the widget id. The thread is passed
                // to WidgetHintTask5 with the int-truncated bounds and the constant 13, and this
                // method does not stop it.
                ht.start();
                new Handler(ht.getLooper()).post(
                        new WidgetHintTask5(appContext, x, y, (int) width, (int) height, appWidgetId, ht, 13));
            } else {
                // Position unknown: show hint with click to open config
                RemoteViews hintViews = new RemoteViews(appContext.getPackageName(),
                        R.layout.google_drive_oval_r);
                // Hides the icon, text and background and shows only drive_hint_text, with no blur
                // in this path.
                hintViews.setViewVisibility(R.id.google_drive, View.GONE);
                hintViews.setViewVisibility(R.id.drive_text, View.GONE);
                hintViews.setViewVisibility(R.id.icon_bg, View.GONE);
                hintViews.setViewVisibility(R.id.drive_hint_text, View.VISIBLE);
                // Uses the application context, and the hint tap takes the same
                // WidgetConfigureActivity route as a normal tap.
                PendingIntent hintTap = createOpenAppIntent(appWidgetId, appContext);
                hintViews.setOnClickPendingIntent(R.id.drive_hint_text, hintTap);
                WidgetCaptureUpdates.update(widgetManager, appWidgetId, hintViews);
            }
        }
    }
}
