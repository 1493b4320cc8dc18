/*
 * Draws a larger search widget with a set of app icons over a blurred wallpaper, gated by a
 * boolean preference keyed by the class name. onUpdate and onAppWidgetOptionsChanged both call
 * updateWidget. updateWidget picks the layout, applies blur, overlay and icon tints, and sizes the
 * oval from the options bundle. It then wires each icon's tap through a chain of PendingIntents,
 * where each lookup result becomes the next view's target, and pushes the views through
 * WidgetCaptureUpdates. updateAllWidgets shows a hint-only placeholder for widgets without a saved
 * position and size, and otherwise hands those values to a WidgetHintTask5 on a background thread
 * for each widget. showHintOnly, getConfigurePendingIntent and dimmedTint are static helpers used
 * by these paths.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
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

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask5;
import unnamed.WidgetUtils;

public class GoogleAlllargeR extends AppWidgetProvider {

    /**
     * Fallback for the widget_icon_color preference read in updateWidget.
     */
    public static final int defaultIconColor = Color.parseColor("#000000"); // Default Icon Color
    /**
     * Fallback for the widget_bg_color preference read in updateWidget.
     */
    public static final int defaultBgColor = Color.parseColor("#f5ca00");   // Default background
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service check runs once per update batch, before any widget is redrawn.
        ServiceHelper.startServiceIfNotStarted(context, GoogleAlllargeR.class, ThemeCheckerService.class);

        // The current options bundle is fetched for each id so the sizing branch in updateWidget
        // runs on routine updates too.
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

    // ✅ Shows all icons as hidden + hint text visible
    public static void showHintOnly(RemoteViews views) {
        // Applied to the placeholder in updateAllWidgets, so only the hint shows until a position
        // and size are saved. updateWidget sets these views back to VISIBLE.
        views.setViewVisibility(R.id.google_text, View.GONE);
        views.setViewVisibility(R.id.crome_icon, View.GONE);
        views.setViewVisibility(R.id.youtube_text, View.GONE);
        views.setViewVisibility(R.id.play_store, View.GONE);
        views.setViewVisibility(R.id.gemini_icon, View.GONE);
        views.setViewVisibility(R.id.google_photo, View.GONE);
        views.setViewVisibility(R.id.mail_icon, View.GONE);
        views.setViewVisibility(R.id.google_drive, View.GONE);
        views.setViewVisibility(R.id.google_drive_bg, View.GONE);
        views.setViewVisibility(R.id.all_hint_text, View.VISIBLE);
    }

    // ✅ Returns the PendingIntent that reopens the widget configuration
    public static PendingIntent getConfigurePendingIntent(int widgetId, Context context) {
        // Builds the activity intent from the widget id and the EXTRA_APPWIDGET_ID key.
        // Reconfigure and the flags are added on top of it.
        Intent intent = WidgetUtils.intentWithExtra(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Uses widgetId*10+9, the same number updateWidget passes for the digi_oval tap (429 for
        // widget 42). This keeps it clear of the +1 to +7 values used for the app icons.
        return WidgetTapIntents.getActivity(context, widgetId * 10 + 9, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);    }

    // ✅ Darkens a set tint to 40% of its colour when the tint alpha is above 60
    public static int dimmedTint(int color, int tintAlpha) {
        // A zero colour, or a tint alpha of 60 or less, is returned unchanged.
        if (color != 0 && tintAlpha > 60) {
            int a = Color.alpha(color);
            int r = Math.round(Color.red(color) * 0.4f);
            int g = Math.round(Color.green(color) * 0.4f);
            // For example, red 200 and green 100 become 80 and 40, alpha is kept, and blue goes
            // with the 0.4 factor to WidgetUtils.scaledArgb.
            color = WidgetUtils.scaledArgb(Color.blue(color), 0.4f, a, r, g);
        }
        return color;
    }

    // ✅ Static method to update all widgets at once
    public static void updateAllWidgets(Context context) {
        // getInstance returns the shared manager, which is used to list every placed instance of
        // this provider.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleAlllargeR.class);
        // A null id array means no widget is updated.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManagerr = AppWidgetManager.getInstance(context);
                int wx = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int wy = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float ww = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float wh = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appCtx = context.getApplicationContext();
                // Any negative saved coordinate or non-positive size means there is no usable
                // capture, so the widget shows the hint placeholder instead.
                if (wx < 0 || wy < 0 || ww <= 0 || wh <= 0) {
                    RemoteViews placeholder = new RemoteViews(appCtx.getPackageName(), R.layout.google_alllarge_r);
                    showHintOnly(placeholder);
                    // The visible hint is the only tap target on the placeholder, and it reopens
                    // configuration.
                    placeholder.setOnClickPendingIntent(R.id.all_hint_text, getConfigurePendingIntent(appWidgetId, appCtx));
                    WidgetCaptureUpdates.update(appWidgetManagerr, appWidgetId, placeholder);
                    continue;
                }
                // One thread per widget, named with its id, so the work runs off the caller's
                // thread.
                HandlerThread thread = new HandlerThread("GoogleAlllargeRHintBlur-" + appWidgetId);
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                // The float sizes are truncated by the int cast; the task also receives its own
                // thread and the constant 11.
                handler.post(new WidgetHintTask5(appCtx, wx, wy, (int) ww, (int) wh, appWidgetId, thread,11));
            }
        }
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. First it picks the layout from the
     * preference; in the licensed branch it applies wallpaper and icon tints. Then it sizes the
     * oval from the options bundle and attaches a chain of tap PendingIntents before the single
     * update call at the end.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context); // ✅ Load shared preferences

        // ✅ Read settings from shared preferences
        int iconColor = sharedPreferences.getInt("widget_icon_color", defaultIconColor);
        int bgColor = sharedPreferences.getInt("widget_bg_color", defaultBgColor);
        // The defaults of 145 and 200 feed the width rule in the sizing branch below.
        int minOvalHeight = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxOvalWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        // Defaults to false, so the fallback layout with its recovery tap is shown until the
        // preference is written as true.
        boolean src = sharedPreferences.getBoolean("GoogleAlllargeR", false);


        // ✅ Create RemoteViews once
        RemoteViews views;
        if (!src) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.google_alllarge_r);

            // The same blur, overlay and tint steps as GaminiOvalR.updateWidget: a null bitmap
            // skips them, and a non-zero overlay colour is painted with SRC_ATOP onto a mutable
            // copy.
            Bitmap blurredWallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredWallpaper != null) {
                BlurConfig blurPrefs = BlurConfig.load(context);
                int darkLightColor = blurPrefs.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Canvas needs a mutable bitmap, so the loaded bitmap is copied first.
                    blurredWallpaper = blurredWallpaper.copy(blurredWallpaper.getConfig(), true);
                    Canvas canvas = new Canvas(blurredWallpaper);
                    Paint paint = WidgetHelpers.colorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredWallpaper);
                int tint = blurPrefs.getTintColor();
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }

            // Show all icons, hide hint text
            views.setViewVisibility(R.id.all_hint_text, View.GONE);
            // Reverses showHintOnly and also shows gemini_icon_bg.
            views.setViewVisibility(R.id.google_text, View.VISIBLE);
            views.setViewVisibility(R.id.crome_icon, View.VISIBLE);
            views.setViewVisibility(R.id.youtube_text, View.VISIBLE);
            views.setViewVisibility(R.id.play_store, View.VISIBLE);
            views.setViewVisibility(R.id.gemini_icon, View.VISIBLE);
            views.setViewVisibility(R.id.gemini_icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.google_photo, View.VISIBLE);
            views.setViewVisibility(R.id.mail_icon, View.VISIBLE);
            views.setViewVisibility(R.id.google_drive, View.VISIBLE);
            views.setViewVisibility(R.id.google_drive_bg, View.VISIBLE);

            // Loaded again because blurPrefs exists only inside the wallpaper branch.
            BlurConfig prefs = BlurConfig.load(context);
            int iconTint = prefs.getIconTintColor();
            int pendingTintAlpha = prefs.iconTintAlpha;

            // Dimmed tint for the multicolour icons
            int derivedTint = dimmedTint(iconTint, pendingTintAlpha);

            // The backing plates and the text views take the raw tint, while multicolour app icons
            // take the dimmed version, so a strong tint does not flatten them.
            views.setInt(R.id.google_text, "setColorFilter", iconTint);
            views.setInt(R.id.crome_icon, "setColorFilter", derivedTint);
            views.setInt(R.id.youtube_text, "setColorFilter", iconTint);
            views.setInt(R.id.play_store, "setColorFilter", derivedTint);
            views.setInt(R.id.gemini_icon, "setColorFilter", derivedTint);
            views.setInt(R.id.google_photo, "setColorFilter", derivedTint);
            views.setInt(R.id.mail_icon, "setColorFilter", iconTint);
            views.setInt(R.id.google_drive, "setColorFilter", derivedTint);
            views.setInt(R.id.google_drive_bg, "setColorFilter", iconTint);
            views.setInt(R.id.crome_icon_bg, "setColorFilter", iconTint);
            views.setInt(R.id.youtube_text_bg, "setColorFilter", iconTint);
            views.setInt(R.id.play_store_bg, "setColorFilter", iconTint);
            views.setInt(R.id.google_photo_bg, "setColorFilter", iconTint);
            views.setInt(R.id.gemini_icon_bg, "setColorFilter", iconTint);
            views.setInt(R.id.gmail_icon_bg, "setColorFilter", iconTint);
            views.setInt(R.id.gmail_icon, "setColorFilter", derivedTint);
            views.setInt(R.id.google_text_bg, "setColorFilter", iconTint);
        }

        // ✅ Adjust widget height

        if (newOptions != null) {

            // getInt returns 0 for a missing key, so an empty bundle gives 0 for both dimensions.
            int adjustedWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int adjustedHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);



            int finalWidth;

            // For short widgets the width is capped by the preference, and otherwise by the
            // height. With a width of 250, a height of 110 gives 200, and a height of 160 gives
            // 160.
            if (adjustedHeight < minOvalHeight) {
                finalWidth = Math.min(adjustedWidth, maxOvalWidth);

            } else {
                finalWidth = Math.min(adjustedWidth, adjustedHeight);
            }
            // A positive value from ResponsiveHeights sets the oval height in dp.
            int targetHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, GoogleAlllargeR.class.getName());
            if (targetHeightDp > 0) {
                views.setViewLayoutHeight(R.id.digi_oval, (float) targetHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // A value of -1 in pixel units is MATCH_PARENT, so the oval fills the widget's
                // height.
                views.setViewLayoutHeight(R.id.digi_oval, -1f, TypedValue.COMPLEX_UNIT_PX);
            }
        }

        // ICON CLICK ENTRY POINT FOR GOOGLE DRIVE
        Intent driveIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.docs");

        if (driveIntent == null) {
            driveIntent = new Intent(Intent.ACTION_VIEW);
            driveIntent.setData(Uri.parse("market://details?id=com.google.android.apps.docs"));
        }

        // Request code 0 with IMMUTABLE; the intent cannot be changed by whoever sends it.
        PendingIntent drivePendingIntent = PendingIntent.getActivity(context, 0, driveIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.google_drive, drivePendingIntent);

        // FIRST  2 ICONS CLICK ENTRY POINT  1-> GOOGLE TEXT AND 2-> CHROME ICON
        Intent googleTextIntent ;
        Intent googleTextPendingIntent = new Intent(Intent.ACTION_WEB_SEARCH);
        googleTextPendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request codes widgetId*10 plus 1 to 7 keep each icon's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite one icon's intent with another's. Widget 42 uses
        // 421 to 427.
        PendingIntent googleTextpendingIntent = PendingIntent.getActivity(context, appWidgetId * 10 + 1, googleTextPendingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        googleTextIntent= StringFormatter.setClickAndGetLaunchIntent(views, R.id.google_text, googleTextpendingIntent, context, "com.android.chrome");

        if (googleTextIntent == null) {
            googleTextIntent = new Intent(Intent.ACTION_VIEW);
            googleTextIntent.setData(Uri.parse("market://details?id=com.android.chrome"));
        }

        Intent chromeIntent ;
        // crome_icon's target is whatever the previous call returned, or its market fallback.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId * 10 + 2, googleTextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        chromeIntent= StringFormatter.setClickAndGetLaunchIntent(views, R.id.crome_icon, pendingIntent, context, "com.google.android.youtube");

        if (chromeIntent == null) {
            chromeIntent = new Intent(Intent.ACTION_VIEW);
            chromeIntent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
        }


        // 3RD  ICON CLICK ENTRY POINT  1-> YOUTUBE TEXT
        Intent youTubeTextIntent;
        // youtube_text's target is the intent obtained in the crome_icon step.
        PendingIntent chromePendingIntent = PendingIntent.getActivity(context, appWidgetId * 10 + 3, chromeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        youTubeTextIntent= StringFormatter.setClickAndGetLaunchIntent(views, R.id.youtube_text, chromePendingIntent, context, "com.android.vending");

        if (youTubeTextIntent == null) {
            youTubeTextIntent = new Intent(Intent.ACTION_VIEW);
            youTubeTextIntent.setData(Uri.parse("market://details?id=com.android.vending"));
        }

        // 4 TH  ICON CLICK ENTRY POINT  1-> PLAY STORE ICON
        PendingIntent youtubeTextPendingIntent = PendingIntent.getActivity(context, appWidgetId * 10 + 4, youTubeTextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // play_store takes the intent obtained in the youtube_text step directly, with no further
        // package lookup.
        views.setOnClickPendingIntent(R.id.play_store, youtubeTextPendingIntent);

        // 5 TH  ICON CLICK ENTRY POINT  1-> GEMINI ICON
        Intent voiceIntent = new Intent("android.intent.action.VOICE_COMMAND");
        // The generic voice command is the fallback when the hands-free action below cannot be
        // resolved.
        voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent voiceSearchIntent = new Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE");
        voiceSearchIntent.setPackage("com.google.android.googlequicksearchbox");
        if (context.getPackageManager().resolveActivity(voiceSearchIntent, 0) != null) {
            voiceIntent = voiceSearchIntent;
        }

        // The chosen voice intent is stored in the reused googleTextPendingIntent variable and
        // becomes gemini_icon's target under request code +5.
        googleTextPendingIntent = voiceIntent;
        Intent geminiIntent;

        PendingIntent geminiPlayPendingIntent = PendingIntent.getActivity(context, appWidgetId * 10 + 5, googleTextPendingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        geminiIntent= StringFormatter.setClickAndGetLaunchIntent(views, R.id.gemini_icon, geminiPlayPendingIntent, context, "com.google.android.apps.photos");

        if (geminiIntent == null) {
            geminiIntent = new Intent(Intent.ACTION_VIEW);
            geminiIntent.setData(Uri.parse("market://details?id=com.google.android.apps.photos"));
        }

        // 6 TH  ICON CLICK ENTRY POINT  1-> GOOGLEPHOTOS ICON

        Intent googleIntent;
        // google_photo's target is the intent from the gemini_icon step, under request code +6.
        PendingIntent playpendingIntent = PendingIntent.getActivity(context, appWidgetId * 10 + 6, geminiIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        googleIntent= StringFormatter.setClickAndGetLaunchIntent(views, R.id.google_photo, playpendingIntent, context, "com.google.android.gm");

        if (googleIntent == null) {
            googleIntent = new Intent(Intent.ACTION_VIEW);
            googleIntent.setData(Uri.parse("market://details?id=com.google.android.gm"));
        }
        // 7 TH  ICON CLICK ENTRY POINT  1-> GMAIL ICON

        Intent mailIntent;
        // gmail_icon's target is the intent from the google_photo step, under request code +7.
        PendingIntent mailPendingIntent = PendingIntent.getActivity(context, appWidgetId * 10 + 7, googleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Given WidgetConfigureActivity.class, the returned intent gets the widget id, the
        // reconfigure extra and replacement flags before it is wrapped.
        mailIntent= WidgetHelper.setClickAndCreateIntent(views, R.id.gmail_icon, mailPendingIntent, context, WidgetConfigureActivity.class);
        mailIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        mailIntent.putExtra("reconfigure", true);
        mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Widget id times 10 plus 9 matches getConfigurePendingIntent, and FLAG_UPDATE_CURRENT
        // lets whichever runs later refresh the extras.
        pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId * 10 +9, mailIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Taps on the oval outside the icons open configuration for this widget.
        views.setOnClickPendingIntent(R.id.digi_oval, pendingIntent);

        // ✅ Apply update
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup for the removed ids, after the base class handling.
        super.onDeleted(context, appWidgetIds);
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
