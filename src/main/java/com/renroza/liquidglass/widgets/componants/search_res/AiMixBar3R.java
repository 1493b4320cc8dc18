/*
 * Builds and pushes the home-screen views for a bar of app shortcuts in one of three states: an
 * unlicensed layout, a setup hint, or the full bar over a blurred wallpaper bitmap. onUpdate and
 * onAppWidgetOptionsChanged both lead into updateWidget. It reads the license flag and blur
 * settings, tints the icons, sizes them from the host's max height, then chains click bindings so
 * each helper call returns the intent for the next slot. refreshWidgets works from geometry saved
 * by WidgetConfigureActivity. PendingIntent request codes follow appWidgetId * 10 + slot so
 * instances do not overwrite each other.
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

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class AiMixBar3R extends AppWidgetProvider {

    /**
     * Offset added to every per-widget request code in updateWidget; with 0, widget 7 gets codes
     * 71 to 75 for the app slots and 79 for the bar tap.
     */
    public static final int baseRequestCode = 0;

    /**
     * Tap target for the hint text: WidgetConfigureActivity for this widget with reconfigure set.
     * Its request code appWidgetId * 10 + 9 (79 for widget 7) is the same one updateWidget uses
     * for the bar tap.
     */
    public static PendingIntent reconfigureIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.intentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        // NEW_TASK is required because the start comes from the home screen host, not from an
        // activity; CLEAR_TOP clears activities above an existing instance in the task rather than
        // stacking another on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId * 10 + 9, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Re-renders every placed instance without going through updateWidget. For each one it only
     * chooses between the setup hint and the blurred hint, based on the capture rectangle saved
     * for that widget.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AiMixBar3R.class);

        if (ids != null) {
            for (int appWidgetId : ids) {
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth  = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();

                // Any negative position or non-positive size counts as not configured, for example
                // savedX = -1 or savedWidth = 0. The bar container is hidden and the hint text
                // becomes the tap target for reconfigureIntent.
                if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                    RemoteViews hint = new RemoteViews(appContext.getPackageName(), R.layout.ai_mix_bar3_r);
                    hint.setViewVisibility(R.id.widget_container, View.GONE);
                    hint.setViewVisibility(R.id.aimix_hint_text, View.VISIBLE);
                    hint.setOnClickPendingIntent(R.id.aimix_hint_text, reconfigureIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, hint);
                } else {
                    // The hint blur runs on its own background thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("AiMixBar3RHintBlur-", appWidgetId));
                    // start must come before getLooper, because getLooper returns null for a
                    // thread that is not yet alive.
                    thread.start();
                    // The saved float sizes are cast to int, which truncates them, so 120.7
                    // becomes 120. The thread itself is passed to the task along with the geometry
                    // and the widget id.
                    new Handler(thread.getLooper())
                            .post(new WidgetHintUpdater2(appContext, savedX, savedY,
                                    (int) savedWidth, (int) savedHeight, appWidgetId, thread, 9));
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service is started before any widget is rendered. Each id is then rebuilt with the
        // options the host currently reports, so sizing matches the cell it sits in.
        ServiceHelper.startServiceIfNotStarted(context, AiMixBar3R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Builds the complete RemoteViews for one widget and pushes it through WidgetCaptureUpdates.
     * options may be null; only the sizing step depends on it, and the click bindings run in every
     * case.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        // The preference key equals the class name and acts as this widget's license flag. A
        // missing key reads as false, so the unlicensed layout shows until the flag is set to
        // true.
        if (!prefs.getBoolean("AiMixBar3R", false)) {
            // Unlicensed layout — tapping it opens the license recovery flow
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.ai_mix_bar3_r);


        // Blurred wallpaper as background, darkened with the dark/light color if one is set
        Bitmap src = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // Null when no blurred bitmap exists for this widget, and then the layout's own background
        // stays.
        if (src != null) {

            BlurConfig cfg = BlurConfig.load(context);
            int darkColor = cfg.getDarkLightColor();
            Bitmap masked = src;
            // A zero color means no overlay. Canvas needs a mutable bitmap, so the source is
            // copied with mutable true and only the copy is painted. SRC_ATOP paints only where
            // pixels already have alpha, so transparent areas stay transparent.
            if (darkColor != 0) {
                masked = src.copy(src.getConfig(), true);
                Canvas canvas = new Canvas(masked);
                Paint paint = WidgetHelpers.solidPaint(darkColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setImageViewBitmap(R.id.background_image, masked);

            // Zero means no tint. Otherwise the tint is applied as a color filter on the image
            // view and is not painted into the bitmap.
            int tint = cfg.getTintColor();
            if (tint != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        }

        // Undoes the hint state that refreshWidgets may have pushed: the text is hidden and the
        // bar is shown.
        views.setViewVisibility(R.id.aimix_hint_text, View.GONE);
        views.setViewVisibility(R.id.widget_container, View.VISIBLE);

        BlurConfig config = BlurConfig.load(context);
        int iconTint = config.getIconTintColor();

        int containerTintColor = iconTint;
        // The ask button's foreground is darkened only for a nonzero tint with iconTintAlpha above
        // 60. Red and green are scaled by 0.4 and rounded, blue goes to argbScaledBlue with the
        // same factor, and alpha is kept. For 0xFF6496C8, red 100 becomes 40 and green 150 becomes
        // 60. At iconTintAlpha 60 or less, or with tint 0, the plain tint is used.
        if (iconTint != 0 && config.iconTintAlpha > 60) {
            int origAlpha = android.graphics.Color.alpha(iconTint);
            int darkenedR = Math.round(android.graphics.Color.red(iconTint) * 0.4f);
            int darkenedG = Math.round(android.graphics.Color.green(iconTint) * 0.4f);
            containerTintColor = WidgetUtils.argbScaledBlue(android.graphics.Color.blue(iconTint), 0.4f, origAlpha, darkenedR, darkenedG);
        }

        // The darkened color sits on the ask button over its background, which keeps the full
        // tint. The four round icons take the plain tint.
        views.setInt(R.id.chat_gpt_ask,    "setColorFilter", containerTintColor);
        views.setInt(R.id.chat_gpt_ask_bg, "setColorFilter", iconTint);
        views.setInt(R.id.perplex,         "setColorFilter", iconTint);
        views.setInt(R.id.gemini,          "setColorFilter", iconTint);
        views.setInt(R.id.claude,          "setColorFilter", iconTint);
        views.setInt(R.id.grok,            "setColorFilter", iconTint);
        } // end licensed block

        // Size the bar and icons from the max height, capped by the oval height preference
        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            // When options is null or lacks the max height, the sizes from the layout stay as they
            // are.
            int minWidth = options.getInt(
                    AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // The host reports this max height in dp. It is capped by pref_oval_max_height, which
            // defaults to 72.
            int maxHeight = options.getInt(
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int defaultOvalHeight = 72;
            int maxOvalHeight = prefs.getInt("pref_oval_max_height", defaultOvalHeight);
            Log.d("Check value", String.valueOf(maxOvalHeight));

            // Example: a host reporting 110 dp with the default cap gives a bar 72 dp tall. Each
            // round icon is then 0.7 * 72 = 50.4 dp square, and the ask button and its background
            // are 50.4 dp tall by 1.5 * 72 = 108 dp wide.
            if (maxHeight > maxOvalHeight) {
                maxHeight = maxOvalHeight;
            }
            views.setViewLayoutHeight(R.id.search_main, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.chat_gpt_ask,
                    maxHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.chat_gpt_ask,
                    maxHeight * 1.5f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.chat_gpt_ask_bg,
                    maxHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.chat_gpt_ask_bg,
                    maxHeight * 1.5f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.perplex,
                    maxHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.perplex,
                    maxHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.gemini,
                    maxHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.gemini,
                    maxHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.claude,
                    maxHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.claude,
                    maxHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.grok,
                    maxHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.grok,
                    maxHeight * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Store details link for the first slot, used only when no launch intent exists for that
        // package.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));

        // Check if ChatGPT app is installed
        PackageManager packageManager = context.getPackageManager();
        // Returns null when the package is not installed or has no launcher entry.
        Intent launchIntent = packageManager.getLaunchIntentForPackage("com.openai.chatgpt");

        // If ChatGPT app is installed, launch it; otherwise, open Play Store
        PendingIntent pendingIntent;
        if (launchIntent != null) {
            // Both branches use slot code +1, so the only difference is the intent they wrap.
            pendingIntent = PendingIntent.getActivity(context, baseRequestCode + (appWidgetId * 10) + 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, baseRequestCode + (appWidgetId * 10) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Binds the first slot's PendingIntent to the ask button. The call returns the intent for
        // the package named in its last argument, and that intent feeds the next slot. A null
        // return is replaced by a store details link for the same package.
        Intent svIntent = StringFormatter.bindClickAndGetLaunchIntent(views, R.id.chat_gpt_ask, pendingIntent, context, "ai.perplexity.app.android");
        // Both branches bind the perplex view with slot code +2. The only difference is whether
        // the wrapped intent is the returned one or the store link.
        if (svIntent == null) {
            svIntent = new Intent(Intent.ACTION_VIEW);
            svIntent.setData(Uri.parse("market://details?id=ai.perplexity.app.android"));
            PendingIntent live_pendingIntent = PendingIntent.getActivity(context, baseRequestCode + (appWidgetId * 10) + 2, svIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.perplex, live_pendingIntent);
        } else {
            PendingIntent live_pendingIntent = PendingIntent.getActivity(context, baseRequestCode + (appWidgetId * 10) + 2, svIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.perplex, live_pendingIntent);
        }

        // Fallback used when nothing answers hands-free voice search. NEW_TASK is added because
        // the intent starts from outside an activity.
        Intent fallbackIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
        fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Hands-free voice search in the Google app, else a plain voice command
        Intent geminiIntent = WidgetHelper.packageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE",
                "com.google.android.googlequicksearchbox");

        PackageManager packageManager1 = context.getPackageManager();
        // resolveActivity returns null when no installed activity handles the targeted
        // voice-search intent. The choice is therefore made at each update, not at tap time.
        Intent mic = (packageManager1.resolveActivity(geminiIntent, 0) != null)
                ? geminiIntent
                : fallbackIntent;

        // Slot code +3, for the gemini view.
        PendingIntent pendingIntent1 = PendingIntent.getActivity(
                context, baseRequestCode + (appWidgetId * 10) + 3, mic,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Same chaining as before: binds the microphone PendingIntent to the gemini view and
        // returns the intent for the next package. A null return falls back to the store link.
        Intent svIntent1 = StringFormatter.bindClickAndGetLaunchIntent(
                views,
                R.id.gemini,
                pendingIntent1,
                context,
                "com.anthropic.claude"
        );
        if (svIntent1 == null) {
            svIntent1 = new Intent(Intent.ACTION_VIEW);
            svIntent1.setData(Uri.parse("market://details?id=com.anthropic.claude"));
        }

        // Slot code +4 binds the claude view to the intent from the previous step. This call
        // returns the intent for the final package.
        Intent svIntent11 = StringFormatter.bindClickAndGetLaunchIntent(
                views,
                R.id.claude,
                PendingIntent.getActivity(
                        context,
                        baseRequestCode + (appWidgetId * 10) + 4,
                        svIntent1,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),context,"ai.x.grok");
        if (svIntent11 == null) {
            svIntent11 = new Intent(Intent.ACTION_VIEW);
            svIntent11.setData(Uri.parse("market://details?id=ai.x.grok"));
        }

        // Slot code +5 binds the grok view. This helper returns an intent aimed at
        // WidgetConfigureActivity, and that intent becomes the bar's own tap.
        Intent actionIntent = WidgetHelper.bindClickAndNewIntent(views, R.id.grok,
                PendingIntent.getActivity(context, baseRequestCode + (appWidgetId * 10) + 5, svIntent11, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, WidgetConfigureActivity.class);
        // These extras tell the configure screen which widget to edit and that it is being
        // reconfigured, matching reconfigureIntent.
        actionIntent.putExtra("appWidgetId", appWidgetId);
        actionIntent.putExtra("reconfigure", true);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Slot code +9 is the same code reconfigureIntent uses, so the hint tap and the bar tap
        // share one request code per widget.
        views.setOnClickPendingIntent(R.id.search_main, WidgetTapIntents.getActivity(context, baseRequestCode + (appWidgetId * 10) + 9, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // Apply updates
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        // Rebuilds from newOptions, so a changed max height drives sizing at once. scheduleResize
        // runs only after the new views have been pushed.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-run updateWidget with the new options
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Passes the removed ids to WidgetCleanup after the framework's own handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {}

    @Override
    public final void onDisabled(Context context) {}

}
