/*
 * Renders a home-screen water-intake tracker: today's millilitres drawn as a pill-shaped progress
 * bar against a daily target, with plus and minus buttons that change the count by 250 ml. Updates
 * from onUpdate, size changes and updateAllWidgets all go through updateWidget, which reads
 * preferences, builds RemoteViews, scales every margin and size from the widget's dimensions and
 * pushes the result. Button taps come back as broadcasts to onReceive, which saves the new count
 * and redraws every instance, because all instances share one count. State lives in the
 * "WaterIntakeMl3Prefs" file (target, count and a date stamp) and in the static timeReceiver. The
 * daily reset happens lazily, inside getTodayWaterMl, whenever the stored date stamp differs from
 * today's.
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
import com.renroza.liquidglass.widgets.activities.WaterTargetActivity3;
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

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHintTask;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.TimeTickReceiver;

/**
 * Draws either a locked layout or the full tracker, depending on a per-widget flag in the default
 * preferences. The tracker shows a hint-only variant while no capture region has been saved.
 */
public class WaterIntakeWidget3R extends AppWidgetProvider {

    /**
     * One receiver shared by every instance for the life of the process. It is kept in a field so
     * it is registered only once and can be unregistered in onDisabled.
     */
    public static TimeTickReceiver timeReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WaterIntakeWidget3R.class, ThemeCheckerService.class);

        // registerTimeReceiver also returns early when the receiver already exists, so this check
        // only avoids the call.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        // Each instance is drawn with its own options bundle, so sizing follows that instance's
        // dimensions rather than a shared size.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Registers on the application context so the registration is not tied to the short-lived
     * context of a single broadcast. Does nothing when a receiver is already held.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver != null) return;
        timeReceiver = new TimeTickReceiver(14);
        IntentFilter filter = WidgetUtils.intentFilterOf(Intent.ACTION_TIME_TICK,
                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED);
        Context appCtx = context.getApplicationContext();
        // The overload that takes a flag, passing RECEIVER_NOT_EXPORTED, is used only on API 33
        // and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appCtx.registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appCtx.registerReceiver(timeReceiver, filter);
        }
    }

    /**
     * Returns the colour unchanged when it is 0 or when contentAlpha is 65 or less. Otherwise
     * alpha is kept, and red and green are scaled by 0.4 and rounded, for example 200 becomes 80.
     * Blue and the same 0.4 factor are handed to the helper that assembles the final ARGB value.
     */
    public static int darkenColor(int color, int contentAlpha) {
        if (color == 0 || contentAlpha <= 65) return color;
        int alpha = Color.alpha(color);
        int r = Math.round(Color.red(color) * 0.4f);
        int g = Math.round(Color.green(color) * 0.4f);
        return WidgetUtils.argbWithScaledBlue(Color.blue(color), 0.4f, alpha, r, g);
    }

    /**
     * Builds and pushes the complete view state for one instance. A null newOptions skips all
     * size-dependent work, leaving the text and bar images unset, although the tint colours are
     * still applied.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean proSet = defaultPrefs.getBoolean("WaterIntakeWidget3R", false);
        int threshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidth = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        // Without the flag only the locked layout is pushed; tapping its unlicensed area opens the
        // recovery intent.
        if (!proSet) {
            RemoteViews lockedView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            lockedView.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, lockedView);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.water_intake_widget3_r);

        // Draws the stored blurred wallpaper as the background. When it is null, the layout's own
        // background stays.
        Bitmap sizedGlass = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (sizedGlass != null) {
            BlurConfig bgCfg = BlurConfig.load(context);
            int darkColor = bgCfg.getDarkLightColor();
            if (darkColor != 0) {
                // A Canvas needs a mutable bitmap, so the tint is drawn on a copy. SRC_ATOP paints
                // only where pixels already exist, so transparent corners stay transparent.
                Bitmap mutable = sizedGlass.copy(sizedGlass.getConfig(), true);
                Canvas tintCanvas = new Canvas(mutable);
                Paint tintPaint = WidgetHelpers.createColorPaint(darkColor);
                tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                tintCanvas.drawPaint(tintPaint);
                sizedGlass = mutable;
            }
            views.setImageViewBitmap(R.id.background_image, sizedGlass);
            int overlayColor = bgCfg.getTintColor();
            if (overlayColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", overlayColor);
            }
        }

        // Undoes the hint-only state that showHintOnly sets, so a widget that was showing the hint
        // returns to the full layout.
        views.setViewVisibility(R.id.water3_hint_text, View.GONE);
        views.setViewVisibility(R.id.progressBar, View.VISIBLE);
        views.setViewVisibility(R.id.water_text, View.VISIBLE);
        views.setViewVisibility(R.id.dealy_goal, View.VISIBLE);
        views.setViewVisibility(R.id.water_count, View.VISIBLE);
        views.setViewVisibility(R.id.water_glass_target, View.VISIBLE);
        views.setViewVisibility(R.id.plus, View.VISIBLE);
        views.setViewVisibility(R.id.minus, View.VISIBLE);
        views.setViewVisibility(R.id.click_overlay, View.VISIBLE);

        int targetMl = context.getApplicationContext()
                .getSharedPreferences("WaterIntakeMl3Prefs", Context.MODE_PRIVATE)
                .getInt("water_target_ml", 2500);
        // Keeps the target between 250 and 7500 ml, so the ratio below never divides by zero. For
        // example, 1000 ml drunk against 2500 ml gives 0.4, and anything above the target is
        // capped at 1.
        if (targetMl < 250) targetMl = 250;
        if (targetMl > 7500) targetMl = 7500;

        int todayMl = getTodayWaterMl(context);
        float fillRatio = 0f;
        if (targetMl > 0) {
            fillRatio = (float) todayMl / targetMl;
        }
        if (fillRatio > 1f) fillRatio = 1f;

        Intent plusIntent = WidgetHelper.createBroadcastIntent(context, WaterIntakeWidget3R.class,
                "com.renroza.glass.widgets.action.WATER3_PLUS", "appWidgetId", appWidgetId);
        // A distinct data URI and request code per widget and per button keep the PendingIntents
        // from merging, because extras do not count when intents are matched. Widget 7 gets codes
        // 71 and 72 here, and 73 for the target tap.
        plusIntent.setData(Uri.parse("water3://plus/" + appWidgetId));
        PendingIntent plusPi = PendingIntent.getBroadcast(context, appWidgetId * 10 + 1, plusIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The helper is given the views, plus_bg and plusPi, and the intent it returns is turned
        // into the minus action below.
        Intent minusIntent = WidgetHelper.setClickAndCreateIntent(views, R.id.plus_bg, plusPi, context,
                WaterIntakeWidget3R.class);
        minusIntent.setAction("com.renroza.glass.widgets.action.WATER3_MINUS");
        minusIntent.putExtra("appWidgetId", appWidgetId);
        minusIntent.setData(Uri.parse("water3://minus/" + appWidgetId));
        PendingIntent minusPi = PendingIntent.getBroadcast(context, appWidgetId * 10 + 2, minusIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.minus_bg, minusPi);
        views.setOnClickPendingIntent(R.id.click_overlay, createTargetPendingIntent(appWidgetId, context));

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int baseSize;
            // Short widgets, under threshold (145 dp by default), use their width capped at
            // maxWidth (200 dp by default); other widgets use the smaller of width and height. A
            // 250×110 dp widget gives 200, and a 180×180 dp widget gives 180.
            if (minHeight < threshold) {
                baseSize = Math.min(minWidth, maxWidth);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }

            int standardHeight = ResponsiveHeights.heightDp(context, appWidgetId, WaterIntakeWidget3R.class.getName());
            // A positive stored height fixes the container in dp. Otherwise -1 in pixel units is
            // the MATCH_PARENT value.
            if (standardHeight > 0) {
                views.setViewLayoutHeight(R.id.containert, standardHeight, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.containert, -1f, TypedValue.COMPLEX_UNIT_PX);
            }

            // scaleFactor is at most 1 and only drives text cropping. With base 200 and a stored
            // height of 150, scaledSize is 150 and the factor is 0.75.
            float scaledSize = standardHeight > 0 ? Math.min(baseSize, standardHeight) : baseSize;
            float scaleFactor = (baseSize > 0) ? Math.min(1f, scaledSize / baseSize) : 1f;

            // Every margin and size below is a fraction of scaledSize, so the whole layout grows
            // and shrinks together. At 150 the padding is 18 dp.
            float padding = scaledSize * 0.12f;
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, padding, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.water_text, RemoteViews.MARGIN_START, scaledSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.water_text, RemoteViews.MARGIN_TOP, scaledSize * 0.035f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.water_count, RemoteViews.MARGIN_START, scaledSize * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.water_count, RemoteViews.MARGIN_BOTTOM, scaledSize * 0.395f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.water_glass_target, RemoteViews.MARGIN_START, scaledSize * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.water_glass_target, RemoteViews.MARGIN_BOTTOM, scaledSize * 0.36f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.dealy_goal, RemoteViews.MARGIN_START, scaledSize * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.dealy_goal, RemoteViews.MARGIN_BOTTOM, scaledSize * 0.315f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.plus, scaledSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.plus, scaledSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.minus, scaledSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.minus, scaledSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.plus, RemoteViews.MARGIN_START, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.plus, RemoteViews.MARGIN_BOTTOM, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.minus, RemoteViews.MARGIN_END, padding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.minus, RemoteViews.MARGIN_BOTTOM, padding, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.plus_bg, scaledSize * 0.35f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.plus_bg, scaledSize * 0.35f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.minus_bg, scaledSize * 0.35f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.minus_bg, scaledSize * 0.35f, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap labelBitmap = TextBitmapCreator.createTextBitmap(context, "Water", padding, 0x40, 17, false);
            // Cropping returns the bitmap unchanged when scaleFactor is 1, that is, when the
            // widget was not shrunk to a stored height.
            labelBitmap = cropTransparentEdges(labelBitmap, scaleFactor);

            views.setImageViewBitmap(R.id.water_text, labelBitmap);

            // US grouping gives "Daily Goal: 2,500ml". The count label below has a space before
            // the unit, for example "1,750 ml".
            String goalLabel = "Daily Goal: " + NumberFormat.getNumberInstance(Locale.US).format(targetMl < 0 ? 0 : targetMl) + "ml";
            Bitmap goalBitmap = TextBitmapWithOutPadding.createTextBitmap(context, goalLabel, scaledSize * 0.067f, 0x43, 18, false);
            goalBitmap = cropTransparentEdges(goalBitmap, scaleFactor);

            views.setImageViewBitmap(R.id.dealy_goal, goalBitmap);

            String todayLabel = NumberFormat.getNumberInstance(Locale.US).format(todayMl < 0 ? 0 : todayMl) + " ml";
            Bitmap valueBitmap = TextBitmapWithOutPadding.createTextBitmap(context, todayLabel, scaledSize * 0.125f, 0x40, 17, false);
            valueBitmap = cropTransparentEdges(valueBitmap, scaleFactor);

            views.setImageViewBitmap(R.id.water_count, valueBitmap);

            int fillColor = context.getColor(R.color.white30);
            float density = context.getResources().getDisplayMetrics().density;
            float barHeightDp = scaledSize * 0.162f;
            float horizontalMarginDp = padding * 2f;
            // The bar spans the widget's minimum width minus both side margins. If that leaves
            // less than the bar's height, it falls back to max(widthDp, 2 × scaledSize). For
            // example, width 180 and scaledSize 150 give 144 dp by 24.3 dp, which at density 2.75
            // is 396 by 66 px.
            float widthDp = minWidth;
            float availableDp = widthDp - horizontalMarginDp;
            if (availableDp < barHeightDp) availableDp = Math.max(widthDp, scaledSize * 2f);

            int barWidthPx = Math.max(1, (int) (availableDp * density));
            int barHeightPx = Math.max(1, (int) (barHeightDp * density));
            if (fillRatio < 0f) fillRatio = 0f;
            if (fillRatio > 1f) fillRatio = 1f;

            Bitmap glassBitmap = Bitmap.createBitmap(barWidthPx > 0 ? barWidthPx : 1, barHeightPx > 0 ? barHeightPx : 1, Bitmap.Config.ARGB_8888);
            Canvas glassCanvas = new Canvas(glassBitmap);
            Paint glassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // A radius of half the height gives round ends. The whole track is drawn in the
            // translucent colour first, then the white fill is drawn over it.
            float curve = barHeightPx * 0.5f;
            RectF trackRect = new RectF(0, 0, barWidthPx, barHeightPx);
            glassPaint.setColor(fillColor);
            glassCanvas.drawRoundRect(trackRect, curve, curve, glassPaint);

            if (fillRatio > 0f) {
                float fillWidth = barWidthPx * fillRatio;
                // The fill is at least as wide as it is tall, so a small ratio still draws a full
                // round cap. A ratio of 0.1 on 396 px gives 39.6 px, which is raised to 66. A
                // ratio of 0 draws no fill.
                if (fillWidth < barHeightPx) fillWidth = barHeightPx;
                if (fillWidth > barWidthPx) fillWidth = barWidthPx;
                glassPaint.setColor(Color.WHITE);
                RectF fillRect = new RectF(0, 0, fillWidth, barHeightPx);
                glassCanvas.drawRoundRect(fillRect, curve, curve, glassPaint);
            }

            views.setImageViewBitmap(R.id.progressBar, glassBitmap);
        }

        // Tints are applied even when no options were given. Plus and minus get the darkened tint,
        // which differs from the others only when iconTintAlpha is above 65.
        BlurConfig btnCfg = BlurConfig.load(context);
        int iconTint = btnCfg.getIconTintColor();
        views.setInt(R.id.water_text, "setColorFilter", iconTint);
        views.setInt(R.id.dealy_goal, "setColorFilter", iconTint);
        views.setInt(R.id.water_count, "setColorFilter", iconTint);
        views.setInt(R.id.water_glass_target, "setColorFilter", iconTint);
        views.setInt(R.id.progressBar, "setColorFilter", iconTint);
        views.setInt(R.id.plus, "setColorFilter", darkenColor(iconTint, btnCfg.iconTintAlpha));
        views.setInt(R.id.minus, "setColorFilter", darkenColor(iconTint, btnCfg.iconTintAlpha));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * A resize redraws with the new bundle first, then asks the configure activity to schedule its
     * own resize handling for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Returns today's count, zeroing it first when the stored stamp is from another day or
     * missing. apply() updates the in-memory preferences at once, so the read that follows already
     * sees 0 after a reset.
     */
    public static int getTodayWaterMl(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("WaterIntakeMl3Prefs", Context.MODE_PRIVATE);
        String todayDate;
        // Date stamp in US locale for the daily reset comparison
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
        todayDate = WidgetUtils.formatNow(dateFmt);
        if (!todayDate.equals(prefs.getString("water_date", ""))) {
            // New day: reset counter to zero
            prefs.edit()
                    .putString("water_date", todayDate)
                    .putInt("water_count_ml", 0)
                    .apply();
        }
        return context.getApplicationContext()
                .getSharedPreferences("WaterIntakeMl3Prefs", Context.MODE_PRIVATE)
                .getInt("water_count_ml", 0);
    }

    /**
     * Trims fully transparent rows equally from the top and bottom of a text bitmap, scaled by
     * scaleFactor. The bitmap is returned unchanged when it is null, when the factor is not
     * strictly between 0 and 1, when the height is 2 or less, when it has no alpha channel, or
     * when any step fails.
     */
    public static Bitmap cropTransparentEdges(Bitmap bitmap, float scaleFactor) {
        if (bitmap == null || scaleFactor >= 1f || scaleFactor <= 0f) return bitmap;

        int originalWidth  = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        if (originalWidth <= 0 || originalHeight <= 2) return bitmap;

        // Number of fully transparent rows present at both the top and the bottom
        int trimRows = 0;

        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 0 && height > 0 && bitmap.hasAlpha()) {
            try {
                int[] pixels = new int[width];
                // Counts fully transparent rows from the top, reading one row at a time. Alpha is
                // the top byte, taken with an unsigned shift.
                int top = 0;
                while (top < height) {
                    bitmap.getPixels(pixels, 0, width, 0, top, width, 1);
                    boolean rowTransparent = true;
                    for (int i = 0; i < width; i++) {
                        if ((pixels[i] >>> 24) != 0) {
                            rowTransparent = false;
                            break;
                        }
                    }
                    if (rowTransparent) {
                        top++;
                    } else {
                        break;
                    }
                }
                // A bitmap that is transparent throughout leaves trimRows at 0. The bottom scan
                // stops before reaching the first visible row found from the top. With height 40
                // and top 6, it checks at most rows 39 down to 7.
                if (top < height) {
                    int bottom = 0;
                    for (int y = 0; y < height - top - 1; y++) {
                        bitmap.getPixels(pixels, 0, width, 0, height - 1 - y, width, 1);
                        boolean rowTransparent = true;
                        for (int i = 0; i < width; i++) {
                            if ((pixels[i] >>> 24) != 0) {
                                rowTransparent = false;
                                break;
                            }
                        }
                        if (rowTransparent) {
                            bottom = y + 1;
                        } else {
                            break;
                        }
                    }

                    // Takes the smaller count so the crop stays symmetric: 6 rows clear at the top
                    // and 4 at the bottom trims 4 from each side. An exception before this line
                    // leaves trimRows at 0.
                    trimRows = Math.min(top, bottom);
                }
            } catch (Exception ignore) { }
        }

        if (trimRows <= 0) return bitmap;

        // The helper turns the transparent row count and scaleFactor into the number of pixels to
        // remove from each edge.
        int cropPx = WidgetHelper.scaledCrop(1f, scaleFactor, trimRows);
        if (cropPx <= 0) return bitmap;

        // Both edges lose cropPx rows; for example 40 − 2×4 = 32. Results under 1 row are
        // rejected.
        int newHeight = originalHeight - cropPx * 2;
        if (newHeight < 1) return bitmap;

        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, cropPx, originalWidth, newHeight);
            // Copies the source density so the cropped text is scaled the same way as the
            // original.
            cropped.setDensity(bitmap.getDensity());
            return cropped;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Hides every data view, including the click overlay, and shows the hint text, so that taps
     * reach the hint.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.progressBar,        View.GONE);
        views.setViewVisibility(R.id.water_text,         View.GONE);
        views.setViewVisibility(R.id.dealy_goal,         View.GONE);
        views.setViewVisibility(R.id.water_count,        View.GONE);
        views.setViewVisibility(R.id.water_glass_target, View.GONE);
        views.setViewVisibility(R.id.plus,               View.GONE);
        views.setViewVisibility(R.id.minus,              View.GONE);
        views.setViewVisibility(R.id.click_overlay,      View.GONE);
        views.setViewVisibility(R.id.water3_hint_text,   View.VISIBLE);
    }

    /**
     * The intent that opens the target screen is not launched directly. It is packed as
     * "single_tap_action", with the label "Set Target", inside an intent to the configure activity
     * marked as reconfigure. Request code ×10+3 keeps it apart from the plus and minus codes.
     */
    public static PendingIntent createTargetPendingIntent(int appWidgetId, Context context) {
        Intent targetIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WaterTargetActivity3.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        targetIntent.setData(Uri.parse("water3://target/" + appWidgetId));
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent hintTapIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        hintTapIntent.putExtra("reconfigure", true);
        hintTapIntent.putExtra("single_tap_action", targetIntent);
        hintTapIntent.putExtra("action_label", "Set Target");
        hintTapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId * 10 + 3, hintTapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * For each flagged instance, either shows the hint layout, when no capture region is saved, or
     * starts a background blur task for the saved region.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager am = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(am, context, WaterIntakeWidget3R.class);
        if (ids == null) return;

        for (int appWidgetId : ids) {
            // The flag is read from the default preferences and is the same key for every id, so
            // all instances are either processed or skipped together.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isPro = sp.getBoolean("WaterIntakeWidget3R", false);
            if (!isPro) continue;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float widthDp  = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float heightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            // A capture exists only when the saved origin is non-negative and both saved sizes are
            // positive.
            boolean hasCapture = x >= 0 && y >= 0 && widthDp > 0 && heightDp > 0;

            if (!hasCapture) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.water_intake_widget3_r);
                showHintOnly(views);
                views.setOnClickPendingIntent(R.id.water3_hint_text, createTargetPendingIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                continue;
            }

            // Each instance with a capture gets its own named HandlerThread. The thread is handed
            // to the task together with the region.
            HandlerThread ht = new HandlerThread(StringFormatter.concat("WaterIntake3HintBlur-", appWidgetId));
            ht.start();
            new Handler(ht.getLooper()).post(
                    new WidgetHintTask(appContext, x, y, (int) widthDp, (int) heightDp,
                            appWidgetId, ht, 5));
        }
    }

    /**
     * Redraws every instance with its current options. Count changes and time broadcasts use this,
     * because all instances show one shared count.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, WaterIntakeWidget3R.class);
        if (ids == null) return;
        for (int appWidgetId : ids) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Clamps the count to 0..24750 and writes today's stamp with it, so getTodayWaterMl does not
     * zero the value just saved. For example, minus at 0 gives −250, stored as 0.
     */
    public static void saveWaterCount(int ml, Context context) {
        if (ml < 0) ml = 0;
        if (ml > 24750) ml = 24750;
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
        context.getApplicationContext()
                .getSharedPreferences("WaterIntakeMl3Prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("water_date", dateFmt.format(new Date()))
                .putInt("water_count_ml", ml)
                .apply();
    }

    /**
     * Registers the time receiver when the first instance is added.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * Unregisters when the last instance is removed. If unregistering throws
     * IllegalArgumentException, it is ignored, and the field is only cleared after a successful
     * unregister.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) { }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * The super call runs first, so the standard widget broadcasts still reach onUpdate, onDeleted
     * and the other callbacks.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action == null) return;

        // Reading through getTodayWaterMl applies the day reset before adding 250, so the first
        // tap of a new day stores 250, not yesterday's total plus 250.
        if ("com.renroza.glass.widgets.action.WATER3_PLUS".equals(action)) {
            saveWaterCount(getTodayWaterMl(context) + 250, context);
            updateAllWidgets(context);
            return;
        }

        if ("com.renroza.glass.widgets.action.WATER3_MINUS".equals(action)) {
            saveWaterCount(getTodayWaterMl(context) - 250, context);
            updateAllWidgets(context);
            return;
        }

        // Time and date changes redraw all instances, so a day rollover shows the reset count
        // without waiting for a tap.
        if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIME_TICK.equals(action)) {
            updateAllWidgets(context);
        }
    }
}
