/*
 * Drives a second search-bar widget along the same path as SearchBar4R. onUpdate and
 * onAppWidgetOptionsChanged call updateWidget, which chooses the licensed or unlicensed layout
 * from the "SearchBar5R" preference, paints the stored blur and icon tints, sizes a few children
 * from the reported height, binds the taps and pushes one RemoteViews through
 * WidgetCaptureUpdates. refreshAll redraws the blur for every instance. Those with a saved capture
 * region get a HandlerThread with WidgetUpdateTask8, and the rest get a hint that opens
 * configuration.
 */
package com.renroza.liquidglass.widgets.componants.search_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateTask8;

public class SearchBar5R extends AppWidgetProvider {
    public static final int initialValue = Color.TRANSPARENT;

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The framework's handling runs first, then WidgetCleanup receives the same removed ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    // إعادة تحميل الخلفية لكل ويدجت
    public static void refreshAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = unnamed.WidgetUtils.getWidgetIds(manager, context, SearchBar5R.class);
        // A null id array from WidgetUtils ends the refresh without touching any widget.
        if (ids == null) return;
        for (int widgetId : ids) {
            int left   = WidgetConfigureActivity.getSavedX(widgetId, context);
            int top    = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w    = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h    = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            
            // An instance with no usable saved region has its container and pill background hidden
            // and the hint shown, with a tap that opens the configure screen. updateWidget's
            // licensed branch restores these same three visibilities.
            if (left < 0 || top < 0 || w <= 0 || h <= 0) {
                RemoteViews v = new RemoteViews(appCtx.getPackageName(), R.layout.search_bar5_r);
                v.setViewVisibility(R.id.widget_container, View.GONE);
                v.setViewVisibility(R.id.googlr_mix_bg, View.GONE);
                v.setViewVisibility(R.id.search5_hint_text, View.VISIBLE);
                v.setOnClickPendingIntent(R.id.search5_hint_text, createConfigureIntent(widgetId, appCtx));
                WidgetCaptureUpdates.update(wm, widgetId, v);
                continue;
            }
            
            // ✅ ابدأ Thread فوري بدون عرض أي شيء أولاً
            HandlerThread thread = new HandlerThread("SearchBar5RHintBlur-" + widgetId);
            // The thread is started before getLooper is read, because an unstarted HandlerThread
            // returns null there. The task receives the region truncated to int and a trailing 7,
            // where the sibling provider passes 6.
            thread.start();
            new Handler(thread.getLooper()).post(new WidgetUpdateTask8(appCtx, left, top, (int) w, (int) h, widgetId, thread,7));
        }
    }

    /**
     * Its request code, id*10+9, matches the search_match configure tap set in updateWidget, so
     * both targets share that one per-widget slot.
     */
    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        android.content.Intent intent = unnamed.WidgetUtils.newWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId * 10 + 9, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // running check theme Service
        ServiceHelper.startServiceIfNotStarted(context, SearchBar5R.class, ThemeCheckerService.class);
        //updating widget
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);

        }
    }
    @Override
    public final void onEnabled(Context context) {
        // this run when the first widget added
    }
    @Override
    public final void onDisabled(Context context) {
        // this run when the last widget removed
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The views are rebuilt at once for the new size, then scheduleResize follows up for this
        // id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int selectedColor = prefs.getInt("black_white_mode_color", Color.BLACK);

        // The license flag is keyed by the class name and defaults to false. Without it the
        // unlicensed layout is shown, with its tap going to LicenseGate's recovery intent.
        boolean isLicensed = prefs.getBoolean("SearchBar5R", false);
        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_bar5_r);

            // الخلفية
            {
                Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (bitmap != null) {
                    BlurConfig config2 = BlurConfig.load(context);
                    int darkLightColor = config2.getDarkLightColor();
                    // The dark/light overlay works as in SearchBar4R: a mutable copy is made
                    // because Canvas needs one, and SRC_ATOP paints only over existing pixels. A
                    // zero color skips it, and a null bitmap leaves the layout's background as it
                    // is.
                    if (darkLightColor != 0) {
                        bitmap = bitmap.copy(bitmap.getConfig(), true);
                        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
                        android.graphics.Paint overlayPaint = WidgetHelpers.newColorPaint(darkLightColor);
                        overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(overlayPaint);
                    }
                    views.setImageViewBitmap(R.id.background_image, bitmap);
                    int tintColor = config2.getTintColor();
                    if (tintColor != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }
            }

            views.setViewVisibility(R.id.search5_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);
            views.setViewVisibility(R.id.googlr_mix_bg, View.VISIBLE);

            BlurConfig config3 = BlurConfig.load(context);
            int iconColor3 = config3.getIconTintColor();
            int alpha2 = config3.iconTintAlpha;
            int shadeColor3 = iconColor3;
            // A non-zero tint with iconTintAlpha above 60 darkens search_text by scaling RGB by
            // 0.4 and keeping alpha, so 0x80C8C8C8 becomes 0x80505050. The pill background, Google
            // icon and Gemini icon always take the plain tint.
            if (iconColor3 != 0 && alpha2 > 60) {
                int aa2 = Color.alpha(iconColor3);
                int rr2 = Math.round(Color.red(iconColor3) * 0.4f);
                int gg2 = Math.round(Color.green(iconColor3) * 0.4f);
                int bb2 = Math.round(Color.blue(iconColor3) * 0.4f);
                shadeColor3 = Color.argb(aa2, rr2, gg2, bb2);
            }
            views.setInt(R.id.search_text, "setColorFilter", shadeColor3);
            views.setInt(R.id.googlr_searchbg, "setColorFilter", iconColor3);
            views.setInt(R.id.google_icon, "setColorFilter", iconColor3);
            views.setInt(R.id.gemini_icon, "setColorFilter", iconColor3);
        }
        Color.argb(255, Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor));

        // قياسات ديناميكية حسب حجم الويدجت
        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            // Sizing runs only when a max height is reported, and is capped at
            // pref_oval_max_height (72 when unset). At 72 dp, googlr_mix_bg is 45.36 dp tall with
            // margins of 126.72 dp at the start and 15.12 dp at the end, and incagnito is 43.2 by
            // 131.04 dp.
            int minWidthDp = WidgetHelper.getSizeOption(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int sizeDp = minWidthDp;


            int maxAllowedDp = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxAllowedDp));
            if (sizeDp > maxAllowedDp) {
                sizeDp = maxAllowedDp;
            }

            views.setViewLayoutHeight(R.id.googlr_mix_bg, 0.63f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.googlr_mix_bg, RemoteViews.MARGIN_START, 1.76f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.googlr_mix_bg, RemoteViews.MARGIN_END, 0.21f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.search_match, sizeDp, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.incagnito, 0.6f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.incagnito, 1.82f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);

        }

        // الأحداث/الروابط
        Intent defaultIntent = StringFormatter.newIntent(Intent.FLAG_ACTIVITY_NEW_TASK, "android.intent.action.WEB_SEARCH");
        // The per-instance codes are id*10 plus an offset. The web-search PendingIntent is built
        // once and bound to both search_text and google_icon, so both open the same search.
        final int requestCode = (appWidgetId * 10);
        PendingIntent openGooglePending = PendingIntent.getActivity(context, requestCode + 1, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.search_text, openGooglePending);
        views.setOnClickPendingIntent(R.id.google_icon, openGooglePending);


        Intent voiceSearch = StringFormatter.newIntent(Intent.FLAG_ACTIVITY_NEW_TASK, "android.intent.action.VOICE_COMMAND");
        Intent handsFreeSearch = WidgetHelper.newPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");
        // The hands-free intent is chosen when the package manager resolves a handler for it, and
        // the generic voice-command intent otherwise.
        PendingIntent aiPendingIntent = PendingIntent.getActivity(context, 1, context.getPackageManager().resolveActivity(handsFreeSearch, 0) != null ? handsFreeSearch : voiceSearch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // gemini_icon and that PendingIntent go into setClickAndNewIntent, which returns the
        // WidgetConfigureActivity intent then tagged with the id and the reconfigure flag.
        Intent configIntent = WidgetHelper.setClickAndNewIntent(views, R.id.gemini_icon, aiPendingIntent, context, WidgetConfigureActivity.class);

        configIntent.putExtra("appWidgetId", appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int requestCode2 = appWidgetId * 10 + 9;
        // The whole search_match area opens configuration under request code id*10+9, the same
        // code createConfigureIntent uses.
        views.setOnClickPendingIntent(R.id.search_match, WidgetTapIntents.getActivity(context, requestCode2, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
