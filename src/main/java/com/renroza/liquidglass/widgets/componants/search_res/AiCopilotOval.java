/*
 * Renders an oval home-screen widget and keeps it in step with the AppWidgetProvider callbacks.
 * onUpdate and onAppWidgetOptionsChanged both build it through updateWidget. That method picks a
 * layout from a preference flag, lays a saved blurred background with overlay and tint, colors the
 * icon, text and backing, sizes them from the widget options and draws a circular backing. The tap
 * goes through WidgetConfigureActivity. refreshWidgets separately walks every placed widget,
 * showing a hint state while no geometry is saved and otherwise passing the geometry to
 * WidgetHintUpdater2 on a dedicated background thread.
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

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class AiCopilotOval extends AppWidgetProvider {
    /**
     * Set in the static block, so it is read at run time rather than inlined as a constant into
     * other classes.
     */
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    /**
     * Builds one widget's complete RemoteViews and hands it to WidgetCaptureUpdates.update; sizing
     * is applied only when newOptions is non-null and carries the max-height key.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle newOptions) {
        // Construct the RemoteViews object
        RemoteViews remoteViews = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag stored under the class name, default false, selects the layout: when false the
        // widget shows material_you_for_2 and its unlicensedLayout tap fires
        // LicenseGate.recoveryIntent.
        boolean AiCopilotOval = preferences.getBoolean("AiCopilotOval", false);

        if (!AiCopilotOval) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.ai_copilot_oval);

            // Load the pre-captured background bitmap for this widget
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

            // Without a saved bitmap for this id, background_image keeps the layout's content and
            // neither overlay nor tint is set.
            if (blurredBitmap != null) {
                // Load blur_config for colors
                BlurConfig config = BlurConfig.load(context);

                // Apply dark/light theme color overlay
                int darkLightColor = config.getDarkLightColor();
                // A transparent color means no overlay. The bitmap is copied because Canvas needs
                // a mutable target; SRC_ATOP colors only pixels that are already there and
                // preserves their alpha.
                if (darkLightColor != Color.TRANSPARENT) {
                    // Create mutable copy of bitmap for color filter
                    Bitmap mutableBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurredBitmap = mutableBitmap;
                }

                remoteViews.setImageViewBitmap(R.id.background_image, blurredBitmap);

                // Apply user tint color from blur_config (using setColorFilter for color override)
                int tintColor = config.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    // The tint is applied as an ImageView color filter over the image, on top of
                    // the overlay drawn into its pixels.
                    remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.copilote_text, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            // Makes the icon, its text and the backing visible again after the hint state that
            // refreshWidgets may have set.
            remoteViews.setViewVisibility(R.id.copilote, View.VISIBLE);

            BlurConfig config = BlurConfig.load(context);
            int userColor = config.getIconTintColor();
            // Text and backing take userColor as it is; only the icon below may get the dimmed
            // color.
            remoteViews.setInt(R.id.copilote_text, "setColorFilter", userColor);
            remoteViews.setInt(R.id.icon_bg, "setColorFilter", userColor);

            int userAlpha = config.iconTintAlpha;
            int adjustedColor = userColor;
            // Dimming happens only for a non-zero color with iconTintAlpha above 60. For red 150
            // and green 33 the code computes round(60.0) = 60 and round(13.2) = 13, then
            // WidgetUtils.adjustTint combines them with the blue channel, the 0.4 factor and the
            // alpha.
            if (userColor != 0 && userAlpha > 60) {
                // Preserve alpha, dim RGB to 40%
                int alpha = Color.alpha(userColor);
                int r = Math.round(Color.red(userColor) * 0.4f);
                int g = Math.round(Color.green(userColor) * 0.4f);
                adjustedColor = WidgetUtils.adjustTint(Color.blue(userColor), 0.4f, alpha, r, g);
            }

            // Use adjusted color for icon
            remoteViews.setInt(R.id.copilote, "setColorFilter", adjustedColor);
        }

        String widgetOptionMinWidth = null;
        String widgetOptionMinHeight = null;
        String widgetOptionMaxHeight = null;

        // appWidgetMaxHeight matches AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT; a bundle
        // without it skips every size change below.
        if (newOptions != null && newOptions.containsKey("appWidgetMaxHeight")) {
            widgetOptionMinWidth = "appWidgetMinWidth";
            widgetOptionMinHeight = "appWidgetMinHeight";
            widgetOptionMaxHeight = "appWidgetMaxHeight";
            // ウィジェットのオプションから幅を取得
            int scaledWidth = WidgetHelper.getThirdInt(newOptions, widgetOptionMinWidth, widgetOptionMinHeight, widgetOptionMaxHeight);
            int defaultValue = 72;
            // The height from the bundle is clamped to pref_oval_max_height, 72 when unset: a 96
            // dp value drops to 72, smaller ones pass through unchanged.
            int userLimit = preferences.getInt("pref_oval_max_height", defaultValue);
            Log.d("Check value", String.valueOf(userLimit));

            if (scaledWidth > userLimit) {
                scaledWidth = userLimit;
            }

            remoteViews.setViewLayoutHeight(R.id.search_main_sq_view, scaledWidth, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.copilote, scaledWidth, TypedValue.COMPLEX_UNIT_DIP);
            // Widths are 2.2 times the height, e.g. 60 dp tall gives 132 dp wide for both icon and
            // text.
            float widthDp = scaledWidth * 2.2f;
            remoteViews.setViewLayoutWidth(R.id.copilote, widthDp, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutHeight(R.id.copilote_text, scaledWidth, TypedValue.COMPLEX_UNIT_DIP);
            float widthDpcb = scaledWidth * 2.2f;
            remoteViews.setViewLayoutWidth(R.id.copilote_text, widthDpcb, TypedValue.COMPLEX_UNIT_DIP);

            // 丸形の背景

            int baseSize = scaledWidth; // settings width dp
            // scaleAndRound takes the dp size, the 0.60 factor and this density; its result is the
            // bitmap side in pixels.
            float density = context.getResources().getDisplayMetrics().density;

            // Set icon size to 60% of containers
            int iconSize = WidgetHelper.scaleAndRound(baseSize, 0.60f, density);

            // Half the side as corner radius draws a full circle, e.g. a 108 px side gives radius
            // 54.
            float roundedCornerRadiusPx = iconSize / 2f;
            // ビットマップを作成して角丸矩形を描画
            Bitmap roundedBitmap = null;
            // Skipped for a non-positive size because Bitmap.createBitmap throws on zero or
            // negative dimensions; icon_bg then keeps the layout's image.
            if (iconSize > 0) {
                roundedBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(roundedBitmap);

                // 描画領域を定義 (0,0を起点とする)
                RectF rect = new RectF(0, 0, iconSize, iconSize);

                // 角丸矩形を描画
                float radius = Math.min(roundedCornerRadiusPx, iconSize / 2f);
                if (radius < 0) radius = 0; // 負にならないようにする

                Paint paint = WidgetHelper.createPaint(1, -1);

                canvas.drawRoundRect(rect, radius, radius, paint);
            }
            if (roundedBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.icon_bg, roundedBitmap);
            }
        }

        PackageManager packageManager = context.getPackageManager();
        // Launch intent of the package named here, or a VIEW intent on its market: store page when
        // it has none.
        Intent intent = packageManager.getLaunchIntentForPackage("com.microsoft.copilot");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.microsoft.copilot"));
        }

        // Tap opens WidgetConfigureActivity with the Copilot launch intent as its single tap action
        Intent onClickIntent = null;
        // The tap opens WidgetConfigureActivity, which receives the app intent as
        // single_tap_action plus the widget id, reconfigure flag and label.
        onClickIntent = WidgetHelpers.flagAndCreateIntent(
                intent, Intent.FLAG_ACTIVITY_NEW_TASK, context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class);
        onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        onClickIntent.putExtra("reconfigure", true);
        onClickIntent.putExtra("single_tap_action", intent);
        onClickIntent.putExtra("action_label", "Open Copilot");
        // setFlags overwrites whatever flags the helper set, leaving only NEW_TASK and CLEAR_TOP.
        onClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT lets each rebuild refresh the extras of a matching PendingIntent
        // already held by the system.
        remoteViews.setOnClickPendingIntent(R.id.search_main_sq_view, WidgetTapIntents.getActivity(context, appWidgetId, onClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start ThemeCheckerService if it isn't running yet
        ServiceHelper.startServiceIfNotStarted(
                context, AiCopilotOval.class, ThemeCheckerService.class);

        // 表示中ウィジェットすべてに対し、設定を適用
        for (int appWidgetId : appWidgetIds) {
            // Every id is rebuilt with the options stored for it, after the service has been
            // started if needed.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, android.os.Bundle newOptions) {
        // Rebuilt from the new options first, then scheduleResize is asked to act for this id.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // ウィジェットのサイズが変更されたときに widgeticon の大きさを調整
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
    @Override
    public final void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public final void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Every placed instance of this provider; when the helper returns null nothing is
        // refreshed.
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AiCopilotOval.class);

        if (ids != null) {
            for (int id : ids) {
                AppWidgetManager awm = AppWidgetManager.getInstance(context);

                // A negative saved position or non-positive saved size marks the geometry as not
                // yet captured.
                int capturedWidgetX = WidgetConfigureActivity.getSavedX(id, context);
                int capturedWidgetY = WidgetConfigureActivity.getSavedY(id, context);
                float capturedWidgetWidth = WidgetConfigureActivity.getSavedWidth(id, context);
                float capturedWidgetHeight = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appContext = context.getApplicationContext();

                // Check if widget coordinates are ready
                if (capturedWidgetX < 0 || capturedWidgetY < 0 || capturedWidgetWidth <= 0 || capturedWidgetHeight <= 0) {
                    // Hint-only view: the icon, its text and the backing are hidden, and continue
                    // skips the worker for this widget.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.ai_copilot_oval);
                    views.setViewVisibility(R.id.copilote, View.GONE);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.copilote_text, View.GONE);
                    views.setViewVisibility(R.id.grook_hint_text, View.VISIBLE);
                    // Clicking the hint text opens Grok
                    views.setOnClickPendingIntent(R.id.grook_hint_text, createOpenAppIntent(id, appContext));
                    WidgetCaptureUpdates.update(awm, id, views);
                    continue;
                }

                // Run in background thread to not block
                HandlerThread thread = new HandlerThread(
                        StringFormatter.concat("AiCopilotOvalHintBlur-", id));
                // The thread is started before getLooper() is called, so the Handler has a live
                // looper to post to.
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                // Width and height are truncated to int (99.9 becomes 99); the worker also gets
                // the id, its own thread and the fixed argument 6.
                handler.post(new WidgetHintUpdater2(
                        appContext, capturedWidgetX, capturedWidgetY,
                        (int) capturedWidgetWidth, (int) capturedWidgetHeight,
                        id, thread, 6));
            }
        }
    }

    /**
     * Creates a PendingIntent that opens Grok - used when coordinates aren't ready yet
     */
    public static PendingIntent createOpenAppIntent(int appWidgetId, Context context) {
        // Takes the launcher intent of the package named below, or a market: store page intent
        // when none exists.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("ai.x.grok");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=ai.x.grok"));
        }

        // Wrapped so the tap opens WidgetConfigureActivity carrying the app intent, widget id,
        // reconfigure flag and label.
        Intent onClickIntent = WidgetHelpers.flagAndCreateIntent(
                intent, Intent.FLAG_ACTIVITY_NEW_TASK, context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class);
        onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        onClickIntent.putExtra("reconfigure", true);
        onClickIntent.putExtra("single_tap_action", intent);
        onClickIntent.putExtra("action_label", "Open Grok");
        // setFlags replaces all earlier flags with exactly NEW_TASK and CLEAR_TOP.
        onClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, onClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup for the removed ids runs after the base class handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
