/*
 * Renders an oval chat-launcher widget. A per-class preference flag chooses between a fallback
 * layout with a recovery tap and the full layout with a blurred wallpaper, tinted icons and a
 * circular backdrop drawn into a bitmap. onUpdate and onAppWidgetOptionsChanged feed ids into
 * updateWidget. It sizes the views from the options and a stored maximum height, points every
 * tappable view at one PendingIntent, and publishes through WidgetCaptureUpdates.
 * updateHintWidgets separately shows a hint state whose tap comes from chatGptLaunchIntent, or
 * posts a WidgetHintUpdater2 task on a dedicated HandlerThread when a saved region exists.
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

public class AiChatOval extends AppWidgetProvider {

    /**
     * Assigned exactly once, in the static initializer below.
     */
    public static final int defaultValue;

    static {
        defaultValue = 0;
    }

        @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(
                context,
                AiChatOval.class,
                ThemeCheckerService.class
        );
        // There may be multiple widgets active, so update all of them
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Each id is drawn with its current options, so the sizing block in updateWidget runs
            // whenever the host has reported a maximum height.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetIds[i]);
            updateWidget(context, appWidgetManager, appWidgetIds[i], options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Here the redraw comes before scheduleResize, and the receiver context is passed on
        // unchanged.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        // The boolean stored under this class's simple name selects the layout. An absent key
        // reads as false and gives the fallback layout, whose only wired view here is the recovery
        // tap.
        if (!sharedPreferences.getBoolean("AiChatOval", false)) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ai_chat_oval);

            // Load wallpaper blur and tint via the shared helper.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a blur bitmap, the layout's own background and filter stay in place.
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLight = blurConfig.getDarkLightColor();
                if (darkLight != Color.TRANSPARENT) {
                    Bitmap sourceBitmap = blurredBitmap;
                    // The copy is mutable so the Canvas can draw on it, and the loaded bitmap is
                    // not modified.
                    blurredBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint fill = WidgetHelpers.createColorPaint(darkLight);
                    // SRC_ATOP colors only existing pixels and keeps their alpha, so transparent
                    // areas of the capture stay clear.
                    fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(fill);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                // RemoteViews-safe tint overlay
                int color = blurConfig.getTintColor();
                if (color != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", color);
                }
            }

            // These four calls undo the hint state that updateHintWidgets may have left: the hint
            // text goes away and the icon, text and backdrop return.
            views.setViewVisibility(R.id.chat_hint_text, View.GONE);
            views.setViewVisibility(R.id.chatgpt, View.VISIBLE);
            views.setViewVisibility(R.id.chatgpt_text, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);

            // ── Apply blur tint RGB to all colored icons ────────────────────────
            BlurConfig iconBlurConfig = BlurConfig.load(context);
            int tintRgb = iconBlurConfig.getIconTintColor();
            int iconTintAlpha = iconBlurConfig.iconTintAlpha;
            // mainTint keeps the plain tint unless the tint is non-transparent and its alpha
            // exceeds 60. For 0xFF5078A0 with alpha 80, red 80 becomes 32 and green 120 becomes
            // 48, and blue and the ratio go to WidgetUtils.scaledArgb.
            int mainTint = tintRgb;
            // Darken the main icon (RGB scaled by 0.4) when the tint alpha is above 60
            if (tintRgb != Color.TRANSPARENT && iconTintAlpha > 60) {
                float r = 0.4f;
                int a = Color.alpha(tintRgb);
                int cr = Math.round(Color.red(tintRgb) * r);
                int cg = Math.round(Color.green(tintRgb) * r);
                mainTint = WidgetUtils.scaledArgb(Color.blue(tintRgb), r, a, cr, cg);
            }
            // Only the chatgpt icon takes the darkened tint; the text and the backdrop keep the
            // plain tint.
            views.setInt(R.id.chatgpt, "setColorFilter", mainTint);
            views.setInt(R.id.chatgpt_text, "setColorFilter", tintRgb);
            views.setInt(R.id.icon_bg, "setColorFilter", tintRgb);

        }

        // Scale icon inside pill based on widget height
        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            // This block runs only when the options carry a maximum height; otherwise the layout's
            // own sizes stand, and so does its backdrop drawable.
            int minWidth = WidgetHelper.readOptionsSize(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeight));
            // The helper's size is capped by pref_oval_max_height, which defaults to 72. A result
            // of 110 becomes 72, while 50 stays 50, and this one value drives every size below.
            int scaledWidth = minWidth > maxHeight ? maxHeight : minWidth;
            views.setViewLayoutHeight(R.id.search_main_sq_view,
                scaledWidth,   TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.chatgpt,
                scaledWidth,   TypedValue.COMPLEX_UNIT_DIP);
            // The icon and the text share one box: height scaledWidth and width 2.2 times it, so
            // 72 dp gives 158.4 dp wide.
            views.setViewLayoutWidth(R.id.chatgpt,
                (scaledWidth * 2.2f),                 TypedValue.COMPLEX_UNIT_DIP);
            // ChatGPT text uses the same size as the icon
            views.setViewLayoutHeight(R.id.chatgpt_text,
                scaledWidth,  TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.chatgpt_text,
                (scaledWidth * 2.2f),                 TypedValue.COMPLEX_UNIT_DIP);
            float scaleFactor = 0.6f;
            float density = context.getResources().getDisplayMetrics().density;
            // The backdrop's side in pixels comes from WidgetHelper.scaledPixelSize, given the dp
            // size, the 0.6 factor and the screen density.
            int size = WidgetHelper.scaledPixelSize(scaledWidth, scaleFactor, density);
            float sizeF = size;
            // A corner radius of half the side turns the rounded rect into a circle; for example,
            // a side of 130 gives a radius of 65.
            float rx = sizeF / 2f;
            Bitmap bg = null;
            // A side of zero or less draws nothing, and icon_bg keeps what the layout supplies.
            if (size > 0) {
                bg = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bg);

                RectF rect = new RectF(0, 0, sizeF, sizeF);

                                // The circle is white, so a color filter on icon_bg, as set in the
                                // licensed branch, recolors it fully to the tint.
                                canvas.drawRoundRect(rect, Math.max(rx, 0f), Math.max(rx, 0f), WidgetHelper.createPaint(Paint.ANTI_ALIAS_FLAG, Color.WHITE));
            }
                        if (bg != null) {
                views.setImageViewBitmap(R.id.icon_bg, bg);
            }
        }

        // The launch intent is looked up on every render, so installing the package switches the
        // tap from the store listing to the app on the next update.
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage("com.openai.chatgpt");
        if (appIntent == null) {
            appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        // The tap opens WidgetConfigureActivity, built by the helper around the target intent,
        // rather than the target itself. The target travels in the single_tap_action extra with
        // its action_label.
        Intent oneShotIntent = WidgetHelpers.createIntentWithFlags(appIntent,
            Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        oneShotIntent.putExtra("appWidgetId", appWidgetId);
        oneShotIntent.putExtra("reconfigure", true);
        oneShotIntent.putExtra("single_tap_action", appIntent);
        oneShotIntent.putExtra("action_label", "Open ChatGPT");
        // setFlags discards whatever flags the helper applied and leaves exactly NEW_TASK and
        // CLEAR_TOP.
        oneShotIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This single mutable PendingIntent is shared by the four views below, so a tap anywhere
        // on the oval behaves the same.
        android.app.PendingIntent widgetPI = WidgetTapIntents.getActivity(
            context, appWidgetId, oneShotIntent,
            android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.search_main_sq_view, widgetPI);
        views.setOnClickPendingIntent(R.id.chatgpt, widgetPI);
        views.setOnClickPendingIntent(R.id.chatgpt_text, widgetPI);
        views.setOnClickPendingIntent(R.id.icon_bg, widgetPI);
        // Update the widget
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Nothing is set up when the first instance is added.
     */
    @Override
    public final void onEnabled(Context context) {}

    /**
     * Nothing is torn down when the last instance is removed.
     */
    @Override
    public final void onDisabled(Context context) {}

        @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Base handling runs first, then the removed ids go to WidgetCleanup.
        super.onDeleted(context, appWidgetIds);
            WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Hint Updater
    // ═══════════════════════════════════════════════════════════════════════

        public static void updateHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(
            mgr, context, AiChatOval.class);
        // A null id array ends the pass, while an empty one just skips the loop.
        if (ids == null) return;
        for (int id : ids) {
            // The manager is fetched again for each id and used only for the hint-state publish.
            AppWidgetManager m   = AppWidgetManager.getInstance(context);
            // As in the search widget, a negative x or y or a non-positive width or height means
            // there is no usable saved region.
            int x     = WidgetConfigureActivity.getSavedX(id, context);
            int y     = WidgetConfigureActivity.getSavedY(id, context);
            float w   = WidgetConfigureActivity.getSavedWidth(id, context);
            float ht  = WidgetConfigureActivity.getSavedHeight(id, context);
            Context ctx = context.getApplicationContext();

            // Invalid saved region -> restore hint state
            if (x < 0 || y < 0 || w <= 0 || ht <= 0) {
                // The hint state starts from a fresh layout that hides the three oval views and
                // shows chat_hint_text, the reverse of a normal render.
                RemoteViews views = new RemoteViews(ctx.getPackageName(),
                    R.layout.ai_chat_oval);
                views.setViewVisibility(R.id.chatgpt, View.GONE);
                views.setViewVisibility(R.id.chatgpt_text, View.GONE);
                views.setViewVisibility(R.id.icon_bg, View.GONE);
                views.setViewVisibility(R.id.chat_hint_text, View.VISIBLE);
                // The hint tap uses chatGptLaunchIntent, so it leads into the same configure flow
                // as the normal tap.
                views.setOnClickPendingIntent(R.id.chat_hint_text, chatGptLaunchIntent(id, ctx));
                WidgetCaptureUpdates.update(m, id, views);
            } else {
                // Each widget with a usable region gets its own started thread named with its id.
                // The task receives the thread, the id, the constant 4, and the region, with sizes
                // truncated by the int casts.
                HandlerThread t = new HandlerThread(StringFormatter.concat("AiChatOvalHintBlur-", id));
                t.start();
                new Handler(t.getLooper())
                    .post(new WidgetHintUpdater2(ctx, x, y,
                        (int) w, (int) ht, id, t, 4));
            }
        }
    }

                    /**
                     * Rebuilds the same configure-activity PendingIntent that updateWidget
                     * attaches to the oval, for callers that have only an id and a context. The
                     * store-listing fallback applies when the package has no launch intent.
                     */
                    public static android.app.PendingIntent chatGptLaunchIntent(int appWidgetId, Context ctx) {
        Intent app = ctx.getPackageManager()
            .getLaunchIntentForPackage("com.openai.chatgpt");
        if (app == null) {
            app = new Intent(Intent.ACTION_VIEW);
            app.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        Intent intent = WidgetHelpers.createIntentWithFlags(app,
            Intent.FLAG_ACTIVITY_NEW_TASK, ctx, WidgetConfigureActivity.class);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", app);
        intent.putExtra("action_label", "Open ChatGPT");
        // As in updateWidget, setFlags replaces the helper's flags with exactly NEW_TASK and
        // CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes each call refresh the extras of a matching existing
        // PendingIntent instead of keeping the earlier ones.
        return WidgetTapIntents.getActivity(ctx, appWidgetId, intent,
            android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
    }
}
