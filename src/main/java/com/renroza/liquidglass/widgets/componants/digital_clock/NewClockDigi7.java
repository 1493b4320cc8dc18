/*
 * Draws a home-screen clock widget whose hour and minute digits and date are rendered as bitmaps
 * and placed over a blurred wallpaper background. A static time broadcast receiver, registered on
 * the application context, makes onReceive redraw every instance on each tick, time, date or
 * time-zone change. updateWidget is the single render path used by onUpdate, onReceive and size
 * changes: it picks a licensed or unlicensed layout, formats the time and date, sizes the text
 * from the widget's dimensions, trims transparent margins, and pushes the views. updateAllWidgets
 * instead shows a hint or starts a background blur capture for each instance, depending on whether
 * a capture rectangle was saved.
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
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator4;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.BlurRunnable;
import unnamed.CalendarLaunchSpec;

/**
 * App widget provider for one clock style; all state lives in the static receiver field and in
 * default shared preferences, so instances share it across widget ids.
 */
public class NewClockDigi7 extends AppWidgetProvider {

    /**
     * Time-change receiver shared by every instance in the process; null means not registered,
     * which is what registerTimeReceiver and onDisabled test and reset.
     */
    public static CalendarLaunchSpec receiver;

    static {
        new ConcurrentHashMap<>();
    }

    /**
     * Builds the tap action for the hint layout: it opens the configure activity in reconfigure
     * mode and carries the clock-app intent as the single-tap action, matching the intent
     * updateWidget attaches to the same cl_new view.
     */
    public static PendingIntent createTapPendingIntent(int appWidgetId, Context context) {
        android.content.Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        android.content.Intent openCfg = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        openCfg.putExtra("reconfigure", true);
        openCfg.putExtra("single_tap_action", clockIntent);
        openCfg.putExtra("action_label", "Open Clock");
        openCfg.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, openCfg, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Called for the ids the system asks to refresh; the receiver check here also re-registers
     * after the process was restarted and the static field reset to null.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Keeps the theme checker service running whenever widgets update, so background colour
        // changes can be picked up.
        ServiceHelper.startServiceIfNotStarted(context, NewClockDigi7.class, ThemeCheckerService.class);

        if (receiver == null) {
            registerTimeReceiver(context);
        }

        // Perform update for each widget instance
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Registration goes through the application context because a manifest receiver's own context
     * may not register receivers, and time-tick broadcasts reach only receivers registered at
     * runtime. The null check makes repeated calls harmless.
     */
    public static void registerTimeReceiver(Context context) {
        if (receiver == null) {
            receiver = new CalendarLaunchSpec(17);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // From API 33 the overload that takes a flags argument is used; older releases only
            // have the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, 4);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Called outside the normal update cycle to refresh every placed instance through either a
     * hint view or a background blur job, never through updateWidget directly.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi7.class);

        // getWidgetIds may return null, in which case nothing is drawn.
        if (widgetIds != null) {
            for (int id : widgetIds) {
                AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(id, context);
                int y = WidgetConfigureActivity.getSavedY(id, context);
                float width = WidgetConfigureActivity.getSavedWidth(id, context);
                float height = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appContext = context.getApplicationContext();

                // A negative position or a non-positive size means no capture rectangle was saved
                // for this id, so a hint message replaces the clock and a tap opens the configure
                // screen.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    RemoteViews hint = new RemoteViews(appContext.getPackageName(), R.layout.new_clock_digi7_you);
                    hint.setViewVisibility(R.id.main_font, View.GONE);
                    hint.setViewVisibility(R.id.date, View.GONE);
                    hint.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    hint.setOnClickPendingIntent(R.id.cl_new, createTapPendingIntent(id, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager1, id, hint);
                } else {
                    // Each blur job gets its own named handler thread, which is also handed to the
                    // runnable, so the capture work runs off the caller's thread.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("NewClockDigi7HintBlur-", id));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new BlurRunnable(appContext, x, y, (int) width, (int) height, id, thread, 23));
                }
            }
        }
    }

    /**
     * Renders one instance from preferences, the blur cache and the widget's current size options,
     * then pushes the views; the time and date parts run only when options is non-null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The licence flag is stored under this class's simple name; when it is false the
        // unlicensed layout is used and its tap leads to licence recovery.
        boolean r = preferences.getBoolean(NewClockDigi7.class.getSimpleName(), false);
        // Below this minimum height the widget counts as short and its text size is capped by
        // widget_max_width_for_scaling instead of by its height.
        int thresholdHeight = preferences.getInt("widget_min_height_threshold", 145);
        int defaultWidgetSize = preferences.getInt("widget_max_width_for_scaling", 200);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

        if (!r) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.new_clock_digi7_you);
            // No cached blur bitmap leaves the layout's own background in place.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLight = config.getDarkLightColor();
                // A zero dark/light colour means no overlay; otherwise the bitmap is copied as
                // mutable because a Canvas can only draw into a mutable bitmap.
                if (darkLight != 0) {
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint ov = WidgetHelpers.createColorPaint(darkLight);
                    // SRC_ATOP paints the colour only where the blur already has alpha, so
                    // transparent corners stay transparent.
                    ov.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(ov);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = config.getTintColor();
                // Zero tint means no colour filter; any other value tints the whole background
                // image.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Shows or hides an extra background layer meant to raise text contrast, based on the
            // improve_visibility preference.
            boolean enabledT = preferences.getBoolean("improve_visibility", false);
            if (enabledT) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.main_font, View.VISIBLE);

            // One resolved text colour is applied as a colour filter to both the time and the date
            // bitmaps, so they always match.
            int c = WidgetHelper.resolveTextColor(context, views, R.id.date, 0);
            views.setInt(R.id.main_font, "setColorFilter", c);
            views.setInt(R.id.date, "setColorFilter", c);

            // Same tap intent as createTapPendingIntent builds, so both layouts open the configure
            // activity with the clock app as the single-tap action.
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent openCfg = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            openCfg.putExtra("reconfigure", true);
            openCfg.putExtra("single_tap_action", clockIntent);
            openCfg.putExtra("action_label", "Open Clock");
            openCfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent tapIntent = WidgetTapIntents.getActivity(context, appWidgetId, openCfg, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.cl_new, tapIntent);
        }

        // Add current time
        SimpleDateFormat timeFormat;
        // The patterns have no separator, so 9:05 PM becomes "0905" in 12-hour mode and "2105" in
        // 24-hour mode; the renderer gets four digits only.
        boolean use24Hour = preferences.getBoolean("enable_24_hour_clock", false);
        if (use24Hour) {
            timeFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
        } else {
            timeFormat = new SimpleDateFormat("hhmm", Locale.getDefault());
        }
        String currentTime = WidgetUtils.formatNow(timeFormat);

        // Add current date
        String dateFormatPref = preferences.getString("widget_date_format", "dd MMMM, EEEE");
        // Maps the stored date-format choice to a display pattern with the weekday; an
        // unrecognised preference value keeps this default.
        String datePattern = "dd MMMM, EEEE";

        switch (dateFormatPref) {
            case "dd MMMM yyyy":
                datePattern = "dd MMMM, EEEE";
                break;
            case "MMMM dd yyyy":
                datePattern = "MMMM dd, EEEE";
                break;
            case "yyyy MMMM dd":
                datePattern = "EEEE, MMMM dd";
                break;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
        String currentDate = WidgetUtils.formatNow(dateFormat);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Example: minWidth 250, minHeight 110, threshold 145, cap 200 gives size 200 because
            // the widget is short; with minHeight 180 it would be min(250, 180) = 180.
            int size;
            if (minHeight < thresholdHeight) {
                size = Math.min(minWidth, defaultWidgetSize);
            } else {
                size = Math.min(minWidth, minHeight);
            }

            // A positive stored height fixes cl_new at that many dp; otherwise -1 px is passed as
            // the layout height.
            int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, NewClockDigi7.class.getName());
            if (heightDp > 0) {
                views.setViewLayoutHeight(R.id.cl_new, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.cl_new, -1f, TypedValue.COMPLEX_UNIT_PX);
            }

            // Height is clamped to size, so no height or a too-large one falls back to size. With
            // size 200 and heightDp 120, sizeH is 0.6; with no stored height sizeH is 1.
            if (heightDp <= 0 || heightDp >= size) {
                heightDp = size;
            }
            float sizeH = size > 0 ? Math.min(1f, (float) heightDp / (float) size) : 1f;

            float canvasSize = heightDp;
            // Everything below scales from this height, e.g. 120 dp gives a font size of 142 (120
            // × 1.19 = 142.8, truncated).
            int layerFontSize = (int)(canvasSize * 1.19f); // main clock layer font size
            int[] fontSizes = {72};
            int[] colors ={17, 17, 35,35};

            Bitmap fontBitmap = TextBitmapCreator4.createTextBitmap(context, currentTime.toUpperCase(),
                    layerFontSize, fontSizes, colors, false, 0.01f);

            if (fontBitmap != null) {
                // Crops the time bitmap to its visible glyphs plus a small margin, so the digits
                // fill the image view instead of carrying the renderer's transparent padding.
                int w = fontBitmap.getWidth(), h = fontBitmap.getHeight();
                if (w > 0 && h > 0) {
                    int[] px = new int[w * h];
                    fontBitmap.getPixels(px, 0, w, 0, 0, w, h);
                    // Bounds start inverted (left = w, right = -1) so the first visible pixel sets
                    // all four, and a fully transparent bitmap leaves right < left.
                    int left = w, right = -1, top = h, bottom = -1;
                    // Pixels with alpha above this count as visible
                    final int ALPHA_THRESHOLD = 10;
                    for (int y = 0; y < h; y++) {
                        int base = y * w;
                        for (int x = 0; x < w; x++) {
                            // Shifting the ARGB int right by 24 yields the alpha byte; faint
                            // anti-aliasing at alpha 10 or below is ignored.
                            int alpha = (px[base + x] >>> 24) & 0xFF;
                            if (alpha > ALPHA_THRESHOLD) {
                                if (x < left) left = x;
                                if (x > right) right = x;
                                if (y < top) top = y;
                                if (y > bottom) bottom = y;
                            }
                        }
                    }
                    // Skipped when no pixel passed the threshold, keeping the bitmap uncropped.
                    if (right >= left && bottom >= top) {
                        // Same padding on every side of the visible area
                        float padPercentTime = 0.02f;
                        // Padding is 2% of the shorter side and at least 1 px, e.g. 400 × 150
                        // gives 3 px, so a glyph starting at x = 10 is cut from x = 7; the min and
                        // max calls keep the box inside the bitmap.
                        int padTimeX = Math.max(1, (int)(Math.min(w, h) * padPercentTime));
                        int padTimeY = Math.max(1, (int)(Math.min(w, h) * padPercentTime));
                        int cl = Math.max(0, left - padTimeX);
                        int ct = Math.max(0, top - padTimeY);
                        int cr = Math.min(w - 1, right + padTimeX);
                        int cb = Math.min(h - 1, bottom + padTimeY);
                        int cw = (cr - cl + 1);
                        int ch = (cb - ct + 1);
                        if (cw > 0 && ch > 0) {
                            fontBitmap = Bitmap.createBitmap(fontBitmap, cl, ct, cw, ch);
                        }
                    }
                }
            }

            // Margins follow the height, e.g. 120 dp gives a 21 dp bottom margin and a 6 dp end
            // margin on the time view.
            int margin = (int)(canvasSize * 0.18f);
            views.setViewLayoutMargin(R.id.main_font, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.main_font, RemoteViews.MARGIN_END, (int) (canvasSize * 0.05f), TypedValue.COMPLEX_UNIT_DIP);

            // Date text is drawn at 8.5% of the height, about 10.2 for 120 dp, with 64 passed as
            // the layer width.
            int dateLayerWidth = 64;
            // Date text is drawn in uppercase
            float dateScale = 0.085f;
            float dateFontSize = canvasSize * dateScale;
            Bitmap dateBitmap = TextBitmapCreatorL.createTextBitmap(context, currentDate.toUpperCase(),
                    dateFontSize, dateLayerWidth, 17, false, 0.07f);

            // Trim equal transparent space from top and bottom, scaled by the height ratio
            if (dateBitmap != null && !(sizeH >= 1f) && !(sizeH <= 0f)) {
                // Runs only when sizeH is strictly between 0 and 1, i.e. the stored height is
                // smaller than size; at full size the date bitmap is left as rendered.
                int w = dateBitmap.getWidth(), h = dateBitmap.getHeight();
                if (w > 0 && h > 2) {
                    // Stays 0 when the bitmap has no alpha channel, is fully transparent, or
                    // reading pixels throws, and any of those leaves the date uncropped.
                    int btmBlank = 0;
                    try {
                        int w2 = dateBitmap.getWidth(), h2 = dateBitmap.getHeight();
                        int firstNonTransparentY = 0;
                        int lastNonTransparentY = h2 - 1;

                        // Rows are read one at a time into a reusable buffer, and here any
                        // non-zero alpha counts as content, unlike the threshold of 10 used for
                        // the time bitmap.
                        if (w2 > 0 && h2 > 0 && dateBitmap.hasAlpha()) {
                            int[] rowPixels = new int[w2];
                            // Find first non-transparent row
                            for (int y = 0; y < h2; y++) {
                                dateBitmap.getPixels(rowPixels, 0, w2, 0, y, w2, 1);
                                boolean hasPixel = false;
                                for (int x = 0; x < w2; x++) {
                                    if ((rowPixels[x] >>> 24) != 0) {
                                        hasPixel = true;
                                        break;
                                    }
                                }
                                if (hasPixel) {
                                    firstNonTransparentY = y;
                                    break;
                                }
                            }

                            // Find last non-transparent row
                            for (int y = h2 - 1; y >= 0; y--) {
                                dateBitmap.getPixels(rowPixels, 0, w2, 0, y, w2, 1);
                                boolean hasPixel = false;
                                for (int x = 0; x < w2; x++) {
                                    if ((rowPixels[x] >>> 24) != 0) {
                                        hasPixel = true;
                                        break;
                                    }
                                }
                                if (hasPixel) {
                                    lastNonTransparentY = y;
                                    break;
                                }
                            }

                            // Calculate blank space at top and bottom
                            int topBlank = firstNonTransparentY;
                            // Taking the smaller blank band lets the same amount be cut from top
                            // and bottom without touching glyphs and keeps the text centred; e.g.
                            // 6 px above and 4 below allows at most 4 each side.
                            int bottomBlank = (h2 - 1) - lastNonTransparentY;
                            btmBlank = Math.min(topBlank, bottomBlank);
                        }
                    } catch (Exception e) {
                        btmBlank = 0;
                    }

                    // The cut per side comes from scaledCrop using the blank band and sizeH; the
                    // result is accepted only if it is positive and leaves at least one row.
                    if (btmBlank > 0) {
                        int verticalPadding = WidgetHelper.scaledCrop(1, sizeH, btmBlank);
                        if (verticalPadding > 0) {
                            int targetHeight = h - (verticalPadding * 2);
                            if (targetHeight >= 1) {
                                try {
                                    // Keep the date bitmap centered
                                    Bitmap croppedDate = Bitmap.createBitmap(dateBitmap, 0, verticalPadding, w, targetHeight);
                                    // The original density is copied so the crop is scaled like
                                    // the uncropped bitmap when shown.
                                    croppedDate.setDensity(dateBitmap.getDensity());
                                    dateBitmap = croppedDate;
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                }
            }

            // The date sits 62% of the height below the top, e.g. 74 dp for 120 dp (74.4
            // truncated).
            int pt = (int) (heightDp * 0.62f);  // top margin
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, pt, TypedValue.COMPLEX_UNIT_DIP);

            // Either bitmap may be null if its renderer returned none.
            views.setImageViewBitmap(R.id.main_font, fontBitmap);
            views.setImageViewBitmap(R.id.date, dateBitmap);
        }

        // Every branch, including the unlicensed layout and a missing options bundle, ends by
        // pushing the views for this id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Redraws with the new size at once, then lets the configure activity schedule a resize
     * follow-up for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * The base call still dispatches the standard widget actions; the time actions are handled
     * here, and the registered time receiver may also lead into this path.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi7.class);

            // Every placed instance is redrawn because time and date are shared by all of them.
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    /**
     * Runs when the first instance is placed, so the receiver exists before any tick is needed.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * Runs after the last instance is removed; unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered, which is swallowed and leaves the field unchanged.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                // Clearing the field lets a later onEnabled or onUpdate register a fresh receiver.
                receiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Per-id stored data for the removed widgets is handed to the shared cleanup helper.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
