/*
 * Renders a home-screen widget with icon groups and a chat text strip over a blurred wallpaper, or
 * a license-recovery layout when the SearchAi preference flag is off. The platform callbacks
 * onUpdate and onAppWidgetOptionsChanged both lead to updateWidget, which reads default shared
 * preferences and BlurConfig, builds RemoteViews and publishes them through WidgetCaptureUpdates.
 * refreshBatteryHints is a separate static entry point that visits every SearchAi instance. For
 * each one it either shows a battery hint design at once or posts a background task when
 * WidgetConfigureActivity has a saved position and size. Deleted ids are passed on to
 * WidgetCleanup.
 */
package com.renroza.liquidglass.widgets.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask8;

/**
 * Rendering lives in the static updateWidget, so a widget can be redrawn without a provider
 * instance.
 */
public class SearchAi extends AppWidgetProvider {

    public static final int BASE_VALUE = 0;

    /**
     * Builds the complete RemoteViews for one widget id and publishes it once on each path. bundle
     * holds the host's size options; when it is null the square view keeps the size from its
     * layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        RemoteViews views;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        sp.getInt("black_white_mode_color", 0xFF000000);

        // The sizing thresholds are in dp and come from preferences, defaulting to 145 and 200;
        // they choose between width-limited and square sizing further down.
        int minHeightThreshold = sp.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sp.getInt("widget_max_width_for_scaling", 200);

        // The flag defaults to false, so with no stored value the unlicensed layout is shown and a
        // tap on it fires LicenseGate's recovery intent.
        if (!sp.getBoolean("SearchAi", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {

            views = new RemoteViews(context.getPackageName(), R.layout.search_ai_r);


            // Load blurred wallpaper background
            android.graphics.Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null bitmap leaves the layout's own background in place and skips both the
            // dark/light overlay and the tint filter.
            if (blurBitmap != null) {
                BlurConfig cfgBg = BlurConfig.load(context);
                int darkLightColor = cfgBg.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Canvas can only draw into a mutable bitmap, so the loaded bitmap is copied
                    // as mutable first; the bitmap returned by the loader is not drawn on.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                    android.graphics.Paint colorPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the color only where the blur already has pixels and keeps
                    // the bitmap's alpha, so transparent areas stay transparent while covered
                    // areas are shaded.
                    colorPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(colorPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = cfgBg.getTintColor();
                // A stored tint of 0 counts as no tint, so the filter is only set for a nonzero
                // color.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Show normal mode UI
            views.setViewVisibility(R.id.claude_main, View.VISIBLE);
            views.setViewVisibility(R.id.gemini_icon_main, View.VISIBLE);
            views.setViewVisibility(R.id.chat_text_main, View.VISIBLE);
            // The battery hint text belongs to the hint design built in refreshHints; hiding it
            // here lets a normal render replace a hint that was shown earlier.
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);

            // Apply saved icon tint
            BlurConfig blurConfig = BlurConfig.load(context);
            int tintColor = blurConfig.getIconTintColor();
            // The icon tint is applied with no zero check, to both the glyph and the background
            // view of each icon.
            views.setInt(R.id.claude_icon, "setColorFilter", tintColor);
            views.setInt(R.id.claude_icon_bg, "setColorFilter", tintColor);
            views.setInt(R.id.gemini_icon, "setColorFilter", tintColor);
            views.setInt(R.id.gemini_icon_bg, "setColorFilter", tintColor);
            int textTintColor = tintColor;
            int textAlpha = blurConfig.iconTintAlpha;
            // Darken the chat text tint when the icon tint is opaque enough
            if (tintColor != 0 && textAlpha > 60) {
                int a = Color.alpha(tintColor);
                int textR = Math.round(Color.red(tintColor) * 0.4F);
                int textG = Math.round(Color.green(tintColor) * 0.4F);
                textTintColor = WidgetUtils.scaledArgb(Color.blue(tintColor), 0.4F, a, textR, textG);
            }
            views.setInt(R.id.chat_text, "setColorFilter", textTintColor);
            // The chat text background keeps the undarkened tint, so only the text itself is
            // darkened.
            views.setInt(R.id.chat_text_bg, "setColorFilter", tintColor);


            // Continue with size-based layout adjustments if bundle exists
            if (bundle != null) {
                int minW = WidgetSize.width(bundle);
                int minH = WidgetSize.height(bundle);
                bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

                float mTargetSize;
                // Example with the defaults: minW 250 and minH 120, which is below 145, give
                // min(250, 200) = 200 dp. minW 180 and minH 160 give min(180, 160) = 160 dp. Both
                // axes get the same value, so the view stays square.
                if (minH < minHeightThreshold) {
                    // Scale to width within constraints
                    int width = Math.min(minW, maxWidthForScaling);
                    mTargetSize = width;
                } else {
                    // Use standard square sizing
                    int width = Math.min(minW, minH);
                    mTargetSize = width;
                }

                views.setViewLayoutHeight(R.id.search_main_sq_view, mTargetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.search_main_sq_view, mTargetSize, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Gemini icon: hands-free voice search in the Google app if it resolves, else a voice command
            Intent geminiVoiceIntent = StringFormatter.intentWithFlags(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.ACTION_VOICE_COMMAND);
            // resolveActivity returns null when no installed activity handles the hands-free
            // intent for that package. The tap then falls back to the generic voice command
            // intent.
            Intent googleSearchBoxIntent = WidgetHelper.intentForPackage("android.intent.action.VOICE_SEARCH_HANDS_FREE",
                    "com.google.android.googlequicksearchbox");

            // The request codes 1 and 3 are fixed rather than per widget, so all instances share
            // these two PendingIntents. FLAG_UPDATE_CURRENT lets a later render replace the stored
            // intent, and FLAG_IMMUTABLE blocks fill-in changes by whoever sends it.
            views.setOnClickPendingIntent(R.id.gemini_icon,
                    PendingIntent.getActivity(context, 1,
                            context.getPackageManager().resolveActivity(googleSearchBoxIntent, 0) != null
                                    ? googleSearchBoxIntent
                                    : geminiVoiceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // Chat text: launch ChatGPT directly
            Intent chatGptAiIntent = new Intent();
            // An explicit component is set, so the tap can only start that exact activity in that
            // package.
            chatGptAiIntent.setClassName("com.openai.chatgpt", "com.openai.chatgpt.MainActivity");
            chatGptAiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntentForChat = PendingIntent.getActivity(context, 3, chatGptAiIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Sets the chat click and creates the settings intent for this widget (reconfigure menu)
            Intent openSettingsIntent = WidgetHelper.setClickAndCreateIntent(views, R.id.chat_text, pendingIntentForChat,
                    context, WidgetConfigureActivity.class);
            // The widget id and the reconfigure flag tell WidgetConfigureActivity which widget to
            // open the menu for. CLEAR_TOP brings an existing instance of that activity forward
            // instead of stacking a new one.
            openSettingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            openSettingsIntent.putExtra("reconfigure", true);
            openSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Main tap opens the widget menu
            PendingIntent mainTapPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, openSettingsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // Only the square view opens the menu; the icon and chat views keep the launch intents
            // set above.
            views.setOnClickPendingIntent(R.id.search_main_sq_view, mainTapPendingIntent);

            // Update the widget
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            // Returning here keeps the licensed path away from the second update call, so each
            // render publishes exactly one RemoteViews.
            return;
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Called when a host gives the widget a size. When a user resizes
     * a widget, this could be called more than once.
     */
    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {
        // Resize scheduling runs first with the application context, then the platform default,
        // then a full render with the new options. A drag-resize can repeat this whole sequence
        // several times.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The helper is given this provider class and ThemeCheckerService before any widget is
        // rendered.
        ServiceHelper.startServiceIfNotStarted(context, SearchAi.class, ThemeCheckerService.class);
        // Update each of the widgets
        for (int appWidgetId : appWidgetIds) {
            // getAppWidgetOptions supplies the current size bundle, so onUpdate sizes the view the
            // same way a resize callback does.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Do Nothing !
    }

    @Override
    public final void onDisabled(Context context) {
        // Do Nothing !
    }

    @Override
    public final void onDeleted(Context ctx, int[] ids) {
        super.onDeleted(ctx, ids);
        // The platform callback runs first, then WidgetCleanup receives the same ids.
        WidgetCleanup.onDeleted(ctx, ids);
    }

    public static void refreshBatteryHints(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        int[] ids = WidgetUtils.getAppWidgetIds(mgr, ctx, SearchAi.class);
        // A null id array ends the refresh quietly, with nothing redrawn.
        if (ids == null) return;
        for (int id : ids) {
            refreshHints(ctx, id);
        }
    }

    private static void refreshHints(Context ctx, int id) {
        int x = WidgetConfigureActivity.getSavedX(id, ctx);
        int y = WidgetConfigureActivity.getSavedY(id, ctx);
        float w = WidgetConfigureActivity.getSavedWidth(id, ctx);
        float hh = WidgetConfigureActivity.getSavedHeight(id, ctx);
        Context app = ctx.getApplicationContext();

        // No position saved: show the hint design
        if (x < 0 || y < 0 || w <= 0 || hh <= 0) {
            // Only the three normal views are hidden and the battery hint text is shown; no
            // background bitmap is set on this path.
            RemoteViews rv = new RemoteViews(app.getPackageName(), R.layout.search_gemini_incog3_r);
            rv.setViewVisibility(R.id.claude_main, View.GONE);
            rv.setViewVisibility(R.id.gemini_icon_main, View.GONE);
            rv.setViewVisibility(R.id.chat_text_main, View.GONE);
            rv.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent settingsIntent = WidgetUtils.createIdIntent(id, app, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            // The helper receives the reconfigure flag, the power usage summary action and the
            // single_tap_action key. The menu intent then carries them together with the widget id
            // from createIdIntent.
            WidgetHelper.putFlagAndActionExtras(settingsIntent, "reconfigure", true,
                    "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent batteryTapPa = WidgetTapIntents.getActivity(app, id, settingsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // In this design only battery_t receives a click handler.
            rv.setOnClickPendingIntent(R.id.battery_t, batteryTapPa);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), id, rv);
        } else {
            HandlerThread ht = new HandlerThread(StringFormatter.concat("BatteryRHintBlur-", id));
            // A new thread, named after the widget id, is started for each refresh. start() must
            // come before getLooper(), which waits until the looper is ready.
            ht.start();
            // Width and height are truncated to whole dp, so 180.7 becomes 180. The thread itself
            // is passed to the task along with the saved geometry.
            new Handler(ht.getLooper()).post(new WidgetUpdateTask8(app, x, y, (int) w, (int) hh, id, ht, 2));
        }
    }
}
