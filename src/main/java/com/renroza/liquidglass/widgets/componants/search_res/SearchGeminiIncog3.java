/*
 * Renders a home-screen widget with a blurred wallpaper backdrop, four app shortcut icons and a
 * whole-widget tap that reopens the configure screen. onUpdate and onAppWidgetOptionsChanged both
 * go through updateWidget. updateWidget picks a licensed or placeholder layout from a preference
 * flag, tints the blur and the icons from BlurConfig, sizes the square view from the options
 * bundle, wires the click PendingIntents and then pushes the views. refreshBatteryHintWidgets is a
 * separate entry point: for each widget it either starts a background blur task or, when no saved
 * geometry exists, shows hint text instead of the icons.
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
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask8;

public class SearchGeminiIncog3 extends AppWidgetProvider {

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Colour value read as "not configured": an ARGB of 0 is fully transparent black, so
     * updateWidget skips the dark/light overlay and the background colour filter when BlurConfig
     * returns it.
     */
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Asks ServiceHelper to start ThemeCheckerService if it is not already running, on every
        // update pass and before any widget is redrawn.
        ServiceHelper.startServiceIfNotStarted(context, SearchGeminiIncog3.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Each widget's current options bundle is fetched so a normal update sizes the square
            // view the same way a resize does.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds the complete RemoteViews for one widget and hands it to WidgetCaptureUpdates. When
     * newOptions is null the sizing block is skipped and the layout keeps its own dimensions for
     * the square view.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Get shared preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Get thresholds from shared preferences with default values
        int WIDGET_MIN_HEIGHT_THRESHOLD = sharedPref.getInt("widget_min_height_threshold", 145);  // Default is 145
        // Both thresholds are dp values that can be overridden in default shared preferences; only
        // the sizing block below reads them.
        int WIDGET_MAX_WIDTH_FOR_SCALING = sharedPref.getInt("widget_max_width_for_scaling", 200);  // Default is 200
        RemoteViews views;
        // The licence flag is stored under this class's simple name, so each widget class is
        // unlocked separately; a missing key counts as unlicensed.
        boolean isLicensed = sharedPref.getBoolean("SearchGeminiIncog3", false);
        if (!isLicensed) {
            // Unlicensed widgets get a placeholder layout whose tap target opens the LicenseGate
            // recovery intent; the icon and tap wiring further down still runs against this
            // layout.
            views = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.search_gemini_incog3_r);
            // A null bitmap skips all background styling, so background_image keeps whatever the
            // layout defines.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightCol = cfg.getDarkLightColor();
                if (darkLightCol != DEFAULT_VALUE) {
                    // A mutable copy is needed because a Canvas can only draw into a mutable
                    // Bitmap, and drawing on the copy leaves the loaded bitmap unchanged.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(darkLightCol);
                    // SRC_ATOP paints the colour only where the blur already has opaque pixels, so
                    // transparent areas such as rounded corners stay transparent.
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintCol = cfg.getTintColor();
                if (tintCol != DEFAULT_VALUE) {
                    // This tint is an ImageView colour filter applied when the view is drawn, on
                    // top of any overlay already baked into the bitmap.
                    views.setInt(R.id.background_image, "setColorFilter", tintCol);
                }
            }
            // Visibility is set explicitly because refreshBatteryHintWidgets can push this same
            // layout with the icons hidden and the hint shown; a licensed update restores the
            // icons.
            views.setViewVisibility(R.id.claude_icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.chat_gpt_bg, View.VISIBLE);
            views.setViewVisibility(R.id.grok__icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.gemini_icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);

            // Loaded again here because the earlier cfg exists only inside the branch where a blur
            // bitmap was found.
            BlurConfig cfg = BlurConfig.load(context);
            int iCol = cfg.getIconTintColor();
            views.setInt(R.id.claude_icon, "setColorFilter", iCol);
            views.setInt(R.id.claude_icon2, "setColorFilter", iCol);
            // chat_gpt and grok_icon get the dimmed tint when the configured icon tint alpha is
            // above 60. Every other icon, including the second copy of each, uses the raw colour.
            views.setInt(R.id.chat_gpt, "setColorFilter", dimColorForAlpha(iCol, cfg.iconTintAlpha));
            views.setInt(R.id.chat_gpt2, "setColorFilter", iCol);
            views.setInt(R.id.grok_icon, "setColorFilter", dimColorForAlpha(iCol, cfg.iconTintAlpha));
            views.setInt(R.id.grok__icon2, "setColorFilter", iCol);
            views.setInt(R.id.gemini_icon, "setColorFilter", iCol);
            views.setInt(R.id.gemini_icon2, "setColorFilter", iCol);

        }
        if (newOptions != null) {
            int minWidth = WidgetSize.width(newOptions);
            // The width and height come from WidgetSize and are compared with the dp thresholds;
            // the result is applied in dp.
            int maxHeight = WidgetSize.height(newOptions);
            int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            float dimension;
            // Short widgets use their width capped at the maximum scaling width; taller ones use
            // their smaller side. With the defaults, 180 wide by 110 tall gives min(180, 200) =
            // 180, and 250 wide by 160 tall gives min(250, 160) = 160.
            if (maxHeight < WIDGET_MIN_HEIGHT_THRESHOLD) {
                dimension = Math.min(minWidth, WIDGET_MAX_WIDTH_FOR_SCALING);
            } else {
                dimension = Math.min(minWidth, maxHeight);
            }

            // The same value sets both sides, so the tap area stays square.
            views.setViewLayoutHeight(R.id.search_main_sq_view, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.search_main_sq_view, dimension, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The first icon falls back to a generic voice command intent. It is replaced below when
        // the Google app can handle hands-free voice search.
        Intent cfIntent = StringFormatter.intentWithFlags(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.ACTION_VOICE_COMMAND);
        String gooAppPackageName = "com.google.android.googlequicksearchbox";

        Intent geminiSearchIntent = WidgetHelper.createPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE",gooAppPackageName);

        PackageManager pMan = context.getPackageManager();
        // resolveActivity returns null when no installed activity matches, so the package-specific
        // intent is used only when something can launch it.
        if (pMan.resolveActivity(geminiSearchIntent, 0) != null) {
            cfIntent = geminiSearchIntent;
        }

        // Uses request code 1, while the three app PendingIntents below use 0. FLAG_IMMUTABLE
        // stops the sender from filling in the intent on tap.
        PendingIntent goggleGeminiEntry = PendingIntent.getActivity(context, 1, cfIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String targetAppPackageName2 = "com.openai.chatgpt";
        // Each bindClickAndGetLaunchIntent call attaches the PendingIntent built so far to one
        // icon and returns the intent for the next package, so the intents run one step behind.
        // gemini_icon gets the voice intent, chat_gpt the ChatGPT intent, grok_icon the Grok
        // intent and claude_icon the Claude intent.
        cfIntent = StringFormatter.bindClickAndGetLaunchIntent(views, R.id.gemini_icon, goggleGeminiEntry, context, targetAppPackageName2);
        if (cfIntent == null) {
            // App not installed: open its store page
            cfIntent = new Intent(Intent.ACTION_VIEW);
            cfIntent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }

        String targetAppPackageName3 = "ai.x.grok";
        // This PendingIntent and the next two all use request code 0. They stay distinct only
        // because their intents differ in target or data; with equal intents, FLAG_UPDATE_CURRENT
        // would make them one shared PendingIntent.
        PendingIntent chatGpt = PendingIntent.getActivity(context, 0, cfIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        cfIntent = StringFormatter.bindClickAndGetLaunchIntent(views, R.id.chat_gpt, chatGpt, context, targetAppPackageName3);
        if (cfIntent == null) {
            cfIntent = new Intent(Intent.ACTION_VIEW);
            cfIntent.setData(Uri.parse("market://details?id=ai.x.grok"));
        }

        String targetAppPackageName4 = "com.anthropic.claude";
        PendingIntent grokIntent = PendingIntent.getActivity(context, 0, cfIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        cfIntent = StringFormatter.bindClickAndGetLaunchIntent(views, R.id.grok_icon, grokIntent, context, targetAppPackageName4);
        if (cfIntent == null) {
            cfIntent = new Intent(Intent.ACTION_VIEW);
            cfIntent.setData(Uri.parse("market://details?id=com.anthropic.claude"));
        }

        PendingIntent notionIntent = PendingIntent.getActivity(context, 0, cfIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setClickIntent attaches the Claude PendingIntent to claude_icon and returns an intent
        // for WidgetConfigureActivity, which becomes the whole-widget tap below.
        cfIntent = WidgetHelper.setClickIntent(views, R.id.claude_icon, notionIntent, context, WidgetConfigureActivity.class);
        cfIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        cfIntent.putExtra("reconfigure", true);
        // setFlags replaces any flags already on the intent rather than adding to them.
        cfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Unlike the icon intents this one is FLAG_MUTABLE, and WidgetTapIntents also receives the
        // widget id along with the intent that carries it.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, cfIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.search_main_sq_view, pendingIntent);

        // Everything above only changes the local RemoteViews until this call hands it on for the
        // widget.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules the resize before the redraw; updateWidget then runs with the new options, so
        // the square view is resized straight away.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Refreshes all active instances of this widget: starts a background blur update when a
     * saved position and size exist, otherwise swaps the icons for the battery hint text.
     */
    public static void refreshBatteryHintWidgets(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        // A null id array ends the refresh with no widgets touched.
        int[] ids = WidgetUtils.getWidgetIds(mgr, ctx, SearchGeminiIncog3.class);
        if (ids == null) return;
        for (int id : ids) {
            int wx = WidgetConfigureActivity.getSavedX(id, ctx);
            int wy = WidgetConfigureActivity.getSavedY(id, ctx);
            float ww = WidgetConfigureActivity.getSavedWidth(id, ctx);
            float wh = WidgetConfigureActivity.getSavedHeight(id, ctx);
            Context appCtx = ctx.getApplicationContext();
            // Negative saved coordinates or a non-positive saved size mean no usable geometry was
            // stored, so no blur can be captured. For example, x = -1 or width 0f takes this
            // branch.
            if (wx < 0 || wy < 0 || ww <= 0f || wh <= 0f) {
                // Swap icons for hint text
                RemoteViews views = new RemoteViews(appCtx.getPackageName(),
                        R.layout.search_gemini_incog3_r);
                views.setViewVisibility(R.id.gemini_icon_bg, View.GONE);
                views.setViewVisibility(R.id.grok__icon_bg, View.GONE);
                views.setViewVisibility(R.id.chat_gpt_bg, View.GONE);
                views.setViewVisibility(R.id.claude_icon_bg, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                Intent instBeforeFlags = WidgetUtils.intentWithWidgetId(id, appCtx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                // The configure intent carries reconfigure = true, plus the power usage summary
                // action and the single_tap_action key.
                WidgetHelper.putExtras(instBeforeFlags, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                instBeforeFlags.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.search_main_sq_view, WidgetTapIntents.getActivity(
                        appCtx, id, instBeforeFlags, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, views);
                continue;
            }
            // Each widget gets its own HandlerThread named after its id. The thread is passed into
            // WidgetUpdateTask8 with the saved geometry, and the float width and height are
            // truncated to int, so 180.7 becomes 180.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("BatteryRHintBlur-", id));
            thread.start();
            new Handler(thread.getLooper()).post(
                    new WidgetUpdateTask8(appCtx, wx, wy, (int)ww, (int)wh, id, thread, 17));
        }
    }

    /**
     * Returns color unchanged when it is 0 or the separate alpha argument is at most 60. Otherwise
     * it keeps the colour's own alpha, rounds red and green to 40%, and hands blue and the 0.4
     * factor to WidgetUtils. Example: 0xFFC8C8C8 with alpha 61 gives red and green of 200 * 0.4 =
     * 80, while the same colour with alpha 60 is returned as is.
     */
    public static int dimColorForAlpha(int color, int alpha) {
        if (color == 0 || alpha <= 60) return color;
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color)   * 0.4F);
        int g = Math.round(Color.green(color) * 0.4F);
        return WidgetUtils.argbWithScaledBlue(Color.blue(color), 0.4F, a, r, g);
    }
}
