/*
 * Runs a home-screen widget that tracks a daily water intake in millilitres and draws it over a
 * blurred wallpaper background. Plus and minus taps come back as broadcasts to onReceive, which
 * changes the stored count by 250 ml through getWaterCountMl and saveWaterCountMl and then redraws
 * every instance through refreshAllWidgets and updateWidget. The count and target live in one
 * private preferences file, while the licence flag and the size thresholds come from the default
 * preferences. A single static time receiver is registered on enable or update and removed on
 * disable, and time broadcasts lead to redraws that also apply the daily reset.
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
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WaterTargetActivity3NonR;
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

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.TimeTickReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask;
import unnamed.WidgetUtils;

public class WaterIntakeWidget3 extends AppWidgetProvider {

    /**
     * Shared by all instances of the provider. A null value means it is not registered:
     * registerTimeReceiver checks it to avoid registering twice, and onDisabled sets it back to
     * null after unregistering.
     */
    public static TimeTickReceiver timeReceiver;

    /**
     * Registers on the application context because the Context given to widget provider callbacks
     * is a receiver context, and that context does not allow registering receivers.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver != null) return;
        timeReceiver = new TimeTickReceiver(13);
        IntentFilter filter = WidgetUtils.createFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
        // The flag-taking overload is used from Android 13 on. NOT_EXPORTED stops other apps from
        // sending to this receiver, while system time broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(timeReceiver, filter);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registration happens when the first instance of this widget is placed.
        registerTimeReceiver(context);
    }
        /**
         * Returns today's intake after a lazy daily reset. For example, if "water_date" holds
         * yesterday's date with 1500 ml, today's date and 0 are written and 0 is returned. A
         * missing date counts as a change too. The final read sees the reset because apply()
         * updates the in-memory preferences right away.
         */
        public static int getWaterCountMl(Context context) {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences("WaterIntakeMl3PrefsNonR", Context.MODE_PRIVATE);

            // Get today's date string
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Locale.US keeps the digits ASCII on every device locale, so the stored and compared
            // date strings always match.
            String today = sdf.format(new Date());

            // Get saved date
            String lastDate = prefs.getString("water_date", "");

            // Reset if day changed
            if (!today.equals(lastDate)) {
                prefs.edit()
                        .putString("water_date", today)
                        .putInt("water_count_ml", 0)
                        .apply();
            }

            return context.getApplicationContext().getSharedPreferences("WaterIntakeMl3PrefsNonR", Context.MODE_PRIVATE).getInt("water_count_ml", 0);
        }

        /**
         * Clamps to the range 0 to 24750 and stores today's date with the count, so the next
         * getWaterCountMl does not reset it. For example, 24700 plus 250 is stored as 24750, and 0
         * minus 250 stays at 0.
         */
        public static void saveWaterCountMl(int count, Context context) {
            if (count < 0) count = 0;
            if (count > 24750) count = 24750;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String today = sdf.format(new Date());

            context.getApplicationContext()
                    .getSharedPreferences("WaterIntakeMl3PrefsNonR", Context.MODE_PRIVATE)
                    .edit()
                    .putString("water_date", today)
                    .putInt("water_count_ml", count)
                    .apply();
        }
        // Refresh licensed widgets: blur in the background when a saved position exists, otherwise show the hint
        public static void refreshBlurredWidgets(Context context) {
            AppWidgetManager m = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(m, context, WaterIntakeWidget3.class);
            if (ids == null) return;

            for (int id : ids) {
                // The flag is read for each id, but it is one global value, so it gives every
                // instance the same result.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean enabled = prefs.getBoolean("WaterIntakeWidget3", false);
                // Unlicensed instances are skipped here and keep whatever they currently show.
                if (!enabled) continue;

                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int mWidgetX = WidgetConfigureActivity.getSavedX(id, context);
                int mWidgetY = WidgetConfigureActivity.getSavedY(id, context);
                float mWidgetWidth = WidgetConfigureActivity.getSavedWidth(id, context);
                float mWidgetHeight = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appContext = context.getApplicationContext();

                // Check if we have valid position
                boolean needsAutoPosition = (mWidgetX < 0 || mWidgetY < 0 || mWidgetWidth <= 0 || mWidgetHeight <= 0);

                // A negative coordinate or a size of zero or less means no position has been saved
                // for this id.
                if (needsAutoPosition) {
                    // No position yet: show the hint only
                    RemoteViews hint = new RemoteViews(appContext.getPackageName(), R.layout.water_intake_widget3_r);
                    showHintOnly(hint);
                    // The hint tap opens the same configure flow that the full widget uses.
                    hint.setOnClickPendingIntent(R.id.water3_hint_text, createTapIntent(id, appContext));
                    WidgetCaptureUpdates.update(manager, id, hint);
                } else {
                    // Do the wallpaper work off the main thread
                    final HandlerThread bg = new HandlerThread("WaterIntake3NonRHintBlur-" + id);
                    // Each id gets its own thread, named after the id. The thread object is passed
                    // to the task along with the saved position and a size cast to int, which
                    // drops any fraction.
                    bg.start();
                    new Handler(bg.getLooper()).post(new WidgetHintTask(appContext,
                            mWidgetX, mWidgetY, (int) mWidgetWidth, (int) mWidgetHeight, id, bg, 4));
                }
            }
        }

        /**
         * Redraws every instance with its current options, so size-dependent layout is kept. It is
         * needed after a plus or minus because all instances share one count.
         */
        public static void refreshAllWidgets(Context context) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(manager, context, WaterIntakeWidget3.class);
            if (ids == null) return;
            for (int id : ids) updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
        }

        /**
         * Without a licence it shows the locked layout with a recovery tap and stops. Otherwise it
         * builds the full layout in this order: blurred background, visibility, target and
         * progress, tap intents, size-based layout and bitmaps, then theme tints. It pushes the
         * finished views once at the end.
         */
        public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isEnabled = defaultPrefs.getBoolean("WaterIntakeWidget3", false);

            // Read configurable thresholds from preferences
            int minHeightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

            if (!isEnabled) {
                RemoteViews lockedView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                lockedView.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, lockedView);
                return;
            }

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.water_intake_widget3_r);

        // ---- Load wallpaper blur as background FIRST ----
        Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // If there is no blur bitmap, the background keeps whatever the layout declares.
        if (blurBmp != null) {
            BlurConfig tintBlurConfig = BlurConfig.load(context);
            int tintColor = tintBlurConfig.getDarkLightColor();
            // A colour of 0 is fully transparent, so the overlay is skipped.
            if (tintColor != 0) {
                // Mutable copy to draw the overlay on
                blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
                Canvas c = new Canvas(blurBmp);
                Paint p = WidgetHelpers.createColorPaint(tintColor);
                // SRC_ATOP paints the colour only where the bitmap already has pixels, so
                // transparent areas stay transparent.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                c.drawPaint(p);
            }
            views.setImageViewBitmap(R.id.background_image, blurBmp);

            // This second colour is applied as a view colour filter at display time instead of
            // being drawn into the bitmap.
            int colorFilter = tintBlurConfig.getTintColor();
            if (colorFilter != 0)
            {
                views.setInt(R.id.background_image, "setColorFilter", colorFilter);
            }
        }

            // Show widget content
            views.setViewVisibility(R.id.water3_hint_text, View.GONE);
            // These calls mirror showHintOnly in reverse. Any view added to one list must be added
            // to the other, or it stays hidden or shown in the wrong state.
            views.setViewVisibility(R.id.progressBar, View.VISIBLE);
            views.setViewVisibility(R.id.water_text, View.VISIBLE);
            views.setViewVisibility(R.id.dealy_goal, View.VISIBLE);
            views.setViewVisibility(R.id.water_count, View.VISIBLE);
            views.setViewVisibility(R.id.water_glass_target, View.VISIBLE);
            views.setViewVisibility(R.id.plus, View.VISIBLE);
            views.setViewVisibility(R.id.minus, View.VISIBLE);
            views.setViewVisibility(R.id.click_overlay, View.VISIBLE);


            Context appCtx = context.getApplicationContext();
            // This must be the same file name that getWaterCountMl and saveWaterCountMl use, or
            // the count and target would not line up.
            final String PREF_FILE = "WaterIntakeMl3PrefsNonR";

            int target = appCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getInt("water_target_ml", 2500);
            // The target is clamped to the range 250 to 7500 ml. For example, a saved 100 becomes
            // 250, 9000 becomes 7500, and a missing value gives 2500.
            target = Math.max(250, target);
            target  = Math.min(7500, target);


            float progress = 0;

            int waterCount = getWaterCountMl(context);
            // After the clamp the target is always positive. For example, 1250 / 2500 gives 0.5,
            // and 3000 / 2500 is capped at 1.
            if (target > 0) progress = (float) waterCount / target;
            if (progress > 1) progress = 1;

            // Click listeners
            int baseReqId = appWidgetId * 10;

            // Request codes are appWidgetId*10 plus 1, 2 or 3 (the tap intent), so id 7 uses 71,
            // 72 and 73. Together with the per-id data URIs, these keep each instance's
            // PendingIntents from replacing one another.
            PendingIntent plusPi = PendingIntent.getBroadcast(context, baseReqId + 1,
                    WidgetHelper.createActionIntent(context, WaterIntakeWidget3.class, "com.renroza.glass.widgets.action.WATER3NR_PLUS", "appWidgetId", appWidgetId)
                            .setData(Uri.parse("water3nr://plus/" + appWidgetId)),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The intent returned by the helper becomes the minus broadcast. Its action, id extra
            // and per-id data URI are set here before it is wrapped.
            Intent minusIntent = WidgetHelper.setClickIntent(views, R.id.plus_bg, plusPi, context, WaterIntakeWidget3.class);
            minusIntent.setAction("com.renroza.glass.widgets.action.WATER3NR_MINUS");
            minusIntent.putExtra("appWidgetId", appWidgetId);
            minusIntent.setData(Uri.parse("water3nr://minus/" + appWidgetId));
            // The tap targets are the larger background views, sized at 0.35 of the content, not
            // the 0.16 icons.
            views.setOnClickPendingIntent(R.id.minus_bg, PendingIntent.getBroadcast(context, baseReqId + 2, minusIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // Tap to open activity - only on overlay, not background image
            views.setOnClickPendingIntent(R.id.click_overlay, createTapIntent(appWidgetId, context));

            // Get dimensions and set layout sizes
            if (options != null) {
                // When there is no options bundle, no sizing and none of the text or progress
                // bitmaps are set. Only visibility, taps and tints apply. The values are treated
                // as dp below.
                int width = WidgetSize.width(options);
                int height = WidgetSize.height(options);

                // Calculate optimal size from both dimensions
                 int calcWidth = Math.min(width, maxWidthForScaling);
                 int finalSize;
                // Short widgets use the width capped at the scaling limit, and others use the
                // smaller side. For example, with width 250 and limits 145 and 200: height 120
                // gives 200, and height 180 gives 180.
                if (height < minHeightThreshold) {
                    finalSize = calcWidth;
                }else {
                    finalSize = Math.min(width, height);
                }

                // Set layout size using dynamic dimensions
                views.setViewLayoutHeight(R.id.containert, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                // The container is forced square, and every later margin, button and text size is
                // a fraction of this one value. These RemoteViews layout setters exist from
                // Android 12 on.
                views.setViewLayoutWidth(R.id.containert, finalSize, TypedValue.COMPLEX_UNIT_DIP);

                // Calculate margins dynamically
                float glassMarginDp = finalSize * 0.12f;

                // Set margins using dynamic dimensions
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, glassMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, glassMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, glassMarginDp, TypedValue.COMPLEX_UNIT_DIP);

                // Set margins for the text images
                float waterTextMarginStartDp = finalSize * 0.085f;
                float waterTextMarginTopDp = finalSize * 0.035f;
                float textMarginStartDp = finalSize * 0.13f;
                float gapMarginDp = finalSize * 0.315f;
                float countMarginBottomDp = finalSize * 0.395f;

                views.setViewLayoutMargin(R.id.water_text, RemoteViews.MARGIN_START, waterTextMarginStartDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.water_text, RemoteViews.MARGIN_TOP, waterTextMarginTopDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.water_count, RemoteViews.MARGIN_START, textMarginStartDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.water_count, RemoteViews.MARGIN_BOTTOM, countMarginBottomDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.water_glass_target, RemoteViews.MARGIN_START, finalSize * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.water_glass_target, RemoteViews.MARGIN_BOTTOM, finalSize * 0.36f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.dealy_goal, RemoteViews.MARGIN_START, textMarginStartDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.dealy_goal, RemoteViews.MARGIN_BOTTOM, gapMarginDp, TypedValue.COMPLEX_UNIT_DIP);

                // At a content size of 200 dp, the icons are 32 dp with 24 dp margins, and the tap
                // areas set just below are 70 dp.
                float buttonSize = finalSize * 0.16f;
                views.setViewLayoutHeight(R.id.plus, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.plus, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.minus, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.minus, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

                float marginDp = finalSize * 0.12f;
                views.setViewLayoutMargin(R.id.plus, RemoteViews.MARGIN_START, marginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.plus, RemoteViews.MARGIN_BOTTOM, marginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.minus, RemoteViews.MARGIN_END, marginDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.minus, RemoteViews.MARGIN_BOTTOM, marginDp, TypedValue.COMPLEX_UNIT_DIP);


                float buttonBgSize = finalSize * 0.35f;
                views.setViewLayoutHeight(R.id.plus_bg, buttonBgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.plus_bg, buttonBgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.minus_bg, buttonBgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.minus_bg, buttonBgSize, TypedValue.COMPLEX_UNIT_DIP);

                // Render the texts as bitmaps
                views.setImageViewBitmap(R.id.water_text, TextBitmapCreator.createTextBitmap(context, "Water", glassMarginDp, 64, 17, false));
                // Locale.US number formatting adds a comma grouping, so 2500 shows as "Daily Goal:
                // 2,500ml" and 1250 as "1,250 ml". Font sizes also scale with the content size.
                views.setImageViewBitmap(R.id.dealy_goal, TextBitmapWithOutPadding.createTextBitmap(context, "Daily Goal: " + NumberFormat.getNumberInstance(Locale.US).format(target < 0 ? 0 : target) + "ml", finalSize * 0.067f, 67, 18, false));
                views.setImageViewBitmap(R.id.water_count, TextBitmapWithOutPadding.createTextBitmap(context,  NumberFormat.getNumberInstance(Locale.US).format(waterCount < 0 ? 0 : waterCount) + " ml", finalSize * 0.125f, 64, 17, false));

                    // Generate progress bar with rounded corners, width = progress%
                    int trackColor = context.getColor(R.color.white30);
                    int progressColor = android.graphics.Color.WHITE;

                    // The bar is 80% wide and 16.2% tall, converted from dp to px. For example,
                    // 200 dp at density 2.75 gives 440 by 89 px after truncation. The minimum of 1
                    // keeps createBitmap from rejecting a zero size.
                    int widthPx = (int) (finalSize * 0.8f * context.getResources().getDisplayMetrics().density);
                    int heightPx = (int) (finalSize * 0.162f * context.getResources().getDisplayMetrics().density);
                    if (widthPx <= 0) widthPx = 1;
                    if (heightPx <= 0) heightPx = 1;

                    // Clamp progress
                    if (progress < 0f) progress = 0f;
                    // The clamp is repeated here so the bar drawing stays within 0 to 1 on its
                    // own.
                    if (progress > 1f) progress = 1f;

                    Bitmap bar = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bar);
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

                    // A radius of half the height gives fully rounded ends.
                    float radius = heightPx / 2f;

                    // Draw track
                    p.setColor(trackColor);
                    canvas.drawRoundRect(new RectF(0, 0, widthPx, heightPx), radius, radius, p);

                    // Draw filled width
                    if (progress > 0f) {
                        // The fill is never narrower than the bar height, so a small value still
                        // shows a round cap. For example, 0.05 of 440 px is 22, which is raised to
                        // 89. The width is then capped at the full bar.
                        float fillW = Math.max(heightPx, widthPx * progress);
                        if (fillW > widthPx) fillW = widthPx;

                        p.setColor(progressColor);
                        canvas.drawRoundRect(new RectF(0, 0, fillW, heightPx), radius, radius, p);
                    }

                    views.setImageViewBitmap(R.id.progressBar, bar);

            }

            // Apply theming (icon tint for all elements, darkened tint for the buttons)
            BlurConfig blurConfig = BlurConfig.load(context);
            // The icon tint is applied as a colour filter to every text and bar bitmap, so their
            // white pixels take the theme colour.
            int tint = blurConfig.getIconTintColor();
            views.setInt(R.id.water_text, "setColorFilter", tint);
            views.setInt(R.id.dealy_goal, "setColorFilter", tint);
            views.setInt(R.id.water_count, "setColorFilter", tint);
            views.setInt(R.id.water_glass_target, "setColorFilter", tint);
            views.setInt(R.id.progressBar, "setColorFilter", tint);
            // Buttons: same theme color, darkened when the tint alpha is high
            views.setInt(R.id.plus, "setColorFilter", darkenTint(tint, blurConfig.iconTintAlpha));
            views.setInt(R.id.minus, "setColorFilter", darkenTint(tint, blurConfig.iconTintAlpha));

            // A single push carries every change made above.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }

        /**
         * Returns the colour unchanged when it is 0 or the given alpha is 65 or less. Otherwise it
         * keeps the colour's alpha and scales red and green by 0.4 with rounding, for example 200
         * to 80 and 100 to 40. It then passes blue and the same factor to buildColor.
         */
        public static int darkenTint(int color, int alpha) {
            if (color == 0 || alpha <= 65) return color; // No tint or low tint alpha, use as-is
            int a = Color.alpha(color);
            int r = Math.round(Color.red(color) * 0.4f);
            int g = Math.round(Color.green(color) * 0.4f);
            return WidgetUtils.buildColor(Color.blue(color), 0.4f, a, r, g);
        }

        /**
         * The activity intent is placed as an extra inside a configure intent marked for
         * reconfiguring, so the tap lands on the configure screen. Request code id*10+3 and the
         * per-id data URI keep one PendingIntent per instance.
         */
        public static PendingIntent createTapIntent(int appWidgetId, Context context) {
            Intent tapIntent = WidgetUtils.createIdIntent(appWidgetId, context, WaterTargetActivity3NonR.class, "appWidgetId");
            tapIntent.setData(android.net.Uri.parse("water3nr://target/" + appWidgetId));
            tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Tap opens the configure screen with the target activity as its single-tap action
            Intent configureIntent = WidgetUtils.createIdIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", tapIntent);
            configureIntent.putExtra("action_label", "Set Target");
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return WidgetTapIntents.getActivity(context, appWidgetId * 10 + 3, configureIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        @Override
        // Called when widget size changes (resize)
        public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Update widget layout to match the new dimensions
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
            // Runs after the immediate redraw that used the new options.
            WidgetConfigureActivity.scheduleResize(appWidgetId, context);
        }

        @Override
        public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            // The static receiver field is null again whenever the process has been restarted, so
            // onUpdate re-registers it along with starting the theme service.
            ServiceHelper.startServiceIfNotStarted(context, WaterIntakeWidget3.class, ThemeCheckerService.class);
            if (timeReceiver == null) registerTimeReceiver(context); // Re-register if needed
            for (int appWidgetId : appWidgetIds) {
                Bundle opts = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, opts);
            }
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The superclass turns the standard widget broadcasts into the callbacks above, and
            // the custom and time actions are handled after it. A null action ends handling.
            super.onReceive(context, intent);
            String action = intent.getAction();
            if (action == null) return;

            if ("com.renroza.glass.widgets.action.WATER3NR_PLUS".equals(action)) {
                // Read, change and write go through the daily-reset helpers, so a stale day resets
                // before the 250 ml step is applied. For example, 2400 becomes 2650, and 0 minus
                // 250 stays at 0 because of the clamp.
                int count = getWaterCountMl(context);
                count += 250; // each click adds 250ml
                saveWaterCountMl(count, context);
                refreshAllWidgets(context);
            } else if ("com.renroza.glass.widgets.action.WATER3NR_MINUS".equals(action)) {
                int count = getWaterCountMl(context);
                count -= 250; // each click subtracts 250ml
                saveWaterCountMl(count, context);
                refreshAllWidgets(context);
            }else if (Intent.ACTION_TIME_CHANGED.equals(action)||  Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) ||Intent.ACTION_TIME_TICK.equals(action)) {
                refreshAllWidgets(context);
            }
        }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-instance cleanup for the removed ids is handed to the shared helper.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }


        @Override
        public final void onDisabled(Context context) {
            super.onDisabled(context);
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that case is ignored here.
            if (timeReceiver != null) {
                try {
                    context.getApplicationContext().unregisterReceiver(timeReceiver);
                    timeReceiver = null;
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        /**
         * Hides the content views and shows the hint. The background image and the plus and minus
         * tap backgrounds are left as they are.
         */
        public static void showHintOnly(RemoteViews views) {
            views.setViewVisibility(R.id.progressBar, View.GONE);
            views.setViewVisibility(R.id.water_text, View.GONE);
            views.setViewVisibility(R.id.dealy_goal, View.GONE);
            views.setViewVisibility(R.id.water_count, View.GONE);
            views.setViewVisibility(R.id.water_glass_target, View.GONE);
            views.setViewVisibility(R.id.plus, View.GONE);
            views.setViewVisibility(R.id.minus, View.GONE);
            views.setViewVisibility(R.id.click_overlay, View.GONE);
            views.setViewVisibility(R.id.water3_hint_text, View.VISIBLE);
        }

}
