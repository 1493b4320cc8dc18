/*
 * Draws a home-screen search widget whose look depends on a boolean preference keyed by the class
 * name. When the preference is set, the widget shows a blurred wallpaper bitmap, optionally
 * overlaid and tinted, behind tinted icons. When it is not set, it shows a fallback layout whose
 * unlicensedLayout view taps through to LicenseGate.recoveryIntent. The framework callbacks
 * onUpdate and onAppWidgetOptionsChanged both lead into updateWidget, which builds one
 * RemoteViews, sizes it from the options bundle, routes every tap to the configuration activity
 * and pushes the result through WidgetCaptureUpdates. updateAllWidgets is a separate static entry:
 * for each widget it either shows a hint placeholder or passes the saved position and size to a
 * WidgetHintTask5 on that widget's own background thread.
 */
package com.renroza.liquidglass.widgets.componants.search_res;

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
import android.graphics.RectF;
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

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask5;
import unnamed.WidgetUtils;

public class GaminiOvalR extends AppWidgetProvider {
    /**
     * Assigned in the static block rather than at its declaration, so it is not a compile-time
     * constant and is not inlined into code that reads it.
     */
    public static final int NONE;

    static {
        NONE = 0;
    }

    /**
     * Builds the tap action for the placeholder hint. The tap opens WidgetConfigureActivity in
     * reconfigure mode, and the chosen voice intent travels only as the single_tap_action extra;
     * it is not launched here.
     */
    public static PendingIntent getVoiceSearchPendingIntent(int widgetId, Context context) {
        Intent voiceIntent = new Intent("android.intent.action.VOICE_COMMAND");
        // A widget needs FLAG_ACTIVITY_NEW_TASK because it has no activity task to start into.
        voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Prefer the Google app's hands-free voice search when it can be resolved
        Intent googleVoiceIntent = new Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE");
        googleVoiceIntent.setPackage("com.google.android.googlequicksearchbox");
        // resolveActivity returns null when nothing installed handles the hands-free action for
        // that package, and then the generic VOICE_COMMAND intent is kept.
        if (context.getPackageManager().resolveActivity(googleVoiceIntent, 0) != null) {
            voiceIntent = googleVoiceIntent;
        }

        // Added again because the hands-free intent that may have replaced voiceIntent was built
        // without the flag.
        voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Open the widget configuration, passing the voice action as the single tap action
        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", voiceIntent);
        configIntent.putExtra("action_label", "Voice Search");
        // setFlags replaces any earlier flags. CLEAR_TOP brings back a configuration activity that
        // is already in the task instead of stacking a second copy on top.
        configIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent, so the
        // newest voice intent and label replace stale ones. MUTABLE leaves the intent open to
        // being filled in when it is sent.
        return WidgetTapIntents.getActivity(context, widgetId, configIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    // ✅ Static method to update all widgets at once
    public static void updateAllWidgets(Context context) {
        // getInstance returns the shared manager, which is used to list every placed instance of
        // this provider.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, GaminiOvalR.class);
        // A null id array means nothing is updated at all; an empty array simply skips the loop.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManagerr = AppWidgetManager.getInstance(context);
                int wx = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int wy = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float ww = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float wh = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appCtx = context.getApplicationContext();
                // Any negative saved coordinate or non-positive size counts as having no usable
                // capture. For example, x = -1 or width = 0 sends the widget down the placeholder
                // path.
                if (wx < 0 || wy < 0 || ww <= 0 || wh <= 0) {
                    RemoteViews placeholder = new RemoteViews(appCtx.getPackageName(), R.layout.gamini_oval_r);
                    placeholder.setViewVisibility(R.id.g_photo, View.GONE);
                    placeholder.setViewVisibility(R.id.grook_text, View.GONE);
                    placeholder.setViewVisibility(R.id.icon_bg, View.GONE);
                    placeholder.setViewVisibility(R.id.gamini_hint_text, View.VISIBLE);
                    // The visible hint is the only tap target on the placeholder, and it opens
                    // configuration for this widget id.
                    placeholder.setOnClickPendingIntent(R.id.gamini_hint_text, getVoiceSearchPendingIntent(appWidgetId, appCtx));
                    WidgetCaptureUpdates.update(appWidgetManagerr, appWidgetId, placeholder);
                    // Placeholder widgets get no background thread.
                    continue;
                }
                // One thread per widget, named with its id (for example "GaminiOvalRHintBlur-42"),
                // so the work for each widget runs off the caller's thread.
                HandlerThread thread = new HandlerThread("GaminiOvalRHintBlur-" + appWidgetId);
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                // The float sizes are truncated by the int cast (120.9 becomes 120). The task
                // receives its own thread, along with the constant 10; GoogleAlllargeR passes 11
                // at the same spot.
                handler.post(new WidgetHintTask5(appCtx, wx, wy, (int) ww, (int) wh, appWidgetId, thread,10));
            }
        }
    }

    // ✅ Main widget update logic
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the fallback layout is shown until this preference is written as
        // true.
        boolean gaminiOvalR = sharedPreferences.getBoolean("GaminiOvalR", false);

        // ✅ Create RemoteViews once
        RemoteViews views;
        if (!gaminiOvalR) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.gamini_oval_r);

            // A null bitmap leaves background_image as the layout defines it, and both wallpaper
            // tints are skipped.
            Bitmap blurredWallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredWallpaper != null) {
                BlurConfig blurPrefs = BlurConfig.load(context);
                int darkLightColor = blurPrefs.getDarkLightColor();
                // A zero overlay colour skips the overlay entirely.
                if (darkLightColor != 0) {
                    // Canvas needs a mutable bitmap, so the loaded bitmap is copied as mutable
                    // before anything is drawn on it.
                    blurredWallpaper = blurredWallpaper.copy(blurredWallpaper.getConfig(), true);
                    Canvas canvas = new Canvas(blurredWallpaper);
                    Paint paint = WidgetHelpers.colorPaint(darkLightColor);
                    // SRC_ATOP paints only where the bitmap already has coverage and keeps its
                    // alpha, so transparent areas stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredWallpaper);
                int tint = blurPrefs.getTintColor();
                // The background colour filter is set only for a non-zero tint.
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            // ✅ Hide the hint and show the icons
            views.setViewVisibility(R.id.gamini_hint_text, View.GONE);
            views.setViewVisibility(R.id.g_photo, View.VISIBLE);
            views.setViewVisibility(R.id.grook_text, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);

            // Loaded again because blurPrefs exists only inside the wallpaper branch above.
            BlurConfig prefs2 = BlurConfig.load(context);
            int iconTint = prefs2.getIconTintColor();
            int iconTintAlpha = prefs2.iconTintAlpha;

            int effectiveIconTint = iconTint;
            // The dimmed tint is used only for a non-zero tint whose alpha setting is above 60.
            // For example, red 200 and green 100 become 80 and 40, alpha is kept, and blue goes
            // with the 0.4 factor to WidgetUtils.scaledArgb.
            if (iconTint != 0 && iconTintAlpha > 60) {
                int a = Color.alpha(iconTint);
                int r = Math.round(Color.red(iconTint) * 0.4f);
                int g = Math.round(Color.green(iconTint) * 0.4f);
                effectiveIconTint = WidgetUtils.scaledArgb(Color.blue(iconTint), 0.4f, a, r, g);
            }

            // Only gamini_icons gets the dimmed tint; the text and its backing circle take the raw
            // icon tint, even when that tint is 0.
            views.setInt(R.id.gamini_icons, "setColorFilter", effectiveIconTint);
            views.setInt(R.id.grook_text, "setColorFilter", iconTint);
            views.setInt(R.id.icon_bg, "setColorFilter", iconTint);
        }

        // ✅ Adjust widget height, capped by the saved maximum
        if (newOptions != null && newOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            // Runs only when the options bundle carries a max height, so the layout sizes stay as
            // they are on updates without one.
            int adjustedHeight = WidgetHelper.heightFromOptions(newOptions, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // Cap in dp, 72 by default. The value is logged on every resize.
            int maxHeight = sharedPreferences.getInt("pref_oval_max_height",72);
            Log.d("Check value",String.valueOf(maxHeight));
            // The height is capped: for example, an adjusted height of 90 becomes 72, while 60
            // stays 60.
            int finalHeight = adjustedHeight > maxHeight ? maxHeight : adjustedHeight;
            views.setViewLayoutHeight(R.id.search_main_sq_view,(float) finalHeight, TypedValue.COMPLEX_UNIT_DIP);

            float mHeight = finalHeight;
            views.setViewLayoutHeight(R.id.gamini_icons, (float) finalHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The icon strip is 2.2 times as wide as it is tall; a 72 dp height gives 158.4 dp.
            views.setViewLayoutWidth(R.id.gamini_icons, finalHeight * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.grook_text, (float) finalHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.grook_text, finalHeight * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            // Redraw rounded box

            float mDensity = context.getResources().getDisplayMetrics().density;

    
            // The result is used directly as the bitmap's pixel size, derived from the dp height,
            // the 0.6 factor and the screen density.
            int size = WidgetHelper.scaledSize(mHeight, 0.6f, mDensity);
            final float radius = size / 2f;
            Bitmap bitmapBox = null;
            // A size of zero or less draws nothing, and icon_bg keeps whatever image it already
            // has.
            if (size > 0) {
                bitmapBox = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapBox);
                RectF rect = new RectF(0, 0, size, size);
                Paint fillPaint = WidgetHelper.newPaint(1, -1);
                // A corner radius of half the side turns the square into a circle; for example,
                // size 100 gives radius 50. The clamp keeps the radius from going below zero.
                final float scale = Math.min(radius, radius);
                final float applied = scale < 0f ? 0f : scale;
                canvas.drawRoundRect(rect, applied, applied, fillPaint);
            }
            if (bitmapBox != null) {
                views.setImageViewBitmap(R.id.icon_bg, bitmapBox);
            }
        }
        // ✅ PendingIntent setup
        Intent voiceIntent = new Intent("android.intent.action.VOICE_COMMAND");
        voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The same voice-intent choice as getVoiceSearchPendingIntent, repeated inline.
        Intent voiceSearchIntent = new Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE");
        voiceSearchIntent.setPackage("com.google.android.googlequicksearchbox");
        if (context.getPackageManager().resolveActivity(voiceSearchIntent, 0) != null) {
            voiceIntent = voiceSearchIntent;
        }
        // Added again for the same reason: the replacement hands-free intent was built without
        // NEW_TASK.
        voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", voiceIntent);
        configIntent.putExtra("action_label", "Voice Search");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // One PendingIntent, keyed by the widget id, serves all four tap targets below.
        PendingIntent scanQrPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // All visible parts of the licensed layout open configuration. These calls also run on the
        // fallback layout.
        views.setOnClickPendingIntent(R.id.search_main_sq_view, scanQrPendingIntent);
        views.setOnClickPendingIntent(R.id.g_photo, scanQrPendingIntent);
        views.setOnClickPendingIntent(R.id.grook_text, scanQrPendingIntent);
        views.setOnClickPendingIntent(R.id.icon_bg, scanQrPendingIntent);

        // ✅ Apply update
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service check runs once per update batch, before any widget is redrawn.
        ServiceHelper.startServiceIfNotStarted(context, GaminiOvalR.class, ThemeCheckerService.class);

        // The current options bundle is fetched for each id so that the height branch in
        // updateWidget also runs on routine updates.
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The widget is redrawn with the new bundle before the resize is scheduled.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids, after the base class handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Nothing is set up when the first instance of this provider is placed.
     */
    @Override
    public final void onEnabled(Context context) {
    }

    /**
     * Nothing is torn down when the last instance is removed; per-widget cleanup is done in
     * onDeleted.
     */
    @Override
    public final void onDisabled(Context context) {
    }
}
