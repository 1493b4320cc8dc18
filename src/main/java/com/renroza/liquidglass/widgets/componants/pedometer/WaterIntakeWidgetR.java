/*
 * Drives a home-screen water-intake counter: a daily glass count stored in "WaterIntakePrefs" is
 * stepped by plus and minus broadcasts handled in onReceive, after which refreshAllWidgets redraws
 * each instance through updateWidget. The count is tied to a yyyyMMdd date string, so
 * getTodayCount resets it to zero on the first read of a new day. A static TimeTickReceiver,
 * registered at most once per process, works alongside time, date and timezone broadcasts to
 * trigger redraws. updateWidget rebuilds the whole RemoteViews on every call: optional blurred
 * background, text bitmaps, a hand-drawn progress bar, sizes scaled from the widget's option
 * bounds, and the click intents.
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
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WaterTargetActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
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

public class WaterIntakeWidgetR extends AppWidgetProvider {

    /**
     * Process-wide receiver shared by every instance. Null means not registered, and
     * registerTimeReceiver relies on that null check to avoid registering twice. onDisabled clears
     * it only after a successful unregister.
     */
    public static TimeTickReceiver receiver;

    /**
     * Acts only when the default-preferences flag "WaterIntakeWidgetR" is true; the flag is read
     * once per id but is the same for all of them. With valid saved bounds (x and y at least 0,
     * width and height above 0), the redraw is posted to a background WidgetHintTask. Otherwise
     * the widget is set straight to the hint-only layout.
     */
    public static void refreshHintBlur(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(mgr, context, WaterIntakeWidgetR.class);

        if (ids != null) {
            for (int id : ids) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean hasShownInitialHint = prefs.getBoolean("WaterIntakeWidgetR", false);

                if (hasShownInitialHint) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int savedX = WidgetConfigureActivity.getSavedX(id, context);
                    int savedY = WidgetConfigureActivity.getSavedY(id, context);
                    float savedWidth = WidgetConfigureActivity.getSavedWidth(id, context);
                    float savedHeight = WidgetConfigureActivity.getSavedHeight(id, context);
                    Context appContext = context.getApplicationContext();

                    if (savedX >= 0 && savedY >= 0 && savedWidth > 0 && savedHeight > 0) {
                        // Each widget gets its own named thread, for example
                        // "WaterIntakeHintBlur-12" for id 12. The thread is handed to the task,
                        // and this method never quits it itself.
                        HandlerThread thread = new HandlerThread(StringFormatter.concat("WaterIntakeHintBlur-", id));
                        thread.start();
                        // The saved float width and height are truncated to int here, so 150.7
                        // becomes 150.
                        new Handler(thread.getLooper()).post(new WidgetHintTask(appContext, savedX, savedY, (int) savedWidth, (int) savedHeight, id, thread, 6));
                    } else {
                        // Fallback when no usable bounds are saved: only the hint text shows, and
                        // it opens the same tap intent that the click overlay uses in the full
                        // view.
                        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.water_intake_widget_r);
                        showHintOnly(views);
                        views.setOnClickPendingIntent(R.id.water_hint_text, buildTapIntent(id, appContext));
                        WidgetCaptureUpdates.update(appWidgetManager, id, views);
                    }
                }
            }
        }
    }

    /**
     * Hides every data and control view and shows only the hint. updateWidget sets exactly these
     * views back to visible, so a view added to one list belongs in the other as well.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.water_text, View.GONE);
        views.setViewVisibility(R.id.glasses_text, View.GONE);
        views.setViewVisibility(R.id.water_glass_count, View.GONE);
        views.setViewVisibility(R.id.water_glass_target, View.GONE);
        views.setViewVisibility(R.id.plus, View.GONE);
        views.setViewVisibility(R.id.minus, View.GONE);
        views.setViewVisibility(R.id.click_overlay, View.GONE);
        views.setViewVisibility(R.id.water_hint_text, View.VISIBLE);
    }

    /**
     * Nests a WaterTargetActivity intent inside a WidgetConfigureActivity intent, under the
     * "single_tap_action" extra. The outer intent carries "reconfigure" true and the label "Set
     * Target", so the tap lands in the configure screen with that inner intent attached.
     */
    public static PendingIntent buildTapIntent(int id, Context context) {
        Intent intent = WidgetUtils.createIntentWithExtra(id, context, WaterTargetActivity.class, "appWidgetId");
        // Intent equality compares data, so a per-widget URI keeps one widget's inner intent
        // distinct from another's.
        intent.setData(Uri.parse("water://target/" + id));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This local is named Intent, so the Intent.X expressions that follow read static
        // constants through the variable. Java allows that, and the values are the same as the
        // class constants.
        Intent Intent = WidgetUtils.createIntentWithExtra(id, context, WidgetConfigureActivity.class, "appWidgetId");
        Intent.putExtra("reconfigure", true);
        Intent.putExtra("single_tap_action", intent);
        Intent.putExtra("action_label", "Set Target");
        Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code id*10+3 keeps this PendingIntent apart from the same widget's plus
        // (id*10+1) and minus (id*10+2) broadcasts. For id 7 that gives 73, 71 and 72.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
        return WidgetTapIntents.getActivity(context, id * 10 + 3, Intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * The receiver check is repeated here as well as in onEnabled because a static field is lost
     * when the process restarts, while widgets keep receiving updates. After that, each requested
     * id is redrawn with its current options bundle.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WaterIntakeWidgetR.class, ThemeCheckerService.class);
        if (receiver == null) {
            registerTimeReceiver(context);
        }
        for (int id : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(id);
            updateWidget(context, appWidgetManager, id, options);
        }
    }

    /**
     * Framework cleanup runs first, then WidgetCleanup gets the same deleted ids.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetId) {
        super.onDeleted(context, appWidgetId);
        WidgetCleanup.onDeleted(context, appWidgetId);
    }

    /**
     * super dispatches the standard widget broadcasts to onUpdate, onDeleted and the other
     * callbacks, and the custom actions are handled afterwards. A null action returns only after
     * that dispatch.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) return;

        // Plus and minus read today's count, which may reset it for a new day, then step it by one
        // and save through the clamp. Minus at 0 stays 0 and plus at 99 stays 99. The count is
        // shared, so every widget redraws, not just the tapped one.
        if (ACTION_WATER_PLUS.equals(action)) {
            saveWaterCount(getTodayCount(context) + 1, context);
            refreshAllWidgets(context);
        } else if (ACTION_WATER_MINUS.equals(action)) {
            saveWaterCount(getTodayCount(context) - 1, context);
            refreshAllWidgets(context);
        } else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_TICK.equals(action)) {
            refreshAllWidgets(context);
        }
    }

    /**
     * Redraws at once with the new bounds, then asks WidgetConfigureActivity to schedule its
     * resize handling for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetm, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetm, appWidgetId, newOptions);
        updateWidget(context, appWidgetm, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * Registers on the application context because the context given to a manifest receiver cannot
     * register receivers, and registration should outlive this call. The 15 is passed through
     * unchanged.
     */
    public static void registerTimeReceiver(Context context) {
        if (receiver == null) {
            receiver = new TimeTickReceiver(15);
            IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // From API 33 the flag variant marks the receiver as not exported. Protected system
            // broadcasts such as TIME_TICK are still delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Runs when the last instance is removed. IllegalArgumentException means the receiver was not
     * registered with this context; in that case the field stays set, so registerTimeReceiver will
     * not register it again.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                // ignored
            }
        }
    }

    /**
     * Redraws every instance of this provider with its stored options, and does nothing when the
     * id lookup returns null.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, WaterIntakeWidgetR.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    /**
     * These strings only have to match between the intents built in updateWidget and the checks in
     * onReceive.
     */
    private static final String ACTION_WATER_PLUS = "com.renroza.glass.widgets.action.WATER_PLUS";
    private static final String ACTION_WATER_MINUS = "com.renroza.glass.widgets.action.WATER_MINUS";

    /**
     * Clamps to 0..99, so -1 becomes 0 and 100 becomes 99. It stores today's date with the count
     * so getTodayCount keeps it. apply() writes to disk in the background, but later reads of the
     * same preferences see the value at once.
     */
    public static void saveWaterCount(int count, Context context) {
        if (count < 0) count = 0;
        if (count > 99) count = 99;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("WaterIntakePrefs", Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String today = sdf.format(new Date());
        prefs.edit().putString("water_date", today).putInt("water_count", count).apply();
    }

    /**
     * A stored date that differs from today resets the count to 0 and stamps today. That includes
     * the "" default before anything was saved and a date left from an earlier day. The re-read
     * sees the reset at once because apply() updates the in-memory values before it returns.
     */
    public static int getTodayCount(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("WaterIntakePrefs", Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String today = WidgetUtils.formatNow(sdf);
        String storedDate = prefs.getString("water_date", "");
        if (!today.equals(storedDate)) {
            prefs.edit().putString("water_date", today).putInt("water_count", 0).apply();
        }
        return context.getApplicationContext().getSharedPreferences("WaterIntakePrefs", Context.MODE_PRIVATE).getInt("water_count", 0);
    }

    /**
     * Builds a fresh RemoteViews holding the widget's full state and pushes it at the end.
     * threshold (default 145) and maxScale (default 200) steer the sizing base further down.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasShownInitialHint = prefs.getBoolean("WaterIntakeWidgetR", false);
        int threshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxScale = prefs.getInt("widget_max_width_for_scaling", 200);
        // With the flag false, the alternate layout is shown with its root opening
        // LicenseGate.recoveryIntent. The method returns before any water view, intent or tint is
        // set.
        if (!hasShownInitialHint) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.water_intake_widget_r);
        // A null bitmap skips both the overlay and the tint, leaving the layout's own background.
        Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bgBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int darkLightColor = config.getDarkLightColor();
            // A color of 0 means no overlay. The bitmap is copied as mutable because Canvas needs
            // a mutable bitmap. SRC_ATOP paints only over pixels that already have alpha, so
            // transparent corners stay transparent.
            if (darkLightColor != 0) {
                Bitmap mutable = bgBitmap.copy(bgBitmap.getConfig(), true);
                Canvas canvas = new Canvas(mutable);
                Paint overlayPaint = WidgetHelpers.createColorPaint(darkLightColor);
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
                bgBitmap = mutable;
            }
            views.setImageViewBitmap(R.id.background_image, bgBitmap);
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        // Visibilities are set explicitly so a widget that last showed the hint-only state returns
        // to the full view.
        views.setViewVisibility(R.id.water_hint_text, View.GONE);
        views.setViewVisibility(R.id.progressBar, View.VISIBLE);
        views.setViewVisibility(R.id.water_text, View.VISIBLE);
        views.setViewVisibility(R.id.glasses_text, View.VISIBLE);
        views.setViewVisibility(R.id.water_glass_count, View.VISIBLE);
        views.setViewVisibility(R.id.water_glass_target, View.VISIBLE);
        views.setViewVisibility(R.id.plus, View.VISIBLE);
        views.setViewVisibility(R.id.minus, View.VISIBLE);
        views.setViewVisibility(R.id.click_overlay, View.VISIBLE);
        SharedPreferences prefs2 = context.getApplicationContext().getSharedPreferences("WaterIntakePrefs", Context.MODE_PRIVATE);
        // The target defaults to 8 and is clamped to 1..30, so the divide below is never by zero.
        // Count 6 of 8 gives 0.75, and count 10 of 8 gives 1.25, capped to 1.
        int target = prefs2.getInt("water_target", 8);
        if (target < 1) target = 1;
        if (target > 30) target = 30;
        int count = getTodayCount(context);
        float ratio = 0f;
        if (target > 0) ratio = (float) count / (float) target;
        if (ratio > 1f) ratio = 1f;
        // The per-widget data URI and request code base+1 keep each widget's plus broadcast a
        // separate PendingIntent.
        Intent plusIntent = WidgetHelper.createActionIntent(context, WaterIntakeWidgetR.class, ACTION_WATER_PLUS, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        plusIntent.setData(Uri.parse("water://plus/" + appWidgetId));
        int base = appWidgetId * 10;
        PendingIntent plusPending = PendingIntent.getBroadcast(context, base + 1, plusIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Binds the plus button and returns a fresh intent for this provider
        Intent minusIntent = WidgetHelper.setClickAndCreateIntent(views, R.id.plus_bg, plusPending, context, WaterIntakeWidgetR.class);
        // The intent returned by the helper is reused for minus, with its own action, extra, URI
        // and request code base+2.
        minusIntent.setAction(ACTION_WATER_MINUS);
        minusIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        minusIntent.setData(Uri.parse("water://minus/" + appWidgetId));
        PendingIntent minusPending = PendingIntent.getBroadcast(context, base + 2, minusIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.minus_bg, minusPending);
        views.setOnClickPendingIntent(R.id.click_overlay, buildTapIntent(appWidgetId, context));
        // Without options, all sizing, text bitmaps and the progress bitmap are skipped. Only
        // visibilities, intents and tints are applied.
        if (options != null) {
            int w = options.getInt("appWidgetMinWidth");
            int h = options.getInt("appWidgetMinHeight");
            int base2;
            // Short widgets use their width capped at maxScale, and taller ones use their smaller
            // side. For example, 250x110 with threshold 145 gives min(250, 200) = 200, and 180x180
            // gives 180.
            if (h < threshold) {
                base2 = Math.min(w, maxScale);
            } else {
                base2 = Math.min(w, h);
            }
            // A positive responsive height fixes the container height in dp and also caps the
            // sizing base. Otherwise the container fills its parent.
            int responsiveH = ResponsiveHeights.heightDp(context, appWidgetId, WaterIntakeWidgetR.class.getName());
            if (responsiveH > 0) {
                views.setViewLayoutHeight(R.id.containert, responsiveH, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.containert, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }
            // lum is the shrink ratio, never above 1. With base2 200 and responsiveH 150,
            // finalBase is 150 and lum is 0.75. At lum 1, cropTransparentEdges returns each bitmap
            // unchanged, and lum stays 1 when base2 is not positive.
            float finalBase = responsiveH > 0 ? Math.min(base2, responsiveH) : base2;
            float lum = 1f;
            if (base2 > 0) lum = Math.min(1f, finalBase / base2);
            // Every margin and size below is a fraction of finalBase in dp. At 150 this gives an
            // 18 dp edge margin, 24 dp plus and minus icons, and 52.5 dp button backgrounds.
            float topMargin = finalBase * 0.12f;
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            float waterMarginStart = finalBase * 0.085f;
            float waterMarginTop = finalBase * 0.035f;
            views.setViewLayoutMargin(R.id.water_text, RemoteViews.MARGIN_START, waterMarginStart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.water_text, RemoteViews.MARGIN_TOP, waterMarginTop, TypedValue.COMPLEX_UNIT_DIP);
            float glassCountMargin = finalBase * 0.13f;
            float glassCountBottomMargin = finalBase * 0.395f;
            views.setViewLayoutMargin(R.id.water_glass_count, RemoteViews.MARGIN_START, glassCountMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.water_glass_count, RemoteViews.MARGIN_BOTTOM, glassCountBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            float glassTargetMarginStart = finalBase * 0.23f;
            float glassTargetMarginBottom = finalBase * 0.36f;
            views.setViewLayoutMargin(R.id.water_glass_target, RemoteViews.MARGIN_START, glassTargetMarginStart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.water_glass_target, RemoteViews.MARGIN_BOTTOM, glassTargetMarginBottom, TypedValue.COMPLEX_UNIT_DIP);
            // The label shares the count's start margin so the two stay left-aligned.
            views.setViewLayoutMargin(R.id.glasses_text, RemoteViews.MARGIN_START, glassCountMargin, TypedValue.COMPLEX_UNIT_DIP);
            float glassesTextMarginBottom = finalBase * 0.315f;
            views.setViewLayoutMargin(R.id.glasses_text, RemoteViews.MARGIN_BOTTOM, glassesTextMarginBottom, TypedValue.COMPLEX_UNIT_DIP);
            float plusSize = finalBase * 0.16f;
            views.setViewLayoutHeight(R.id.plus, plusSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.plus, plusSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.minus, plusSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.minus, plusSize, TypedValue.COMPLEX_UNIT_DIP);
            // The plus and minus icons mirror each other, plus inset from the start edge and minus
            // from the end, both using the same bottom margin.
            views.setViewLayoutMargin(R.id.plus, RemoteViews.MARGIN_START, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.plus, RemoteViews.MARGIN_BOTTOM, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.minus, RemoteViews.MARGIN_END, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.minus, RemoteViews.MARGIN_BOTTOM, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            float bgSize = finalBase * 0.35f;
            views.setViewLayoutHeight(R.id.plus_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.plus_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.minus_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.minus_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            // The label text size follows topMargin. The later arguments are passed through as
            // given.
            Bitmap waterTextBitmap = TextBitmapCreator.createTextBitmap(context, "Water", topMargin, 64, 17, false);
            views.setImageViewBitmap(R.id.water_text, cropTransparentEdges(waterTextBitmap, lum));
            Bitmap glassesTextBitmap = TextBitmapWithOutPadding.createTextBitmap(context, "Glasses", finalBase * 0.067f, 67, 18, false);
            views.setImageViewBitmap(R.id.glasses_text, cropTransparentEdges(glassesTextBitmap, lum));
            // Two-digit formatting gives "06/08" for 6 of 8. The count clamp (max 99) and the
            // target clamp (max 30) keep both fields at two digits. water_glass_target gets
            // margins and tint here but no bitmap.
            int clampedCount = count;
            if (clampedCount < 0) clampedCount = 0;
            String countStr = String.format(Locale.US, "%02d", clampedCount);
            int clampedTarget = target;
            if (clampedTarget < 0) clampedTarget = 0;
            String targetStr = String.format(Locale.US, "%02d", clampedTarget);
            String formatted = countStr + "/" + targetStr;
            Bitmap targetTextBitmap = TextBitmapWithOutPadding.createTextBitmap(context, formatted, finalBase * 0.125f, 64, 17, false);
            views.setImageViewBitmap(R.id.water_glass_count, cropTransparentEdges(targetTextBitmap, lum));
            // The bar is drawn as a pixel bitmap sized from dp. With w 250, finalBase 150 and
            // density 2.75, the width is 250-36 = 214 dp, or 588 px, and the height is 24.3 dp, or
            // 66 px. If the width would come out smaller than the height, max(w, 2*finalBase) is
            // used instead.
            int bgColor = context.getColor(R.color.white30);
            float density = context.getResources().getDisplayMetrics().density;
            float desiredHeightDp = finalBase * 0.162f;
            float desiredWidthDp = w - 2 * topMargin;
            if (desiredWidthDp < desiredHeightDp) desiredWidthDp = Math.max(w, finalBase * 2f);
            // The floor of 1 matters because Bitmap.createBitmap throws on a zero width or height.
            int desiredWidth = Math.max(1, (int) (desiredWidthDp * density));
            int desiredHeight = Math.max(1, (int) (desiredHeightDp * density));
            int w2 = desiredWidth;
            if (w2 <= 0) w2 = 1;
            int h2 = desiredHeight;
            if (h2 <= 0) h2 = 1;
            float r = ratio;
            if (r < 0f) r = 0f;
            if (r > 1f) r = 1f;
            Bitmap progressBmp = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
            Canvas pc = new Canvas(progressBmp);
            Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
            // A radius of half the height gives pill-shaped ends. A zero ratio draws only the
            // track. The fill is raised to at least the bar height so a small ratio still draws a
            // full round end, for example 5% of 588 px (29 px) is raised to 66 px.
            float rounding = h2 / 2f;
            bp.setColor(bgColor);
            pc.drawRoundRect(new RectF(0, 0, w2, h2), rounding, rounding, bp);
            if (r > 0f) {
                float fill = w2 * r;
                if (fill < h2) fill = h2;
                if (fill > w2) fill = w2;
                bp.setColor(Color.WHITE);
                pc.drawRoundRect(new RectF(0, 0, fill, h2), rounding, rounding, bp);
            }
            views.setImageViewBitmap(R.id.progressBar, progressBmp);
        }
        // Tints apply whether or not options were present. Plus and minus get the adjusted color,
        // while the other views get the raw icon tint.
        BlurConfig config = BlurConfig.load(context);
        int iconTintColor = config.getIconTintColor();
        views.setInt(R.id.water_text, "setColorFilter", iconTintColor);
        views.setInt(R.id.glasses_text, "setColorFilter", iconTintColor);
        views.setInt(R.id.water_glass_count, "setColorFilter", iconTintColor);
        views.setInt(R.id.water_glass_target, "setColorFilter", iconTintColor);
        views.setInt(R.id.progressBar, "setColorFilter", iconTintColor);
        views.setInt(R.id.plus, "setColorFilter", adjustTintAlpha(iconTintColor, config.iconTintAlpha));
        views.setInt(R.id.minus, "setColorFilter", adjustTintAlpha(iconTintColor, config.iconTintAlpha));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Returns the color unchanged when it is 0 or when alpha is 65 or less. Otherwise red and
     * green are scaled by 0.4 (red 200 becomes 80) and passed with the raw blue, the factor 0.4
     * and the color's own alpha to WidgetUtils.scaledArgb.
     */
    public static int adjustTintAlpha(int color, int alpha) {
        if (color == 0) return color;
        if (alpha <= 65) return color;
        int colorAlpha = Color.alpha(color);
        int r = Math.round(Color.red(color) * 0.4f);
        int g = Math.round(Color.green(color) * 0.4f);
        return WidgetUtils.scaledArgb(Color.blue(color), 0.4f, colorAlpha, r, g);
    }

    /**
     * Trims the same number of fully transparent rows from the top and bottom of a text bitmap. It
     * returns src unchanged when src is null, the factor is outside (0, 1), the height is 2 or
     * less, there is no alpha channel, or any step fails.
     */
    public static Bitmap cropTransparentEdges(Bitmap src, float scaleFactor) {
        if (src == null) return src;
        if (scaleFactor >= 1f || scaleFactor <= 0f) return src;

        final int width = src.getWidth();
        final int height = src.getHeight();
        if (width <= 0 || height <= 2) return src;

        int topTrim = 0;
        int bottomTrim = 0;
        try {
            if (src.getWidth() > 0 && src.getHeight() > 0 && src.hasAlpha()) {
                int w = src.getWidth();
                int h = src.getHeight();
                int[] row = new int[w];
                for (int y = 0; y < h; y++) {
                    src.getPixels(row, 0, w, 0, y, w, 1);
                    boolean rowTransparent = true;
                    for (int x = 0; x < w; x++) {
                        // Shifting right unsigned by 24 isolates the alpha byte, so a row counts
                        // as transparent only when every pixel's alpha is 0.
                        if ((row[x] >>> 24) != 0) {
                            rowTransparent = false;
                            break;
                        }
                    }
                    if (rowTransparent) topTrim++;
                    else break;
                }
                // The bottom scan is limited to rows the top scan did not consume. A fully
                // transparent bitmap makes topTrim equal h, which skips this scan, so bottomTrim
                // and the trim stay 0.
                if (topTrim < h) {
                    for (int y = 0; y < h - topTrim; y++) {
                        src.getPixels(row, 0, w, 0, h - 1 - y, w, 1);
                        boolean rowTransparent = true;
                        for (int x = 0; x < w; x++) {
                            if ((row[x] >>> 24) != 0) {
                                rowTransparent = false;
                                break;
                            }
                        }
                        if (rowTransparent) bottomTrim++;
                        else break;
                    }
                }
            }
        } catch (Exception e) {
            topTrim = 0;
            bottomTrim = 0;
        }

        // Using the smaller of the two trims removes the same amount from both ends, keeping the
        // content's vertical position centred.
        int trim = Math.min(topTrim, bottomTrim);
        if (trim <= 0) return src;

        int adjusted = WidgetHelper.roundScaled(1f, scaleFactor, trim);
        if (adjusted <= 0) return src;

        // With height 100 and adjusted 10, rows 10 to 89 are kept, giving 80. The density is
        // copied so the cropped bitmap displays at the same scale.
        int newH = height - adjusted * 2;
        if (newH < 1) return src;

        try {
            Bitmap cropped = Bitmap.createBitmap(src, 0, adjusted, width, newH);
            cropped.setDensity(src.getDensity());
            return cropped;
        } catch (Exception ignored) {
            return src;
        }
    }
}
