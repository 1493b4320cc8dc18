/*
 * Renders a home-screen clock widget whose time and date are drawn as bitmaps into RemoteViews
 * over a cached, blurred wallpaper background. A time-change receiver is registered once on the
 * application context and kept in a shared static field, which is cleared again when the last
 * widget is disabled. Each redraw goes through updateWidget. It picks a locked or a full layout
 * from a boolean preference, then sizes the text from the host's minimum width and height options
 * and crops the rendered bitmaps. refreshHintBlur either starts a background blur per widget, each
 * on its own HandlerThread, or shows a hint when no geometry has been saved.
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CalendarLaunchSpec;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.BlurRunnable;
import unnamed.WidgetUtils;

public class NewClockDigi11 extends AppWidgetProvider {

    /**
     * Shared by every instance in the process. Null means not registered. registerTimeReceiver
     * sets it, and onDisabled resets it only after a successful unregister.
     */
    public static CalendarLaunchSpec clockTickReceiver = null;

    static {
        new ConcurrentHashMap<>();
    }

    /**
     * Builds the tap target used by the hint layout. It is the same reconfigure intent that
     * updateWidget builds inline. The clock-app intent rides along as the "single_tap_action"
     * extra. FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these new extras.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent reconfigureIntent = WidgetUtils.intentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        reconfigureIntent.putExtra("reconfigure", true);
        reconfigureIntent.putExtra("single_tap_action", clockIntent);
        reconfigureIntent.putExtra("action_label", "Open Clock");
        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void registerTimeReceiver(Context context) {
        // Register only once
        if (clockTickReceiver == null) {
            // The static null check above is the only guard against registering a second receiver.
            // Both onEnabled and onUpdate can reach this method.
            clockTickReceiver = new CalendarLaunchSpec(11);
            IntentFilter filter = WidgetUtils.intentFilterOf(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // Android 13 and later take a flags argument when registering a receiver. Older
            // versions use the two-argument overload. The application context is used because a
            // broadcast receiver's callback context cannot register receivers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockTickReceiver, filter, 4);
            } else {
                context.getApplicationContext().registerReceiver(clockTickReceiver, filter);
            }
        }
    }

    /**
     * Starts a background blur for every widget with a saved position and size,
     * otherwise shows the hint text on the widget.
     */
    public static void refreshHintBlur(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, NewClockDigi11.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int left = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int top = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A negative saved x or y, or a width or height of zero or less, sends the widget
                // to the hint layout instead of starting a blur.
                if (left >= 0 && top >= 0 && !(width <= 0.0f) && !(height <= 0.0f)) {
                    // Each widget gets its own thread, named with its appWidgetId. The runnable
                    // receives that thread along with the saved geometry, which is truncated to
                    // ints.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("NewClockDigi11HintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new BlurRunnable(appContext, left, top, (int) width, (int) height, appWidgetId, thread, 17));
                } else {
                    // The hint branch hides both text images and shows the hint text. It still
                    // wires the tap so the user can open configuration.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.new_clock_digi11);
                    views.setViewVisibility(R.id.main_font, View.GONE);
                    views.setViewVisibility(R.id.date, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.cl_new, createTapIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

    /**
     * Builds the whole RemoteViews for one widget and pushes it at the end in a single update. The
     * time and date bitmaps are only set when the host supplies an options bundle.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        final Context context2 = context;
        final AppWidgetManager appWidgetManager2 = appWidgetManager;
        final int appWidgetId2 = appWidgetId;
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isSubscribed = prefs.getBoolean("NewClockDigi11", false);
        // Default sizing limits apply when these keys were never stored: 145 for the height
        // threshold and 200 for the width cap.
        int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);
        Bundle appWidgetOptions = appWidgetManager2.getAppWidgetOptions(appWidgetId2);
        RemoteViews views;
        // Without the subscription flag, the locked layout is shown and tapping it opens the
        // license recovery intent. The time and date code below still runs against that layout.
        if (!isSubscribed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context2));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.new_clock_digi11);
            Bitmap cachedBlur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (cachedBlur != null) {
                BlurConfig currentBlurConfig = BlurConfig.load(context2);
                int darkenLightAmount = currentBlurConfig.getDarkLightColor();
                // A darken/lighten color of zero means no overlay. Otherwise a mutable copy is
                // painted so the cached bitmap itself is not altered. SRC_ATOP paints only where
                // the blur already has pixels, so transparent corners stay transparent.
                if (darkenLightAmount != 0) {
                    cachedBlur = cachedBlur.copy(cachedBlur.getConfig(), true);
                    Canvas darkenCanvas = new Canvas(cachedBlur);
                    Paint darkenPaint = WidgetHelpers.createColorPaint(darkenLightAmount);
                    darkenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    darkenCanvas.drawPaint(darkenPaint);
                }
                views.setImageViewBitmap(R.id.background_image, cachedBlur);
                // A tint of zero leaves the background unfiltered. Any other value is applied as
                // an ImageView color filter on top of the darkened bitmap.
                int clockTint = currentBlurConfig.getTintColor();
                if (clockTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", clockTint);
                }
            }
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.main_font, View.VISIBLE);
            // One color from the helper tints both the time and date images, so they always match.
            int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.date, 0);
            views.setInt(R.id.main_font, "setColorFilter", textColor);
            views.setInt(R.id.date, "setColorFilter", textColor);
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent reconfigureIntent = WidgetUtils.intentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            reconfigureIntent.putExtra("reconfigure", true);
            reconfigureIntent.putExtra("single_tap_action", clockIntent);
            reconfigureIntent.putExtra("action_label", "Open Clock");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent tapIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.cl_new, tapIntent);
        }
        boolean use24Hour = prefs.getBoolean("enable_24_hour_clock", false);
        // No separator is used. At 9:05 in the evening, "hhmm" yields "0905" and "HHmm" yields
        // "2105".
        String timeString = use24Hour
                ? WidgetUtils.formatNow(new SimpleDateFormat("HHmm", Locale.getDefault()))
                : WidgetUtils.formatNow(new SimpleDateFormat("hhmm", Locale.getDefault()));
        String dateFormat = prefs.getString("widget_date_format", "dd MMMM, EEEE");
        String dateString;
        // The stored key only chooses an ordering, and none of the produced strings contain a
        // year. Every branch puts the weekday in. "dd MMMM yyyy" and any unknown value fall
        // through to the default day-month-weekday form.
        switch (dateFormat) {
            case "yyyy MMMM dd":
                dateString = WidgetUtils.formatNow(new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault()));
                break;
            case "dd MMMM yyyy":
            default:
                dateString = WidgetUtils.formatNow(new SimpleDateFormat("dd MMMM, EEEE", Locale.getDefault()));
                break;
            case "MMMM dd yyyy":
                dateString = WidgetUtils.formatNow(new SimpleDateFormat("MMMM dd, EEEE", Locale.getDefault()));
                break;
        }
        // With a null options bundle, no height, margins or text bitmaps are set, and the layout's
        // own contents stay.
        if (appWidgetOptions != null) {
            int minWidth = appWidgetOptions.getInt("appWidgetMinWidth");
            int minHeight = appWidgetOptions.getInt("appWidgetMinHeight");
            int containerSize;
            // Short widgets size by width capped at MAX_WIDTH_FOR_SCALING, and others by their
            // smaller side. For example, 250×110 gives 110 < 145, so min(250, 200) = 200. A
            // 180×220 widget gives min(180, 220) = 180.
            if (minHeight < MIN_HEIGHT_THRESHOLD) {
                containerSize = Math.min(minWidth, MAX_WIDTH_FOR_SCALING);
            } else {
                containerSize = Math.min(minWidth, minHeight);
            }
            int targetLayoutHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, NewClockDigi11.class.getName());
            // A positive stored height is applied in dp. Otherwise -1 is passed, which is the
            // MATCH_PARENT layout value.
            if (targetLayoutHeightDp > 0) {
                views.setViewLayoutHeight(R.id.cl_new, (float) targetLayoutHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.cl_new, -1, TypedValue.COMPLEX_UNIT_PX);
            }
            int maxContainerPx = containerSize;
            int actualPx;
            // The target height wins only when it is positive and smaller than the container. With
            // a container of 200 and a target of 150, actualPx is 150 and scaleFactor is 0.75.
            // Otherwise actualPx is 200 and scaleFactor stays 1.
            if (targetLayoutHeightDp > 0 && targetLayoutHeightDp < maxContainerPx) {
                actualPx = targetLayoutHeightDp;
            } else {
                actualPx = maxContainerPx;
            }
            float scaleFactor = 1f;
            if (maxContainerPx > 0) {
                scaleFactor = Math.min(1f, actualPx / (float) maxContainerPx);
            }
            float sizeBase = actualPx;
            // The time glyph size is 75% of the base. With a base of 150 that gives 112.
            int appliedTimeSizePx = (int) (sizeBase * 0.75f);
            String uppercaseTime = timeString.toUpperCase();
            Bitmap timeBmp = TextBitmapCreatorL.createTextBitmap(context, uppercaseTime, appliedTimeSizePx, 77, Gravity.CENTER, false, 0.01f);
            // Crop the time bitmap to its visible pixels plus a small padding
            if (timeBmp != null) {
                int bW = timeBmp.getWidth();
                int bH = timeBmp.getHeight();
                if (bW > 0 && bH > 0) {
                    int alphaThreshold = 10;
                    int[] pixels = new int[bW * bH];
                    timeBmp.getPixels(pixels, 0, bW, 0, 0, bW, bH);
                    int minX = bW, maxX = -1, minY = bH, maxY = -1;
                    for (int y = 0; y < bH; y++) {
                        int rowOffset = y * bW;
                        for (int x = 0; x < bW; x++) {
                            int alpha = (pixels[rowOffset + x] >>> 24) & 0xFF;
                            if (alpha > alphaThreshold) {
                                if (y < minY) minY = y;
                                if (y > maxY) maxY = y;
                                if (x < minX) minX = x;
                                if (x > maxX) maxX = x;
                            }
                        }
                    }
                    if (maxX >= minX && maxY >= minY) {
                        float padPercent = 0.02f;
                        int base = Math.min(bW, bH);
                        int pad = Math.max(1, (int) (base * padPercent));
                        int left = Math.max(0, minX - pad);
                        int top = Math.max(0, minY - pad);
                        int right = Math.min(bW - 1, maxX + pad);
                        int bottom = Math.min(bH - 1, maxY + pad);
                        int cropW = right - left + 1;
                        int cropH = bottom - top + 1;
                        if (cropW > 0 && cropH > 0) {
                            timeBmp = Bitmap.createBitmap(timeBmp, left, top, cropW, cropH);
                        }
                    }
                }
            }
            views.setImageViewBitmap(R.id.main_font, timeBmp);
            // The time's top margin is 18% of the base, in dp. A base of 150 gives 27.
            views.setViewLayoutMargin(R.id.main_font, RemoteViews.MARGIN_TOP, (int) (sizeBase * 0.18f), TypedValue.COMPLEX_UNIT_DIP);
            // The date text is 8.5% of the base. A base of 150 gives 12.75.
            float dateTextPx = sizeBase * 0.085f;
            String uppercaseDate = dateString.toUpperCase();
            Bitmap dateBmp = TextBitmapCreatorL.createTextBitmap(context, uppercaseDate, dateTextPx, 64, Gravity.CENTER, false, 0.07f);
            // Trim equal empty space from the top and bottom of the date bitmap when scaled down
            if (dateBmp != null && scaleFactor < 1f && scaleFactor > 0f) {
                int origW = dateBmp.getWidth();
                int origH = dateBmp.getHeight();
                if (origW > 0 && origH > 2) {
                    int trimThreshold = 1;
                    int offsetTop = 0;
                    int w = dateBmp.getWidth();
                    int h = dateBmp.getHeight();
                    // Bitmaps without alpha are never trimmed, because their rows cannot be
                    // transparent.
                    if (w > 0 && h > 0 && dateBmp.hasAlpha()) {
                        int[] rowPx = new int[w];
                        int topEmpty = 0;
                        try {
                            while (topEmpty < h) {
                                dateBmp.getPixels(rowPx, 0, w, 0, topEmpty, w, 1);
                                boolean rowIsEmpty = true;
                                for (int x = 0; x < w; x++) {
                                    if ((rowPx[x] >>> 24) != 0) {
                                        rowIsEmpty = false;
                                        break;
                                    }
                                }
                                if (rowIsEmpty) {
                                    topEmpty++;
                                } else {
                                    break;
                                }
                            }
                            if (topEmpty < h) {
                                int bottomEmpty = 0;
                                // The bound keeps the bottom scan from reaching the first
                                // non-empty row found by the top scan.
                                while (bottomEmpty < h - topEmpty - 1) {
                                    int y = h - 1 - bottomEmpty;
                                    dateBmp.getPixels(rowPx, 0, w, 0, y, w, 1);
                                    boolean rowIsEmpty = true;
                                    for (int x = 0; x < w; x++) {
                                        if ((rowPx[x] >>> 24) != 0) {
                                            rowIsEmpty = false;
                                            break;
                                        }
                                    }
                                    if (rowIsEmpty) {
                                        bottomEmpty++;
                                    } else {
                                        break;
                                    }
                                }
                                offsetTop = Math.min(topEmpty, bottomEmpty);
                            }
                        } catch (Exception e) {
                            offsetTop = 0;
                        }
                    }
                    if (offsetTop > 0) {
                        // The helper turns the row count into a scaled inset. Equal rows are cut
                        // from both ends. A height of 40 with an inset of 6 keeps 28 rows,
                        // starting at row 6.
                        int inset = WidgetHelper.scaleOffset(1.0f, scaleFactor, offsetTop);
                        if (inset > 0) {
                            int trimmedH = origH - inset * 2;
                            if (trimmedH >= trimThreshold) {
                                try {
                                    Bitmap adjusted = Bitmap.createBitmap(dateBmp, 0, inset, origW, trimmedH);
                                    // Copying the density keeps the trimmed bitmap drawing at the
                                    // same scale as the original. If createBitmap fails, the
                                    // untrimmed bitmap is used.
                                    adjusted.setDensity(dateBmp.getDensity());
                                    dateBmp = adjusted;
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
            // The date's top margin is 62% of the base, in dp. A base of 150 gives 93, which
            // places it below the time.
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, (int) (sizeBase * 0.62f), TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.date, dateBmp);
        }
        // The update is pushed for both layouts, including when no options bundle was available.
        WidgetCaptureUpdates.update(appWidgetManager2, appWidgetId2, views);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registers the time receiver when the first instance of this provider is enabled.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only if unregistering succeeds. After an IllegalArgumentException
        // it keeps its old value.
        if (clockTickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockTickReceiver);
                clockTickReceiver = null;
            } catch (IllegalArgumentException e) {
                // receiver was never registered — safe to ignore
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service for this provider if it is not already running, before
        // any redraw.
        ServiceHelper.startServiceIfNotStarted(context, NewClockDigi11.class, ThemeCheckerService.class);

        // Register the clock tick receiver if not already registered
        if (clockTickReceiver == null) {
            registerTimeReceiver(context);
        }

        // Redraws only the IDs passed in by the host, one at a time.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget broadcasts. Afterwards, any of the
        // four time actions redraws every instance of this provider.
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
            Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, NewClockDigi11.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Passes the deleted IDs to the shared cleanup helper after the base class has handled
        // them.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at once with the new size options, then asks the configure activity to schedule
        // a resize for this widget.
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
