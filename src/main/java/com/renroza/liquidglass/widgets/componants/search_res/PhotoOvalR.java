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
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class PhotoOvalR extends AppWidgetProvider {
    public static final int NONE = 0;

    // Tapping opens the configure screen, which carries the Photos intent as its single-tap action.
    public static PendingIntent buildPhotosTapIntent(int widgetId, Context context) {
        Intent photosIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.photos");
        if (photosIntent == null) {
            photosIntent = new Intent(Intent.ACTION_VIEW);
            photosIntent.setData(Uri.parse("market://details?id=com.google.android.apps.photos"));
        }
        // WidgetConfigureActivity is what starts. The photos intent travels in single_tap_action
        // alongside the widget id, reconfigure=true and the label.
        Intent launchIntent = WidgetHelpers.createIntentWithFlags(photosIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        launchIntent.putExtra("reconfigure", true);
        launchIntent.putExtra("single_tap_action", photosIntent);
        launchIntent.putExtra("action_label", "Open Photos");
        // This setFlags call discards any flags set inside createIntentWithFlags and leaves
        // exactly NEW_TASK|CLEAR_TOP. NEW_TASK is needed to start an activity from a widget's
        // non-activity context.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE prevents the host from adding to the intent. FLAG_UPDATE_CURRENT
        // refreshes the extras of any matching PendingIntent already held.
        return WidgetTapIntents.getActivity(context, widgetId, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void refreshHintWidgets(Context context) {
        // No id array means no widgets to touch. Each returned PhotoOvalR id is refreshed
        // independently.
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, PhotoOvalR.class);
        if (ids == null) return;
        for (int id : ids) {
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            // Blur runs only for geometry with x ≥ 0, y ≥ 0 and positive width and height. Saved
            // values of 12, 500, 180.0 and 60.0 qualify, while a zero height, or an X of -1, sends
            // that widget to the hint branch.
            int wx = WidgetConfigureActivity.getSavedX(id, context);
            int wy = WidgetConfigureActivity.getSavedY(id, context);
            float ww = WidgetConfigureActivity.getSavedWidth(id, context);
            float wh = WidgetConfigureActivity.getSavedHeight(id, context);
            // The background job keeps this application context rather than the context the caller
            // passed in.
            final Context ctx = context.getApplicationContext();
            if (wx >= 0 && wy >= 0 && !(ww <= 0) && !(wh <= 0)) {
                // A dedicated thread is started per widget and passed into WidgetHintUpdater3
                // along with the id and the truncated integer width and height, keeping the blur
                // off the calling thread.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("PhotoOvalRHintBlur-", id));
                thread.start();
                final int fid = id;
                new Handler(thread.getLooper()).post(new WidgetHintUpdater3(
                        ctx, wx, wy, (int) ww, (int) wh, fid, thread, 2));
            } else {
                // Lacking geometry, the photo views are hidden and the hint label is shown. Its
                // tap goes through buildPhotosTapIntent to the configure screen.
                RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.photo_oval_r);
                views.setViewVisibility(R.id.g_photo, View.GONE);
                views.setViewVisibility(R.id.g_photo_text, View.GONE);
                views.setViewVisibility(R.id.icon_bg, View.GONE);
                views.setViewVisibility(R.id.photo_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.photo_hint_text,
                        buildPhotosTapIntent(id, ctx));
                WidgetCaptureUpdates.update(wm, id, views);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager wm, int id, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference key is the class's simple name. An absent key reads as false, meaning
        // locked.
        boolean unlocked = prefs.getBoolean("PhotoOvalR", false);
        RemoteViews views;
        if (!unlocked) {
            // A locked widget shows the shared unlicensed layout, and tapping its root fires
            // LicenseGate's recovery intent.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_oval_r);

            // ── Blur + tints via BlurConfig bean ─────────────────────────────
            Bitmap resultBitmap = WallpaperBlurHelper.loadBlurBitmap(context, id);
            // When no blur is stored for the id, background_image stays as the layout has it.
            if (resultBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int mix  = cfg.getDarkLightColor();
                // For a non-zero mix, a mutable copy of the blur is filled with that colour in
                // SRC_ATOP mode. Colour lands only on existing pixels, and the copy keeps each
                // pixel's alpha, so see-through parts of the blur stay see-through.
                if (mix != 0) {
                    Bitmap out = resultBitmap.copy(resultBitmap.getConfig(), true);
                    Canvas c = new Canvas(out);
                    Paint p = WidgetHelpers.createColorPaint(mix);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                    resultBitmap = out;
                }
                views.setImageViewBitmap(R.id.background_image, resultBitmap);
                // The tint is a colour filter on the view, not pixels in the bitmap. A tint of 0
                // sets no filter.
                int tint = cfg.getTintColor();
                if (tint != 0)
                    views.setInt(R.id.background_image, "setColorFilter", tint);
            }
            // Showing the photo views and hiding the hint reverses the hint state that
            // refreshHintWidgets may have left behind.
            views.setViewVisibility(R.id.photo_hint_text, View.GONE);
            views.setViewVisibility(R.id.g_photo, View.VISIBLE);
            views.setViewVisibility(R.id.g_photo_text, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            // A separate BlurConfig load is needed because cfg is only created inside the bitmap
            // branch.
            BlurConfig iconCfg = BlurConfig.load(context);
            int iconRaw = iconCfg.getIconTintColor();
            views.setInt(R.id.g_photo_text, "setColorFilter", iconRaw);
            int iconTintAlpha = iconCfg.iconTintAlpha;
            // Dim the icon colour when the icon tint alpha is above 60
            int iconColor = (iconRaw != 0 && iconTintAlpha > 60)
                    ? WidgetUtils.argbWithScaledBlue(Color.blue(iconRaw), 0.40f, Color.alpha(iconRaw),
                            Math.round(Color.red(iconRaw) * 0.40f), Math.round(Color.green(iconRaw) * 0.40f))
                    : iconRaw;
            // g_photo gets the dimmed colour and the other two views the raw one. For example,
            // 0xFF50A0F0 with iconTintAlpha 90 turns red 80 into 32 and green 160 into 64, and
            // blue goes to argbWithScaledBlue with factor 0.40. iconRaw 0 or an alpha of at most
            // 60 skips dimming.
            views.setInt(R.id.g_photo, "setColorFilter", iconColor);
            views.setInt(R.id.icon_bg, "setColorFilter", iconRaw);
        }
        // Without a max-height entry, including a null bundle, the layout's default sizes are
        // kept.
        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            // The size obtained from the three option keys is limited by pref_oval_max_height,
            // whose default is 72. So 96 is cut to 72 and 48 is kept.
            int minWidth  = WidgetHelper.getThirdInt(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxHeight = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeight));
            if (minWidth > maxHeight) minWidth = maxHeight;
            // Every sized view is as tall in dp as the limited value, and the two images are 2.2
            // times as wide; 48 dp gives 105.6 dp.
            views.setViewLayoutHeight(R.id.search_main_sq_view, minWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.g_photo, minWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.g_photo, minWidth * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.g_photo_text, minWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.g_photo_text, minWidth * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            // The backdrop's pixel side is computed from the limited value, the factor 0.6 and the
            // display density.
            int base   = WidgetHelper.scaleAndRound(minWidth, .6f, context.getResources().getDisplayMetrics().density);
            float size = base;
            float rad  = size / 2;
            // Bitmap.createBitmap rejects a side of 0 or less, so that case skips drawing and
            // leaves icon_bg's current image.
            Bitmap overlayBmp = base <= 0 ? null : Bitmap.createBitmap(base, base, Bitmap.Config.ARGB_8888);
            if (overlayBmp != null) {
                Canvas c = new Canvas(overlayBmp);
                // With the radius at half the side the shape is a circle; a 64 px bitmap gets
                // radius 32.
                c.drawRoundRect(new RectF(0, 0, size, size), Math.max(rad, rad), Math.max(rad, rad), WidgetHelper.createColorPaint(1, -1));
            }
            if (overlayBmp != null) views.setImageViewBitmap(R.id.icon_bg, overlayBmp);
        }
        PendingIntent openAppPendingIntent;
        // This repeats buildPhotosTapIntent's logic inline to produce the widget's own tap target.
        Intent photosIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.photos");
        if (photosIntent == null) {
            photosIntent = new Intent(Intent.ACTION_VIEW);
            photosIntent.setData(Uri.parse("market://details?id=com.google.android.apps.photos"));
        }
        {
            Intent ci = WidgetHelpers.createIntentWithFlags(photosIntent, Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
            ci.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            ci.putExtra("reconfigure", true);
            ci.putExtra("single_tap_action", photosIntent);
            ci.putExtra("action_label", "Open Photos");
            ci.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openAppPendingIntent = WidgetTapIntents.getActivity(context, id, ci, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // One shared PendingIntent covers all four views, so any of them opens the same configure
        // screen.
        views.setOnClickPendingIntent(R.id.g_photo, openAppPendingIntent);
        views.setOnClickPendingIntent(R.id.g_photo_text, openAppPendingIntent);
        views.setOnClickPendingIntent(R.id.icon_bg, openAppPendingIntent);
        views.setOnClickPendingIntent(R.id.search_main_sq_view, openAppPendingIntent);
        // As with the hint path, the update is sent through WidgetCaptureUpdates rather than
        // directly to wm.
        WidgetCaptureUpdates.update(wm, id, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager wm, int[] appIds) {
        // ThemeCheckerService is started before any drawing. Each id is then rendered using the
        // options the host currently holds for it.
        ServiceHelper.startServiceIfNotStarted(context, PhotoOvalR.class, ThemeCheckerService.class);
        for (int id : appIds) updateWidget(context, wm, id, wm.getAppWidgetOptions(id));
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager wm, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, wm, appWidgetId, newOptions);
        // The redraw uses the incoming bundle first; scheduleResize for that id follows it.
        updateWidget(context, wm, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Adding the first instance or removing the last needs no extra work here.
     */
    @Override public final void onEnabled(Context context) {}
    @Override public final void onDisabled(Context context) {}

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup runs after the base class has handled the deletion.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
