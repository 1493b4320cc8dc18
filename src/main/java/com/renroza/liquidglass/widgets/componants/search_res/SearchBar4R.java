/*
 * Drives a home-screen search-bar widget. onUpdate and onAppWidgetOptionsChanged both call
 * updateWidget, which builds one RemoteViews from preferences and BlurConfig, sizes the child
 * views from the reported height, binds the tap actions and pushes the result through
 * WidgetCaptureUpdates. refreshAll is a separate path that redraws the blurred background of every
 * placed instance. Instances with a saved capture region get their own HandlerThread running
 * WidgetUpdateTask8, and the rest show a hint that opens the configure screen. Request codes are
 * derived from the widget id, so each instance keeps its own set of PendingIntents.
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
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateTask8;

public class SearchBar4R extends AppWidgetProvider {

    /**
     * These are the fallback values for the widget_icon_color and widget_bg_color preferences read
     * at the top of updateWidget.
     */
    public static final int defaultIconColor = Color.parseColor("#000000");
    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    @Override
    public final void onEnabled(Context context) {
        // هذه الخاصية تُستدعى عند إضافة أول ويدجت
    }

    @Override
    public final void onDisabled(Context context) {
        // عند حذف آخر Widget منك
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The framework's own handling runs first, then the same removed ids are passed to
        // WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    // إعادة تحميل الخلفية لكل ويدجت
    public static void refreshAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The ids come from WidgetUtils for this provider class; a null array ends the refresh
        // without drawing anything.
        int[] ids = unnamed.WidgetUtils.getWidgetIds(manager, context, SearchBar4R.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            int left   = WidgetConfigureActivity.getSavedX(widgetId, context);
            int top    = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w    = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h    = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            
            // A negative saved x or y, or a zero or negative saved width or height, means this
            // instance has no usable capture region. It then skips the blur and shows only the
            // hint text, whose tap opens the configure screen, then moves on to the next id.
            if (left < 0 || top < 0 || w <= 0 || h <= 0) {
                RemoteViews v = new RemoteViews(appCtx.getPackageName(), R.layout.search_bar4_r);
                showHintOnly(v);
                v.setOnClickPendingIntent(R.id.search4_hint_text, createConfigureIntent(widgetId, appCtx));
                WidgetCaptureUpdates.update(wm, widgetId, v);
                continue;
            }
            
            // ✅ ابدأ Thread فوري بدون عرض أي شيء أولاً
            HandlerThread thread = new HandlerThread("SearchBar4RHintBlur-" + widgetId);
            // Each instance with a usable region gets its own thread so the blur work leaves the
            // caller's thread. It must be started before getLooper is read, because an unstarted
            // HandlerThread returns null there.
            thread.start();
            // The saved float width and height are truncated to int (312.8 becomes 312), and the
            // thread itself is handed to the task along with the region and the id.
            new Handler(thread.getLooper()).post(new WidgetUpdateTask8(appCtx, left, top, (int) w, (int) h, widgetId, thread,6));
        }
    }

    /**
     * Hides every search-bar element and shows only the hint. updateWidget's licensed branch
     * reverses exactly these nine visibility settings.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.google_icon, View.GONE);
        views.setViewVisibility(R.id.voice, View.GONE);
        views.setViewVisibility(R.id.lense2, View.GONE);
        views.setViewVisibility(R.id.incagnito, View.GONE);
        views.setViewVisibility(R.id.dino, View.GONE);
        views.setViewVisibility(R.id.googlr_mix_bg, View.GONE);
        views.setViewVisibility(R.id.googlr_mix_bg2, View.GONE);
        views.setViewVisibility(R.id.icon_bg, View.GONE);
        views.setViewVisibility(R.id.search4_hint_text, View.VISIBLE);
    }

    /**
     * This tap target reopens configuration for the hint. The intent carries the widget id and the
     * reconfigure flag. Its request code, id*10+9 (79 for widget 7), is the same one updateWidget
     * uses for its search_match configure tap, and it stays clear of the +1 to +5 action codes.
     */
    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        android.content.Intent intent = unnamed.WidgetUtils.newWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId * 10 + 9, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // تشغيل خدمة التحقق من الثيم
        ServiceHelper.startServiceIfNotStarted(context, SearchBar4R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Each id is rebuilt with its current options bundle, so the size-dependent layout is
            // applied from the first update.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            // تحديث الواجهة
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The views are rebuilt at once with the new size, and then scheduleResize is asked to
        // follow up for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the whole widget for one instance on a single RemoteViews: layout choice, background,
     * tints, sizing and click targets. It pushes the result once, at the end, so every earlier
     * step only edits the local views.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int iconColor = prefs.getInt("widget_icon_color", defaultIconColor);
        int bgColor = prefs.getInt("widget_bg_color", defaultBgColor);
        boolean bw_mode = prefs.getBoolean("black_white_mode", false);
        int selectedColor = prefs.getInt("black_white_mode_color", Color.BLACK);

        // The license flag is keyed by this provider's class name and defaults to false. An
        // instance with no stored flag therefore gets the unlicensed layout, whose tap opens
        // LicenseGate's recovery intent.
        boolean isLicensed = prefs.getBoolean("SearchBar4R", false);
        RemoteViews views;

        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        }
        else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_bar4_r);
            // A null result means no stored blur, and background_image keeps whatever the layout
            // defines.
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A zero dark/light color means no overlay. Otherwise the bitmap is first copied
                // as mutable, because a Canvas can only draw into a mutable bitmap. The color is
                // then painted with SRC_ATOP, so it lands only where the bitmap already has pixels
                // and transparent areas stay transparent.
                if (darkLightColor != 0) {
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
                    android.graphics.Paint overlayPaint = WidgetHelpers.newColorPaint(darkLightColor);
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, bitmap);
                int tintColor = config.getTintColor();
                // A non-zero tint is applied as a color filter on the ImageView rather than drawn
                // into the bitmap.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }

            }

            views.setViewVisibility(R.id.search4_hint_text, View.GONE);
            views.setViewVisibility(R.id.google_icon, View.VISIBLE);
            views.setViewVisibility(R.id.voice, View.VISIBLE);
            views.setViewVisibility(R.id.lense2, View.VISIBLE);
            views.setViewVisibility(R.id.incagnito, View.VISIBLE);
            views.setViewVisibility(R.id.dino, View.VISIBLE);
            views.setViewVisibility(R.id.googlr_mix_bg, View.VISIBLE);
            views.setViewVisibility(R.id.googlr_mix_bg2, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);

            // The icon tint is applied to google_icon and the other controls unconditionally, even
            // when it is zero.
            BlurConfig config2 = BlurConfig.load(context);
            int iconColor2 = config2.getIconTintColor();
            views.setInt(R.id.google_icon, "setColorFilter", iconColor2);

            // ✅ استخدام iconTintAlpha مباشرة لتحديد shade
            int alpha = config2.iconTintAlpha;
            int shadeColor = iconColor2;
            // When the tint is non-zero and iconTintAlpha is above 60, the voice control gets a
            // darker shade. Each RGB channel is scaled by 0.4 and rounded while alpha is kept, so
            // 0xFFFF8000 (255,128,0) becomes (102,51,0), which is 0xFF663300. In every other case
            // voice uses the plain tint.
            if (iconColor2 != 0 && alpha > 60) {
                int aa = Color.alpha(iconColor2);
                int rr = Math.round(Color.red(iconColor2) * 0.4f);
                int gg = Math.round(Color.green(iconColor2) * 0.4f);
                int bb = Math.round(Color.blue(iconColor2) * 0.4f);
                shadeColor = Color.argb(aa, rr, gg, bb);
            }
            views.setInt(R.id.voice, "setColorFilter", shadeColor);
            views.setInt(R.id.lense, "setColorFilter", iconColor2);
            views.setInt(R.id.googlr_searchbg, "setColorFilter", iconColor2);
            views.setInt(R.id.icon_bg, "setColorFilter", iconColor2);
        }

        // Sizing runs only when the bundle reports a max height; otherwise the layout's own
        // dimensions are left in place.
        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            // احصل على الحجم من خيارات الويدجت
            int minWidthDp = WidgetHelper.getSizeOption(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int sizeDp = minWidthDp;

            // The size is capped by the pref_oval_max_height preference, or 72 dp when it is
            // unset. With sizeDp at 72, search_match is 72 dp tall, voice is 72x72 dp, and voice's
            // end margin is -2.52 dp.
            int maxAllowedDp = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxAllowedDp));
            if (sizeDp > maxAllowedDp) {
                sizeDp = maxAllowedDp;
            }
            views.setViewLayoutHeight(R.id.search_match, sizeDp,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.voice, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.voice, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.voice,RemoteViews.MARGIN_END,-0.035f * sizeDp,TypedValue.COMPLEX_UNIT_DIP);


            // Every dimension here is a fixed multiple of sizeDp, so the bar scales as one unit.
            // At 72 dp, googlr_mix_bg is 52.2 by 253.44 dp with a 13.32 dp start margin, and
            // googlr_mix_bg2 is 72 by 253.44 dp.
            views.setViewLayoutHeight(R.id.googlr_mix_bg,0.725f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.googlr_mix_bg, 3.52f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.googlr_mix_bg,RemoteViews.MARGIN_START,0.185f * sizeDp,TypedValue.COMPLEX_UNIT_DIP);


            views.setViewLayoutHeight(R.id.googlr_mix_bg2,sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.googlr_mix_bg2, 3.52f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.googlr_mix_bg2,RemoteViews.MARGIN_START,0.185f * sizeDp,TypedValue.COMPLEX_UNIT_DIP);


            views.setViewLayoutHeight(R.id.lense,sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            // The value returned by setWidthAndScale, given sizeDp, 1.20, the views, lense and
            // -0.13, becomes lense's end margin.
            views.setViewLayoutMargin(R.id.lense,RemoteViews.MARGIN_END,WidgetHelper.setWidthAndScale(sizeDp, 1.20f, views, R.id.lense, TypedValue.COMPLEX_UNIT_DIP, sizeDp, -0.13f),TypedValue.COMPLEX_UNIT_DIP);
            

            views.setViewLayoutHeight(R.id.google_icon,sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.google_icon, sizeDp, TypedValue.COMPLEX_UNIT_DIP);


            // At 72 dp, lense2 and incagnito are 36 dp squares with end margins of 46.8 and 9.36
            // dp. google_icon is shifted 14.4 dp before its start edge, and icon_bg is 51.12 dp
            // square.
            views.setViewLayoutHeight(R.id.lense2,0.5f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.lense2, 0.5f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.lense2,RemoteViews.MARGIN_END,0.65f * sizeDp,TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.incagnito,0.5f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.incagnito, 0.5f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.incagnito,RemoteViews.MARGIN_END,0.13f * sizeDp,TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.google_icon,RemoteViews.MARGIN_START,-0.2f * sizeDp,TypedValue.COMPLEX_UNIT_DIP);


            views.setViewLayoutHeight(R.id.icon_bg,0.71f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, 0.71f * sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_bg,RemoteViews.MARGIN_END,0.185f * sizeDp,TypedValue.COMPLEX_UNIT_DIP);

            // حجم الدائرة بالبكسل
            int bgDpRaw = WidgetHelper.toScaledPixels(sizeDp, 0.60f, context.getResources().getDisplayMetrics().density);
            float bgRadius = bgDpRaw / 2f;
            Bitmap circleBitmap = null;

            // A zero or negative size skips drawing, because Bitmap.createBitmap rejects
            // non-positive dimensions. icon_bg then keeps its layout image.
            if (bgDpRaw > 0) {
                // إنشاء bitmap دائري
                circleBitmap = Bitmap.createBitmap(bgDpRaw, bgDpRaw, Bitmap.Config.ARGB_8888);
                android.graphics.Canvas canvas = new android.graphics.Canvas(circleBitmap);
                android.graphics.RectF rectF = new android.graphics.RectF(0, 0, bgDpRaw, bgDpRaw);

                float radius = Math.min(bgRadius, bgRadius);
                if (radius < 0.0f) radius = 0;
                android.graphics.Paint circlePaint = WidgetHelper.newPaint(1, 0xFFFFFFFF);
                // A rounded rectangle whose corner radius is half its side is a full circle. It is
                // filled opaque white, and the color filter already set on icon_bg tints it.
                canvas.drawRoundRect(rectF, radius, radius, circlePaint);
            }

            // الآن قم بوضع circleBitmap داخل icon_bg
            if (circleBitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, circleBitmap);
            }


        }
        // Actions
        Intent defaultIntent = StringFormatter.newIntent(Intent.FLAG_ACTIVITY_NEW_TASK, "android.intent.action.WEB_SEARCH");
        // Each instance owns request codes id*10+1 to id*10+9. Widget 12, for example, uses 121 to
        // 125 here and 129 for configure, so the same action on two widgets never shares one
        // PendingIntent under FLAG_UPDATE_CURRENT.
        final int requestCode = (appWidgetId * 10);
        views.setOnClickPendingIntent(R.id.google_icon, PendingIntent.getActivity(context, requestCode + 1, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        views.setOnClickPendingIntent(R.id.incagnito, PendingIntent.getActivity(context, requestCode + 2, new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent voiceSearch = new Intent(Intent.ACTION_VOICE_COMMAND);
        voiceSearch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The voice tap gets the hands-free search intent for that package when resolveActivity
        // finds a handler, and the generic voice-command intent otherwise. That PendingIntent is
        // passed, together with views and the voice id, into the call that returns the intent for
        // lense2.
        Intent handsFreeSearch = WidgetHelper.newPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");
        // فتح Lens إن كان مثبتاً، وإلا صفحته في المتجر
        Intent lense = StringFormatter.setClickAndGetLaunchIntent(views, R.id.voice, PendingIntent.getActivity(context, requestCode + 3, context.getPackageManager().resolveActivity(handsFreeSearch, 0) != null ? handsFreeSearch : voiceSearch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, "com.google.ar.lens");
        // A null result falls back to the app-store details page for the lens package.
        if (lense == null) {
            lense = new Intent(Intent.ACTION_VIEW);
            lense.setData(Uri.parse("market://details?id=com.google.ar.lens"));
        }
        views.setOnClickPendingIntent(R.id.lense2, PendingIntent.getActivity(context, requestCode + 4, lense, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // رابط داينو عند الضغط على dino
        Intent dinoLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chrome-dino-game.github.io/"));
        PendingIntent dinoPendingIntent = PendingIntent.getActivity(context, requestCode + 5, dinoLink, PendingIntent.FLAG_IMMUTABLE);
        // setClickAndNewIntent receives the dino PendingIntent and returns a
        // WidgetConfigureActivity intent. That intent gets the id, the reconfigure flag and task
        // flags, and is bound to the whole search_match area with the shared +9 request code.
        Intent configIntent = WidgetHelper.setClickAndNewIntent(views, R.id.dino, dinoPendingIntent, context, WidgetConfigureActivity.class);
        configIntent.putExtra("appWidgetId", appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int requestCode2 = appWidgetId * 10 + 9;
        views.setOnClickPendingIntent(R.id.search_match, WidgetTapIntents.getActivity(context, requestCode2, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
