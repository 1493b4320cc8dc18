/*
 * Renders a home-screen clock widget as bitmaps: the time and date are drawn as images sized to
 * the widget's reported dimensions, over a blurred wallpaper background. When the license
 * preference is false, an unlicensed layout is shown instead. One static ClockTickReceiver is
 * registered on the application context when the widget is enabled or updated, and it is
 * unregistered in onDisabled. That receiver and the time broadcasts seen in onReceive both lead to
 * updateWidget for every instance. updateHintWidgets is a separate path that either shows a hint
 * text or hands the work to a WidgetHintUpdater2 on a per-widget HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.digital_clock;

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
import android.os.Build;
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
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorBorder;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ClockTickReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class Analog13WidgetR extends AppWidgetProvider {

    private static final ConcurrentHashMap<Integer, Bitmap> mColonBitmached = new ConcurrentHashMap<>();

    /**
     * Static, so one registration serves every instance and every provider object; null means not
     * registered, which registerTimeReceiver checks and onDisabled restores after a successful
     * unregister.
     */
    public static ClockTickReceiver clockReceiver;

    /**
     * Builds the same configure-screen tap intent that updateWidget builds inline: reconfigure
     * mode, with the clock intent carried as the single-tap action and its label. Used here by the
     * hint layout.
     */
    public static PendingIntent createTapPendingIntent(int appWidgetId, Context context) {
        Intent tapAction = ClockIntentHelper.getClockIntent(context);
        Intent intent = WidgetUtils.createConfigureIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", tapAction);
        intent.putExtra("action_label", "Open Clock");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void registerTimeReceiver(Context context) {
        // The null check keeps repeated onEnabled or onUpdate calls from registering a second
        // receiver.
        if (clockReceiver == null) {
            clockReceiver = new ClockTickReceiver(12);
            IntentFilter filter = WidgetUtils.createTimeFilter("android.intent.action.TIME_TICK", "android.intent.action.TIME_SET", "android.intent.action.DATE_CHANGED", "android.intent.action.TIMEZONE_CHANGED");
            // The three-argument registerReceiver overload with a flags value exists only from API
            // 33, so older versions use the two-argument form; both register on the application
            // context so the receiver outlives this call's context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockReceiver, filter, 4);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at the new size first, then asks the configure activity to schedule its resize
        // handling for this id.
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The IllegalArgumentException from an unregistered receiver is swallowed; the field is
        // cleared only when unregistering succeeds.
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only the four time-related actions trigger a redraw here; everything else is left to the
        // base class, which dispatches update, delete and options callbacks.
        if ("android.intent.action.TIME_TICK".equals(intent.getAction()) || "android.intent.action.TIME_SET".equals(intent.getAction()) || "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction()) || "android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Redraws every instance of this provider, not only one id, since all of them show the
            // same time.
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog13WidgetR.class);
            for (int appWidgetId : widgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A static field is null again after the process restarts, so onUpdate re-registers the
        // receiver if needed, besides starting the theme service.
        ServiceHelper.startServiceIfNotStarted(context, Analog13WidgetR.class, ThemeCheckerService.class);
        if (clockReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static void updateHintWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, Analog13WidgetR.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int widgetX = WidgetConfigureActivity.getSavedX(widgetId, context);
                int widgetY = WidgetConfigureActivity.getSavedY(widgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();
                // A negative saved position or a non-positive saved size means nothing was
                // captured for this widget, so it gets the hint text with a tap into the configure
                // screen and the loop moves on.
                if (widgetX < 0 || widgetY < 0 || savedWidth <= 0.0f || savedHeight <= 0.0f) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.new_clock_digi7_you);
                    views.setViewVisibility(R.id.main_font, View.GONE);
                    views.setViewVisibility(R.id.date, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.cl_new, createTapPendingIntent(widgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
                    continue;
                }
                // Each widget gets its own named thread, and the thread itself is passed to the
                // updater along with the saved position and size.
                HandlerThread thread = new HandlerThread(StringFormatter.formatWithInt("Analog13WidgetRHintBlur-", widgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintUpdater2(appContext, widgetX, widgetY, (int) savedWidth, (int) savedHeight, widgetId, thread, 23));
            }
        }
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. The licensed or unlicensed layout is
     * chosen first; both then go through the time, date and sizing code below.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean clock_licensed = prefs.getBoolean("Analog13WidgetR", false);
        // Defaults of 145 and 200 apply until the preferences hold other values; they feed the
        // effectiveSize choice further down.
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widthScalingLimit = prefs.getInt("widget_max_width_for_scaling", 200);
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        RemoteViews views;
        if (!clock_licensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The unlicensed layout only wires its root to the license recovery intent; no
            // background or tint is set.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.new_clock_digi7_you);
            Bitmap localBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Tint and dark/light overlay come from BlurConfig.
            if (localBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                // The overlay is painted with SRC_ATOP on a copy, so colour lands only where the
                // wallpaper bitmap already has alpha. The copy is mutable because Canvas needs a
                // mutable bitmap.
                int overlay = cfg.getDarkLightColor();
                if (overlay != Color.TRANSPARENT) {
                    Bitmap mutable = localBitmap.copy(localBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = WidgetHelpers.createColorPaint(overlay);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    localBitmap = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, localBitmap);
                // The tint is a colour filter on the ImageView, separate from the overlay baked
                // into the pixels above; each one is skipped when its colour is TRANSPARENT.
                int tint = cfg.getTintColor();
                if (tint != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            if (prefs.getBoolean("improve_visibility", false)) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.main_font, View.VISIBLE);
            // One colour from WidgetHelper tints both the time and the date images, so they always
            // match.
            int color = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.date, 0);
            views.setInt(R.id.main_font, "setColorFilter", color);
            views.setInt(R.id.date, "setColorFilter", color);
            // Tapping opens the configure screen, which carries the clock
            // intent as the single-tap action.
            Intent clockActionIntent = ClockIntentHelper.getClockIntent(context);
            Intent configureIntent = WidgetUtils.createConfigureIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", clockActionIntent);
            configureIntent.putExtra("action_label", "Open Clock");
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.cl_new, WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        }
        // Neither pattern has a separator or AM/PM: 14:05 renders as "1405" in 24-hour mode and
        // "0205" otherwise.
        SimpleDateFormat timeFormat = prefs.getBoolean("enable_24_hour_clock", false) ? new SimpleDateFormat("HHmm", Locale.getDefault()) : new SimpleDateFormat("hhmm", Locale.getDefault());
        String timeString = WidgetUtils.formatDate(timeFormat);
        String dateFormatSetting = prefs.getString("widget_date_format", "dd MMMM, EEEE");
        String datePattern;
        // Maps the stored setting to a display pattern that drops the year and adds the weekday;
        // unknown values fall back to the same pattern as "dd MMMM yyyy".
        switch (dateFormatSetting) {
            case "dd MMMM yyyy": {
                datePattern = "dd MMMM, EEEE";
                break;
            }
            case "MMMM dd yyyy": {
                datePattern = "MMMM dd, EEEE";
                break;
            }
            case "yyyy MMMM dd": {
                datePattern = "EEEE, MMMM dd";
                break;
            }
            default: {
                datePattern = "dd MMMM, EEEE";
                break;
            }
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
        String dateString = WidgetUtils.formatDate(dateFormat);
        if (appWidgetOptions != null) {
            int minWidth = appWidgetOptions.getInt("appWidgetMinWidth");
            int minHeight = appWidgetOptions.getInt("appWidgetMinHeight");
            // Short widgets, below the height threshold, size from width capped at the limit:
            // minWidth 300 and minHeight 120 give min(300, 200) = 200. Otherwise the smaller side
            // wins: 300 by 180 gives 180.
            int effectiveSize = (minHeight < heightThreshold) ? Math.min(minWidth, widthScalingLimit) : Math.min(minWidth, minHeight);
            int customHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, Analog13WidgetR.class.getName());
            if (customHeightDp > 0) {
                // The else branch sets -1 in px, which is MATCH_PARENT.
                views.setViewLayoutHeight(R.id.cl_new, customHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.cl_new, -1, TypedValue.COMPLEX_UNIT_PX);
            }
            // A custom height is used only when it is smaller than effectiveSize: custom 150 with
            // effective 200 gives displayHeight 150.
            int displayHeight = (customHeightDp > 0 && customHeightDp < effectiveSize) ? customHeightDp : effectiveSize;
            // Never above 1, and 1 when effectiveSize is 0, which avoids dividing by zero. With
            // the numbers above, 150 / 200 gives 0.75.
            float scaleFactor = (effectiveSize > 0) ? Math.min(1, (float) displayHeight / effectiveSize) : 1;
            float fillRatioX = 0.66f;
            int[] outlineValues = {17, 17, 35, 35};
            int[] shadowValues = {17, 17, 17, 17};
            // The time text is asked for at 66% of displayHeight, so 200 gives 132.
            Bitmap clockBitmap = TextBitmapCreatorBorder.createTextBitmap(context, timeString.toUpperCase(),
                    (int) (displayHeight * fillRatioX), 73, outlineValues, false, 2.0f, shadowValues);
            // Crop the clock bitmap to its visible pixels plus a small padding.
            if (clockBitmap != null) {
                int bmpWidth = clockBitmap.getWidth();
                int bmpHeight = clockBitmap.getHeight();
                if (bmpWidth > 0 && bmpHeight > 0) {
                    int[] pixels = new int[bmpWidth * bmpHeight];
                    clockBitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
                    // The box starts inverted, so a bitmap with no pixel above alpha 10 leaves
                    // maxX below minX and skips the crop.
                    int minX = bmpWidth, minY = bmpHeight, maxX = -1, maxY = -1;
                    for (int y = 0; y < bmpHeight; y++) {
                        int row = y * bmpWidth;
                        for (int x = 0; x < bmpWidth; x++) {
                            int a = (pixels[row + x] >>> 24) & 0xFF;
                            if (a > 10) {
                                if (y < minY) minY = y;
                                if (y > maxY) maxY = y;
                                if (x < minX) minX = x;
                                if (x > maxX) maxX = x;
                            }
                        }
                    }
                    if (maxX >= minX && maxY >= minY) {
                        // Padding is 2% of the smaller side, at least 1 pixel: 400 by 132 gives
                        // 2.64, truncated to 2. It is clamped to the bitmap edges below.
                        int padding = Math.max(1, (int) (Math.min(bmpWidth, bmpHeight) * 0.02f));
                        int cropLeft = Math.max(0, minX - padding);
                        int cropTop = Math.max(0, minY - padding);
                        int cropRight = Math.min(bmpWidth - 1, maxX + padding);
                        int cropBottom = Math.min(bmpHeight - 1, maxY + padding);
                        int cropWidth = cropRight - cropLeft + 1;
                        int cropHeight = cropBottom - cropTop + 1;
                        if (cropWidth > 0 && cropHeight > 0) {
                            clockBitmap = Bitmap.createBitmap(clockBitmap, cropLeft, cropTop, cropWidth, cropHeight);
                        }
                    }
                }
            }
            // 18% of displayHeight. Example: 200 gives 36.
            int clockMarginTop = (int) (displayHeight * 0.18f);
            // The value is applied as a bottom margin in dp, despite the variable's name.
            views.setViewLayoutMargin(R.id.main_font, RemoteViews.MARGIN_BOTTOM, clockMarginTop, TypedValue.COMPLEX_UNIT_DIP);
            float fillRatioX_ = 0.085f;
            // The date text size is 8.5% of displayHeight, so 200 gives 17.
            Bitmap datePillBitmap = TextBitmapCreatorL.createTextBitmap(context, dateString.toUpperCase(), displayHeight * fillRatioX_, 0x00000040, 0x00000011, false, 0.07f);
            // When scaled down, trim the transparent rows above and below the date text.
            if (datePillBitmap != null && scaleFactor < 1.0f && scaleFactor > 0.0f) {
                int cropWidth = datePillBitmap.getWidth();
                int cropHeight = datePillBitmap.getHeight();
                if (cropWidth > 0 && cropHeight > 2) {
                    int bmpScaledWidth_ = datePillBitmap.getWidth();
                    int bmpScaledHeight_ = datePillBitmap.getHeight();
                    int cropAmountY_ = 0;
                    if (bmpScaledWidth_ > 0 && bmpScaledHeight_ > 0 && datePillBitmap.hasAlpha()) {
                        try {
                            int[] pPixels_ = new int[bmpScaledWidth_];
                            int every_ = 0;
                            // Counts fully transparent rows from the top; every_ ends at the first
                            // row holding any pixel with nonzero alpha.
                            for (; every_ < bmpScaledHeight_; every_++) {
                                datePillBitmap.getPixels(pPixels_, 0, bmpScaledWidth_, 0, every_, bmpScaledWidth_, 1);
                                boolean stop_ = false;
                                for (int p_ : pPixels_) {
                                    if ((p_ >>> 24) != 0) {
                                        stop_ = true;
                                        break;
                                    }
                                }
                                if (stop_) break;
                            }
                            // If every row was transparent, every_ equals the height and nothing
                            // is cropped.
                            if (every_ < bmpScaledHeight_) {
                                int bottom_ = 0;
                                // Counts transparent rows from the bottom, bounded so the scan
                                // never passes the first content row found from the top.
                                for (; bottom_ < bmpScaledHeight_ - every_ - 1; bottom_++) {
                                    datePillBitmap.getPixels(pPixels_, 0, bmpScaledWidth_, 0, bmpScaledHeight_ - 1 - bottom_, bmpScaledWidth_, 1);
                                    boolean stop2_ = false;
                                    for (int p_ : pPixels_) {
                                        if ((p_ >>> 24) != 0) {
                                            stop2_ = true;
                                            break;
                                        }
                                    }
                                    if (stop2_) break;
                                }
                                // Uses the smaller of the two counts, so the same amount comes off
                                // top and bottom and the text stays vertically centred.
                                cropAmountY_ = Math.min(every_, bottom_);
                            }
                        } catch (Exception ignored_) {
                        }
                    }
                    if (cropAmountY_ > 0) {
                        // The result of roundScaledDifference replaces the amount, and the crop is
                        // applied only if it is still positive.
                        cropAmountY_ = WidgetHelper.roundScaledDifference(1.0f, scaleFactor, cropAmountY_);
                        if (cropAmountY_ > 0) {
                            // The amount is removed from both ends: height 40 with an amount of 6
                            // leaves 28. The crop is skipped if nothing would remain.
                            int scaledHeight = cropHeight - cropAmountY_ * 2;
                            if (scaledHeight >= 1) {
                                try {
                                    Bitmap cropped = Bitmap.createBitmap(datePillBitmap, 0, cropAmountY_, cropWidth, scaledHeight);
                                    // Keeps the source density, so the cropped bitmap is displayed
                                    // at the same scale as the original.
                                    cropped.setDensity(datePillBitmap.getDensity());
                                    datePillBitmap = cropped;
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }
            // 62% of displayHeight. Example: 200 gives 124.
            int datePillMarginTop = (int) (displayHeight * 0.62f);
            // 62% of displayHeight is used as a top margin in dp, which places the date below the
            // time.
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, datePillMarginTop, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.main_font, clockBitmap);
            views.setImageViewBitmap(R.id.date, datePillBitmap);
        }
        // Pushed in every case. When the widget options are null, the views go out without time or
        // date bitmaps or any sizing.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
