/*
 * Renders a home-screen widget that counts today's glasses of water against a daily target, with
 * plus and minus buttons, a tap area that opens target setup, and a progress bar drawn into a
 * bitmap over an optional blurred, tinted wallpaper background. Count, target and the date of the
 * count live in the private preferences file "WaterIntakePrefsNonR" with no widget id in the keys,
 * so every instance shows and changes one shared counter. The default preferences hold the enable
 * flag and the sizing thresholds. Button taps come back through onReceive, which resets the count
 * on a new day, saves the clamped value and then re-renders every instance through
 * refreshAllWidgets and updateWidget. A static time receiver is registered in onEnabled or
 * onUpdate and released in onDisabled, and time broadcasts reaching onReceive trigger a full
 * refresh so the daily reset shows up.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WaterTargetActivityNonR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.TimeTickReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask;
import unnamed.WidgetUtils;

/**
 * Widget for tracking daily water intake with plus/minus controls.
 */
public class WaterIntakeWidget extends AppWidgetProvider {
    /**
     * Shared by every instance of the provider. Null means no receiver is registered;
     * registerTimeReceiver sets it once and onDisabled clears it after unregistering. A fresh
     * process starts with it null again.
     */
    public static TimeTickReceiver timeReceiver;

    /**
     * Custom broadcast actions that the plus and minus PendingIntents send back to this provider;
     * onReceive matches them by exact string, so both sides must change together.
     */
    private static final String ACTION_PLUS  = "com.renroza.glass.widgets.action.WATER_NR_PLUS";
    private static final String ACTION_MINUS = "com.renroza.glass.widgets.action.WATER_NR_MINUS";

    /**
     * Hides every counter, progress and button view and shows only the hint text. refreshHintBlur
     * uses it when a widget has no saved position or size; updateWidget later makes the full set
     * visible again.
     */
    public static void showHintOnly(android.widget.RemoteViews views) {
        views.setViewVisibility(R.id.progressBar,       android.view.View.GONE);
        views.setViewVisibility(R.id.water_text,        android.view.View.GONE);
        views.setViewVisibility(R.id.glasses_text,      android.view.View.GONE);
        views.setViewVisibility(R.id.water_glass_count, android.view.View.GONE);
        views.setViewVisibility(R.id.water_glass_target,android.view.View.GONE);
        views.setViewVisibility(R.id.plus,              android.view.View.GONE);
        views.setViewVisibility(R.id.minus,             android.view.View.GONE);
        views.setViewVisibility(R.id.click_overlay,     android.view.View.GONE);
        views.setViewVisibility(R.id.water_hint_text,   android.view.View.VISIBLE);
    }
    /**
     * The target activity intent is not launched directly. It rides as the "single_tap_action"
     * extra on a configure-activity intent marked as a reconfigure. The per-widget data URI and
     * the request code appWidgetId*10+3 keep this PendingIntent apart from other widgets and from
     * the plus (+1) and minus (+2) intents; for widget 7 the codes are 71, 72 and 73.
     */
    public static PendingIntent createSetTargetIntent(int appWidgetId, Context context) {
        Intent targetActivity = WidgetUtils.createIdIntent(appWidgetId, context, WaterTargetActivityNonR.class, "appWidgetId");
        targetActivity.setData(Uri.parse("waternr://target/" + appWidgetId));
        targetActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent wrapper = WidgetUtils.createIdIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        wrapper.putExtra("reconfigure",          true);
        wrapper.putExtra("single_tap_action",    targetActivity);
        wrapper.putExtra("action_label",         "Set Target");
        wrapper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId * 10 + 3, wrapper,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
    /**
     * Daily rollover happens on read. The stored water_date is compared with today's yyyyMMdd
     * stamp, and when they differ today's date and a zero count are written first. apply() updates
     * the in-memory preferences at once, so the getInt below already sees 0. Locale.US keeps the
     * stamp in ASCII digits on any device locale.
     */
    public static int getWaterCount(Context context) {
        Context appCtx = context.getApplicationContext();
        SharedPreferences prefs = appCtx.getSharedPreferences("WaterIntakePrefsNonR", Context.MODE_PRIVATE);
        String today = WidgetUtils.formatDate(new SimpleDateFormat("yyyyMMdd", Locale.US));
        String lastDate = prefs.getString("water_date", "");
        if (!today.equals(lastDate)) {
            prefs.edit().putString("water_date", today).putInt("water_count", 0).apply();
        }
        return context.getApplicationContext().getSharedPreferences("WaterIntakePrefsNonR", Context.MODE_PRIVATE).getInt("water_count", 0);
    }
    /**
     * Returns the colour unchanged when it is 0 or the alpha argument is 65 or less. Otherwise red
     * and green are scaled to 40% before being passed with blue and the original alpha to
     * blendColor; for example a red channel of 200 becomes 80.
     */
    public static int dimColor(int color, int alpha) {
        if (color == 0 || alpha <= 65) return color;
        int a  = Color.alpha(color);
        int r  = Math.round(Color.red(color)   * 0.40f);
        int g  = Math.round(Color.green(color) * 0.40f);
        return WidgetUtils.blendColor(Color.blue(color),  0.4f, a, r, g);
    }
    /**
     * The null check makes this idempotent, so onEnabled and onUpdate can both call it. The
     * receiver is registered on the application context so that it is not tied to the short-lived
     * context of a single broadcast.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new TimeTickReceiver(10);
            IntentFilter filter = WidgetUtils.createFilter(Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED; earlier
            // releases use the two-argument overload.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }
    /**
     * Clamps to 0..99, so minus at zero stores 0 and plus at 99 stays at 99, which also keeps the
     * %02d display at two digits. Writing today's date alongside the count stops getWaterCount
     * from treating the value as stale.
     */
    public static void saveWaterCount(int count, Context context) {
        if (count < 0)   count = 0;
        if (count > 99)  count = 99;
        context.getApplicationContext()
                .getSharedPreferences("WaterIntakePrefsNonR", Context.MODE_PRIVATE)
                .edit()
                .putString("water_date",  new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()))
                .putInt   ("water_count", count)
                .apply();
    }
    /**
     * Runs only while the "WaterIntakeWidget" flag is set, checked once for each placed instance.
     */
    public static void refreshHintBlur(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WaterIntakeWidget.class);
        if (ids == null) return;
        for (int wid : ids) {
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("WaterIntakeWidget", false)) continue;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int wX = WidgetConfigureActivity.getSavedX(wid, context);
            int wY = WidgetConfigureActivity.getSavedY(wid, context);
            float wW = WidgetConfigureActivity.getSavedWidth(wid, context);
            float wH = WidgetConfigureActivity.getSavedHeight(wid, context);
            Context appCtx = context.getApplicationContext();
            // A widget with a saved non-negative position and a positive size gets a blurred hint
            // rendered by a WidgetHintTask on its own HandlerThread. The thread is named with the
            // widget id and handed to the task. Any other widget gets the plain hint-only layout
            // straight away.
            if (wX >= 0 && wY >= 0 && !(wW <= 0) && !(wH <= 0)) {
                // Render the blurred hint on a background thread.
                android.os.HandlerThread bgThread = new android.os.HandlerThread(
                        StringFormatter.formatWithIndex("WaterIntakeHintBlur-", wid));
                bgThread.start();
                new android.os.Handler(bgThread.getLooper()).post(new WidgetHintTask(
                        appCtx, wX, wY, (int) wW, (int) wH,
                        wid, bgThread, 1));
            } else {
                RemoteViews v = new RemoteViews(appCtx.getPackageName(), R.layout.water_intake_widget_r);
                showHintOnly(v);
                // The hint text becomes the tap target for setting a goal, since showHintOnly
                // hides the usual click overlay.
                v.setOnClickPendingIntent(R.id.water_hint_text, createSetTargetIntent(wid, appCtx));
                WidgetCaptureUpdates.update(appWidgetManager, wid, v);
            }
        }
    }
    /**
     * Re-renders every placed instance with its current options bundle. This is needed after any
     * count change because all instances read the same stored count.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, WaterIntakeWidget.class);
        if (ids == null) return;
        for (int wid : ids) {
            updateWidget(context, mgr, wid, mgr.getAppWidgetOptions(wid));
        }
    }
    /**
     * Builds the complete RemoteViews for one widget and pushes it. When the bundle is null,
     * sizes, text bitmaps and the progress bar are skipped, and only visibility, clicks and colour
     * filters are applied.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle bundle) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean enabled = prefs.getBoolean("WaterIntakeWidget", false);
        // Defaults are 145 for the height threshold and 200 for the width cap; both feed the
        // baseSize choice below.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        // When the feature flag is off, the widget shows a separate layout whose only action is
        // the license recovery intent, and nothing else is built.
        if (!enabled) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
            return;
        }

        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.water_intake_widget_r);
        // The blur bitmap is copied into a mutable bitmap before tinting so the loaded bitmap is
        // never drawn on. SRC_ATOP paints the tint only over pixels that are already opaque, which
        // keeps any transparent areas clear.
        Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBmp != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int tint = cfg.getDarkLightColor();
            if (tint != Color.TRANSPARENT) {
                Bitmap scratch = blurBmp.copy(blurBmp.getConfig(), true);
                Canvas canvas = new Canvas(scratch);
                Paint tintPaint = WidgetHelpers.createColorPaint(tint);
                tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(tintPaint);
                blurBmp = scratch;
            }
            v.setImageViewBitmap(R.id.background_image, blurBmp);
            // A second, non-transparent colour from the same config is applied as a colour filter
            // on the background view, on top of any tint baked into the bitmap.
            int opacity = cfg.getTintColor();
            if (opacity != Color.TRANSPARENT)
                v.setInt(R.id.background_image, "setColorFilter", opacity);
        }
        // Restores the full layout in case the previous push for this id was the hint-only
        // version.
        v.setViewVisibility(R.id.water_hint_text,    android.view.View.GONE);
        v.setViewVisibility(R.id.progressBar,        android.view.View.VISIBLE);
        v.setViewVisibility(R.id.water_text,         android.view.View.VISIBLE);
        v.setViewVisibility(R.id.glasses_text,       android.view.View.VISIBLE);
        v.setViewVisibility(R.id.water_glass_count,  android.view.View.VISIBLE);
        v.setViewVisibility(R.id.water_glass_target, android.view.View.VISIBLE);
        v.setViewVisibility(R.id.plus,               android.view.View.VISIBLE);
        v.setViewVisibility(R.id.minus,              android.view.View.VISIBLE);
        v.setViewVisibility(R.id.click_overlay,      android.view.View.VISIBLE);



        // The target defaults to 8 and is clamped to 1..30. Progress is count/target capped at 1,
        // so 3 of 8 gives 0.375 and 10 of 8 gives 1.0.
        int target = context.getApplicationContext()
                .getSharedPreferences("WaterIntakePrefsNonR", Context.MODE_PRIVATE)
                .getInt("water_target", 8);
        if (target < 1)  target = 1;
        if (target > 30) target = 30;
        int count = getWaterCount(context);
        float progress = (target > 0) ? (float) count / target : 0f;
        if (progress > 1f) progress = 1f;

        // The plus broadcast gets a per-widget data URI and request code appWidgetId*10+1 so
        // instances do not overwrite each other's PendingIntent.
        Intent plusIntent = WidgetHelper.createActionIntent(context, WaterIntakeWidget.class, ACTION_PLUS, "appWidgetId", appWidgetId);
        plusIntent.setData(Uri.parse("waternr://plus/" + appWidgetId));
        PendingIntent plusPi = PendingIntent.getBroadcast(context, appWidgetId * 10 + 1, plusIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setClickIntent attaches plusPi to the plus_bg view. The Intent it returns then has its
        // action, widget id extra and data replaced to serve as the minus broadcast, with request
        // code appWidgetId*10+2.
        Intent minusIntent = WidgetHelper.setClickIntent(v, R.id.plus_bg, plusPi, context, WaterIntakeWidget.class);


        minusIntent.setAction(ACTION_MINUS);
        minusIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        minusIntent.setData(Uri.parse("waternr://minus/" + appWidgetId));
        PendingIntent minusPi = PendingIntent.getBroadcast(context, appWidgetId * 10 + 2, minusIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        v.setOnClickPendingIntent(R.id.minus_bg, minusPi);
        v.setOnClickPendingIntent(R.id.click_overlay, createSetTargetIntent(appWidgetId, context));

        if (bundle != null) {
            int width  = WidgetSize.width(bundle);
            int height = WidgetSize.height(bundle);
            // With a short widget, below the height threshold, the width capped at the maximum
            // drives scaling; otherwise the smaller side does. For example, 300×120 dp gives
            // min(300, 200) = 200, and 180×250 dp gives 180.
            float baseSize = (height < minHeightThreshold)
                    ? Math.min(width, maxWidthForScaling)
                    : Math.min(width, height);
            // At 12% of baseSize, a 200 dp base gives 24 dp. That value is used for the progress
            // bar's side and bottom margins, the button corner margins and the "Water" text size.
            float ls = baseSize * 0.12f;
            v.setViewLayoutMargin(R.id.progressBar,RemoteViews.MARGIN_START, ls, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.progressBar,RemoteViews.MARGIN_END, ls, TypedValue.COMPLEX_UNIT_DIP);

            v.setViewLayoutMargin(R.id.progressBar,RemoteViews.MARGIN_BOTTOM,ls,TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.water_text, RemoteViews.MARGIN_START, baseSize*0.085f, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.water_text, RemoteViews.MARGIN_TOP,   baseSize*0.035f, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.water_glass_count,  RemoteViews.MARGIN_START,  baseSize*0.13f,  TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.water_glass_count,  RemoteViews.MARGIN_BOTTOM, baseSize*0.395f, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.water_glass_target, RemoteViews.MARGIN_START,  baseSize*0.23f,  TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.water_glass_target, RemoteViews.MARGIN_BOTTOM, baseSize*0.36f,  TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.glasses_text,   RemoteViews.MARGIN_START,  baseSize*0.13f,  TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.glasses_text,   RemoteViews.MARGIN_BOTTOM, baseSize*0.315f, TypedValue.COMPLEX_UNIT_DIP);
            // The icons are 16% of baseSize (32 dp at a 200 dp base), while their clickable
            // backgrounds are 35% (70 dp), so the touch area is larger than the drawn icon.
            float bs = baseSize * 0.16f;
            v.setViewLayoutHeight(R.id.plus,  bs, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutWidth (R.id.plus,  bs, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutHeight(R.id.minus, bs, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutWidth (R.id.minus, bs, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.plus,  RemoteViews.MARGIN_START,  ls, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.plus,  RemoteViews.MARGIN_BOTTOM, ls, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.minus, RemoteViews.MARGIN_END,    ls, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutMargin(R.id.minus, RemoteViews.MARGIN_BOTTOM, ls, TypedValue.COMPLEX_UNIT_DIP);
            float bg = baseSize * 0.35f;
            v.setViewLayoutHeight(R.id.plus_bg,  bg, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutWidth (R.id.plus_bg,  bg, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutHeight(R.id.minus_bg, bg, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutWidth (R.id.minus_bg, bg, TypedValue.COMPLEX_UNIT_DIP);

            v.setImageViewBitmap(R.id.water_text,TextBitmapCreator.createTextBitmap(context, "Water", ls, 64, 17, false));
            v.setImageViewBitmap(R.id.glasses_text,TextBitmapWithOutPadding.createTextBitmap(context, "Glasses", baseSize * 0.067f, 67, 18, false));
            // Both numbers are zero-padded to two digits with Locale.US, so a count of 3 and a
            // target of 8 render as "03/08".
            v.setImageViewBitmap(R.id.water_glass_count,TextBitmapWithOutPadding.createTextBitmap(context, String.format(Locale.US, "%02d", (count >= 0 ? count : 0)) + "/" + String.format(Locale.US, "%02d", (target >= 0 ? target : 0)), baseSize * 0.125f, 64, 17, false));

            int grey = context.getColor(R.color.white30);
            float density = context.getResources().getDisplayMetrics().density;
            // The bar is drawn in pixels, so the dp sizes are multiplied by density; each
            // dimension is at least 1 so createBitmap never gets zero. At a base of 200 and
            // density 2.0 this gives 320×64 px with a 32 px corner radius, which makes the ends
            // fully round.
            int barW = Math.max(1, (int) (baseSize * 0.8f * density));
            int barH = Math.max(1, (int) (baseSize * 0.162f * density));
            Bitmap pbBmp = Bitmap.createBitmap(barW > 0 ? barW : 1, barH > 0 ? barH : 1, Bitmap.Config.ARGB_8888);
            Canvas pbCanvas = new Canvas(pbBmp);
            Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG);
            float cr = barH * 0.5f;
            pp.setColor(grey);
            pbCanvas.drawRoundRect(new RectF(0, 0, barW, barH), cr, cr, pp);
            if (progress > 0) {
                // The fill is at least as wide as the bar is tall so that any non-zero progress
                // draws a complete rounded cap. With 10% on a 320×64 bar, 32 px becomes 64 px, and
                // the fill is capped at the full width.
                float fillW = Math.max(barH, progress * barW);
                if (fillW > barW) fillW = barW;
                pp.setColor(Color.WHITE);
                pbCanvas.drawRoundRect(new RectF(0, 0, fillW, barH), cr, cr, pp);
            }
            v.setImageViewBitmap(R.id.progressBar, pbBmp);
            v.setViewLayoutHeight(R.id.containert, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            v.setViewLayoutWidth (R.id.containert, baseSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The accent colour tints the text and progress bitmaps through colour filters. The plus
        // and minus icons instead get dimColor applied with the configured icon tint alpha.
        BlurConfig blurCfg = BlurConfig.load(context);
        int accent = blurCfg.getIconTintColor();
        v.setInt(R.id.water_text,        "setColorFilter", accent);
        v.setInt(R.id.glasses_text,      "setColorFilter", accent);
        v.setInt(R.id.water_glass_count, "setColorFilter", accent);
        v.setInt(R.id.water_glass_target,"setColorFilter", accent);
        v.setInt(R.id.progressBar,       "setColorFilter", accent);
        v.setInt(R.id.plus,  "setColorFilter", dimColor(accent, blurCfg.iconTintAlpha));
        v.setInt(R.id.minus, "setColorFilter", dimColor(accent, blurCfg.iconTintAlpha));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, v);
    }

    /**
     * A resize re-renders straight away from the new options bundle, then hands the id to
     * scheduleResize.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Called when the last instance is removed. IllegalArgumentException from an unregistered
     * receiver is swallowed.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) { /* already unregistered */ }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * super.onReceive first routes the standard widget broadcasts to onUpdate, onDeleted and the
     * other callbacks. Plus and minus then do a read-modify-write on the shared count, so the date
     * rollover in getWaterCount runs before the change is applied.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) return;

        if (ACTION_PLUS.equals(action)) {
            saveWaterCount(getWaterCount(context) + 1, context);
            refreshAllWidgets(context);
        } else if (ACTION_MINUS.equals(action)) {
            saveWaterCount(getWaterCount(context) - 1, context);
            refreshAllWidgets(context);
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIME_TICK.equals(action)) {
            refreshAllWidgets(context);
        }
    }

    /**
     * Each update ensures ThemeCheckerService is running and re-registers the time receiver when
     * the static field is null, as it is in a fresh process. Each id is then rendered with its own
     * options bundle.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WaterIntakeWidget.class, ThemeCheckerService.class);
        if (timeReceiver == null) registerTimeReceiver(context);
        for (int wid : appWidgetIds) {
            updateWidget(context, appWidgetManager, wid, appWidgetManager.getAppWidgetOptions(wid));
        }
    }
}
