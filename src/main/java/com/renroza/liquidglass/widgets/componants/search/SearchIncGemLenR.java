/*
 * Renders a home-screen search widget whose layout depends on a per-class preference flag. When
 * the flag is off it shows a fallback layout with a recovery tap; when it is on it draws a
 * blurred-wallpaper background and tinted icons. onUpdate and onAppWidgetOptionsChanged both send
 * widget ids into updateWidget, which builds one RemoteViews, sets its height, wires a
 * PendingIntent for each icon and the main area, and publishes through WidgetCaptureUpdates.
 * updateHintWidgets is a separate entry point. For each widget it either swaps in a hint state
 * when no usable saved region exists, or hands that region to a task posted on its own
 * HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.search;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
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
import unnamed.WidgetUpdateTask8;

/**
 * The lifecycle callbacks are final and delegate to the static updateWidget and updateHintWidgets,
 * which can be called without a provider instance.
 */
public class SearchIncGemLenR extends AppWidgetProvider {

    // Define default colors
    public static final int defaultIconColor = Color.parseColor("#000000"); // Black
    /**
     * Fallbacks passed to getInt when the icon and background color keys are absent from the
     * default preferences.
     */
    public static final int defaultBgColor = Color.parseColor("#f5ca00");   // Yellow

    // Darkens the icon tint (RGB scaled by 0.4) when the tint alpha is above 60.
    public static int darkenColor(int iconColor, int iconTintAlpha) {
        // A color of 0 returns unchanged, and so does any alpha of 60 or less, so 60 itself is not
        // darkened. For 0xFFC8643C with alpha 61, red 200 becomes round(80.0) = 80 and green 100
        // becomes 40. Alpha 255 is kept, and blue plus the 0.4 ratio go to WidgetUtils.scaledArgb,
        // which assembles the result.
        if (iconColor == 0 || iconTintAlpha <= 60) return iconColor;
        float ratio = 0.4f;
        int a = Color.alpha(iconColor);
        int r = Math.round(Color.red(iconColor) * ratio);
        int g = Math.round(Color.green(iconColor) * ratio);
        return WidgetUtils.scaledArgb(Color.blue(iconColor), ratio, a, r, g);
    }

        @Override
    public final void onUpdate(
        Context context,
        AppWidgetManager appWidgetManager,
        int[] appWidgetIds
    ) {
            // The theme service is started through ServiceHelper, keyed by this provider class,
            // before any widget in the batch is drawn.
            ServiceHelper.startServiceIfNotStarted(
                    context,
                    SearchIncGemLenR.class,
                    ThemeCheckerService.class
            );
        // Each id is redrawn with the options the manager currently holds for it, so the
        // size-dependent steps see the live dimensions.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(
                appWidgetId
            );
            updateWidget(
                context,
                appWidgetManager,
                appWidgetId,
                options
            );
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(
        Context context,
        AppWidgetManager appWidgetManager,
        int appWidgetId,
        Bundle newOptions
    ) {
        // The resize is scheduled with the application context, which outlives the receiver
        // context that is only valid during this callback. It is scheduled before the base call
        // and the redraw.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(
            context,
            appWidgetManager,
            appWidgetId,
            newOptions
        );
        // Redraws from newOptions directly instead of querying the manager again, so the new size
        // takes effect in this pass.
        updateWidget(
            context,
            appWidgetManager,
            appWidgetId,
            newOptions
        );
    }

    /**
     * Builds a fresh RemoteViews for one widget id and publishes it. options may be null. Every
     * step after the license branch runs for both layouts.
     */
    public static void updateWidget(
        Context context,
        AppWidgetManager appWidgetManager,
        int appWidgetId,
        Bundle options
    ) {
        // Load user preferences
        SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context);
        final int iconColor = sharedPreferences.getInt(
            "widget_icon_color",
            defaultIconColor
        );
        final int bgColor = sharedPreferences.getInt(
            "widget_bg_color",
            defaultBgColor
        );
        final boolean isBlackAndWhiteMode = sharedPreferences.getBoolean(
            "black_white_mode",
            false
        );
        final int blackAndWhiteColor = sharedPreferences.getInt(
            "black_white_mode_color",
            Color.BLACK
        );
        final int yourThresholdHeight = sharedPreferences.getInt(
                "widget_min_height_threshold",
                145
        );
        final int PrefMaxWidth = sharedPreferences.getInt(
                "widget_max_width_for_scaling",
                200
        );

        RemoteViews views;
        // The boolean stored under this class's simple name selects the layout. An absent key
        // reads as false, so until the flag is written only material_you_for_2 with its recovery
        // tap is used.
        if (!sharedPreferences.getBoolean("SearchIncGemLenR", false)) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(
            context.getPackageName(),
            R.layout.search_inc_gem_len_r
        );

        // ── Background ────────────────────────────────────────────────────────
        Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // With no blur bitmap for this id, the background image and its color filter stay as the
        // layout defines them.
        if (blurredBitmap != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int darkLight = blurConfig.getDarkLightColor();
            // A transparent dark/light color means no overlay, so the bitmap is used exactly as
            // loaded.
            if (darkLight != Color.TRANSPARENT) {
                Bitmap sourceBitmap = blurredBitmap;
                // Canvas needs a mutable bitmap, and drawing on a copy leaves the bitmap returned
                // by WallpaperBlurHelper untouched.
                blurredBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurredBitmap);
                Paint fill = WidgetHelpers.createColorPaint(darkLight);
                // SRC_ATOP paints the color only over pixels the blur already has and keeps their
                // alpha, so transparent edges of the capture stay transparent.
                fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(fill);
            }
            views.setImageViewBitmap(R.id.background_image, blurredBitmap);

            // RemoteViews-safe tint overlay
            int color = blurConfig.getTintColor();
            if (color != Color.TRANSPARENT) {
                // ImageView.setColorFilter(int) can be called through RemoteViews and applies the
                // color in SRC_ATOP mode over the bitmap.
                views.setInt(R.id.background_image, "setColorFilter", color);
            }
        }
        // updateHintWidgets hides these four backgrounds and shows the battery hint. A normal
        // render must therefore restore them, or the hint state would persist.
        views.setViewVisibility(R.id.claude_icon_bg, View.VISIBLE);
        views.setViewVisibility(R.id.chat_gpt_bg, View.VISIBLE);
        views.setViewVisibility(R.id.grok__icon_bg, View.VISIBLE);
        views.setViewVisibility(R.id.gemini_icon_bg, View.VISIBLE);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        // ── Apply the icon tint color to all icons ──────────────────────────
        BlurConfig iconBlurConfig = BlurConfig.load(context);
        // iconTintAlpha does not change the tint itself here; it only decides whether darkenColor
        // scales it down.
        int tintRgb = iconBlurConfig.getIconTintColor();
        views.setInt(R.id.google_icon2, "setColorFilter", tintRgb);
        views.setInt(R.id.google_icon, "setColorFilter", tintRgb);
        views.setInt(R.id.incognito_search2, "setColorFilter", tintRgb);
        // Only incognito_search and gemini_icon get the darkened tint. Their "2" counterparts and
        // the google and lens icons keep the plain tint.
        views.setInt(R.id.incognito_search, "setColorFilter", darkenColor(tintRgb, iconBlurConfig.iconTintAlpha));
        views.setInt(R.id.gemini_icon2, "setColorFilter", tintRgb);
        views.setInt(R.id.gemini_icon, "setColorFilter", darkenColor(tintRgb, iconBlurConfig.iconTintAlpha));
        views.setInt(R.id.lens_icon2, "setColorFilter", tintRgb);
        views.setInt(R.id.lens_icon, "setColorFilter", tintRgb);

        }

        // ── Height override via ResponsiveHeights ──
        int orientHeight = ResponsiveHeights.heightDp(context, appWidgetId, SearchIncGemLenR.class.getName());
        // A positive height from ResponsiveHeights fixes the main view in dp. Zero or less falls
        // back to MATCH_PARENT, whose constant value -1 makes the PX unit irrelevant.
        if (orientHeight > 0) {
            views.setViewLayoutHeight(R.id.search_main_sq_view, orientHeight,
                    TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.search_main_sq_view,
                    ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        // Compute the scaled size from the widget options
        if (options != null) {
            int minWidth = options.getInt(
                AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH
            );
            int minHeight = options.getInt(
                AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT
            );
            int maxHeight = options.getInt(
                AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT
            );

            int scaledWidth;
            if (minHeight < yourThresholdHeight) {
                scaledWidth = Math.min(minWidth, PrefMaxWidth);
            } else {
                scaledWidth = Math.min(minWidth, minHeight);
            }

            int containerHeight = orientHeight;
            if (containerHeight > 0) {
                Math.min(scaledWidth, containerHeight);
            }

        }

        // Create intent for Google Search button click
        Intent googleSearchIntent = new Intent(
            Intent.ACTION_WEB_SEARCH
        );
        // Request codes 0, 1 and 2 keep the search, voice and lens PendingIntents separate,
        // because with FLAG_UPDATE_CURRENT an equal intent and code would overwrite an earlier
        // one. The incognito intent reuses code 0, but its different action keeps it distinct.
        PendingIntent googleSearchPendingIntent =
            PendingIntent.getActivity(
                    context,
                0,
                googleSearchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        views.setOnClickPendingIntent(
            R.id.google_icon,
            googleSearchPendingIntent
        );

        // Create intent for voice assistant click
        // Primary: hands-free voice search in the Google app
        // Fallback: bare VOICE_COMMAND intent (any assistant)
        Intent voiceCommandInt = new Intent(
            Intent.ACTION_VOICE_COMMAND
        );
        // NEW_TASK is added only to this fallback intent; the hands-free intent is used as
        // WidgetHelper builds it.
        voiceCommandInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent googleAssistantIntent = WidgetHelper.createPackageIntent(
            "android.intent.action.VOICE_SEARCH_HANDS_FREE",
            "com.google.android.googlequicksearchbox"
        );

                // resolveActivity returns null when no activity in that package handles the
                // hands-free action. The choice is made on each render, so installing or removing
                // the package takes effect on the next update.
                Intent assistantIntent = context.getPackageManager()
            .resolveActivity(googleAssistantIntent, 0) != null
            ? googleAssistantIntent
            : voiceCommandInt;

        PendingIntent voiceCommandPendingIntent =
            PendingIntent.getActivity(
                    context,
                    1,
                    assistantIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        // ── Lens Icon Click Handler ───────────────────────────────────────
        // Sets the voice click and returns the Lens launch intent, if any.
        // If the app is not installed, fall back to the Play Store listing.
        Intent lensIntent = StringFormatter.setClickAndGetLaunchIntent(
            views,
            R.id.gemini_icon,
            voiceCommandPendingIntent,
            context,
            "com.google.ar.lens"
        );
        if (lensIntent == null) {
            lensIntent = new Intent(Intent.ACTION_VIEW);
                lensIntent.setData(Uri.parse(
                    "market://details?id=com.google.ar.lens"
                ));
        }

        // Request code 2 pairs with whichever intent survived above, the launch intent or the
        // store listing.
        PendingIntent lensPendingIntent = PendingIntent.getActivity(
                context,
                2,
                lensIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        // lens_icon gets this intent, while gemini_icon already received the voice PendingIntent
        // inside the helper call.
        views.setOnClickPendingIntent(R.id.lens_icon, lensPendingIntent);
        // ─────────────────────────────────────────────────────────────────

                Intent incognitoIntent = WidgetHelper.setClickAndCreateIntent(
            views,
            R.id.incognito_search,
            PendingIntent.getActivity(context, 0,
                new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
            context, WidgetConfigureActivity.class
        );
        // The helper has attached the private-tab PendingIntent to incognito_search and returned
        // an Intent built with WidgetConfigureActivity.class. These extras name the widget and ask
        // for reconfigure mode.
        incognitoIntent.putExtra("appWidgetId", appWidgetId);
        incognitoIntent.putExtra("reconfigure", true);
        // setFlags replaces any flags the helper set. CLEAR_TOP with NEW_TASK finishes activities
        // above an existing configure instance rather than stacking another.
        incognitoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The main area gets a mutable PendingIntent, unlike the immutable icon intents, so the
        // host can add fill-in data when the view is tapped.
        views.setOnClickPendingIntent(R.id.search_main_sq_view,
            WidgetTapIntents.getActivity(context, appWidgetId, incognitoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // Update the widget
        WidgetCaptureUpdates.update(
            appWidgetManager,
            appWidgetId,
            views
        );
    }

    /**
     * Nothing is set up when the first instance is added.
     */
    @Override
    public final void onEnabled(Context context) {}

        @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Base handling runs first, then the removed ids are passed to WidgetCleanup.
        super.onDeleted(context, appWidgetIds);
            WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Nothing is torn down when the last instance is removed.
     */
    @Override
    public final void onDisabled(Context context) {}

    // ═══════════════════════════════════════════════════════════════════════
    // Hint Updater
    // ═══════════════════════════════════════════════════════════════════════

    public static void updateHintWidgets(Context context) {
        // A null id array ends the pass, while an empty one just skips the loop.
        int[] ids = WidgetUtils.getAppWidgetIds(
            AppWidgetManager.getInstance(context), context, SearchIncGemLenR.class);
        if (ids == null) return;
        for (int id : ids) {
            // A saved region is usable only with non-negative x and y and positive width and
            // height. For example, x = 0 passes but a width of 0 sends the widget to the hint
            // state.
            int x     = WidgetConfigureActivity.getSavedX(id, context);
            int y     = WidgetConfigureActivity.getSavedY(id, context);
            float w   = WidgetConfigureActivity.getSavedWidth(id, context);
            float ht  = WidgetConfigureActivity.getSavedHeight(id, context);
            Context ctx = context.getApplicationContext();

            // Invalid saved region -> show the hint state
            if (x < 0 || y < 0 || w <= 0 || ht <= 0) {
                // The hint state starts from a fresh full layout and does the reverse of
                // updateWidget: the four icon backgrounds are hidden and the battery hint is
                // shown.
                RemoteViews views = new RemoteViews(ctx.getPackageName(),
                    R.layout.search_inc_gem_len_r);
                views.setViewVisibility(R.id.gemini_icon_bg, View.GONE);
                views.setViewVisibility(R.id.grok__icon_bg, View.GONE);
                views.setViewVisibility(R.id.chat_gpt_bg, View.GONE);
                views.setViewVisibility(R.id.claude_icon_bg, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                // The tap opens WidgetConfigureActivity for this id. The reconfigure flag and the
                // power-usage-summary action go to the helper under the single_tap_action key.
                Intent intent = WidgetUtils.createIntentWithId(id, ctx,
                    WidgetConfigureActivity.class, "appWidgetId");
                WidgetHelper.putBooleanAndActionExtra(intent, "reconfigure", true,
                    "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.search_main_sq_view,
                    WidgetTapIntents.getActivity(ctx, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            } else {
                // Each widget with a usable region gets its own started thread named with its id.
                // The task receives the thread, the id, the constant 21, and the region, whose int
                // casts truncate sizes (120.7 becomes 120).
                HandlerThread t = new HandlerThread(StringFormatter.concat("BatteryRHintBlur-", id));
                t.start();
                new Handler(t.getLooper())
                    .post(new WidgetUpdateTask8(ctx, x, y,
                        (int) w, (int) ht, id, t, 21));
            }
        }
    }
}
