/*
 * Draws a home-screen clock widget that shows the time and date as rendered bitmaps over a
 * blurred, tinted wallpaper, or a license-recovery layout when a stored flag is false. Time, date
 * and timezone broadcasts, host updates and option changes all lead to updateWidget, which
 * rebuilds the RemoteViews and pushes them through WidgetCaptureUpdates. One static receiver, held
 * in a field shared by every instance, is registered on the application context when the widget is
 * enabled or updated and unregistered when the last instance is disabled. refreshHintWidgets
 * either shows a hint layout or starts a background blur for each instance from its saved capture
 * geometry.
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.BlurRunnable;
import unnamed.CalendarLaunchSpec;

public class NewClockDigi4 extends AppWidgetProvider {

    /**
     * Shared by every instance and by the static methods; null means no time receiver is currently
     * registered by this class, which is the only check registerTimeReceiver uses to avoid
     * registering twice.
     */
    public static CalendarLaunchSpec receiver;

    /**
     * Runs when the host resizes the widget: the view is rebuilt at once from the new min sizes,
     * then the configure activity's resize scheduling is asked to handle the same id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-instance cleanup is handed to WidgetCleanup so that saved state for removed ids does
        // not linger.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (receiver != null) {
            try {
                // Unregistering must use the same application context the receiver was registered
                // on in registerTimeReceiver; an IllegalArgumentException, thrown when that
                // context does not hold the receiver, is swallowed.
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions to onUpdate, onDeleted and the
        // rest; the time actions below are handled in addition, after that dispatch.
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance of this provider is redrawn, because the time and date text
            // change for all of them at once.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi4.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme-checking service is started on every update so that it is running whenever a
        // widget of this class exists.
        ServiceHelper.startServiceIfNotStarted(context, NewClockDigi4.class, ThemeCheckerService.class);


        // A static field lives only as long as the process, so after a restart receiver is null
        // again and the registration is repeated here rather than only in onEnabled.
        if (receiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Registers a single receiver for minute ticks, clock changes, date changes and timezone
     * changes; calling it again while one is registered does nothing.
     */
    public static void registerTimeReceiver(Context context) {
        if (receiver == null) {
            receiver = new CalendarLaunchSpec(16);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // From API 33 the overload taking an export flag is used, marking the receiver as not
            // exported; older releases have only the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter,Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    private static final java.util.concurrent.ConcurrentHashMap<Integer, Long> LAST_SEEN = new java.util.concurrent.ConcurrentHashMap<Integer, Long>();
    /**
     * For each instance, checks whether a capture position and size were saved; without them there
     * is nothing to blur, so a tap-to-configure hint is shown instead of the clock.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int ids[] = WidgetUtils.getWidgetIds(mgr, context, NewClockDigi4.class);
        // A null id array ends the refresh early without touching any widget.
        if (ids == null) return;

        for (int id : ids) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(id, context), y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context), h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context ctx = context.getApplicationContext();
            // Any negative coordinate or non-positive size counts as never captured, for example x
            // = -1 from an unset value, and selects the hint path.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi3);
                // Hiding the clock and date images while showing the hint text keeps the hint from
                // overlapping stale bitmaps.
                rv.setViewVisibility(R.id.main_font, View.GONE);
                rv.setViewVisibility(R.id.date, View.GONE);
                rv.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.cl_new, createTapIntent(id, ctx));
                WidgetCaptureUpdates.update(widgetManager, id, rv);
                continue;
            }

            // Each instance gets its own thread named after its id, so the blur for one widget
            // runs off the calling thread; the thread itself is handed to the runnable along with
            // the saved geometry.
            HandlerThread t = new HandlerThread("NewClockDigi4HintBlur-" + id); t.start();
            new Handler(t.getLooper()).post(new BlurRunnable(ctx, x, y, (int) w, (int) h, id, t, 22));
        }
    }
    /**
     * Builds the same tap target that updateWidget attaches: the configure activity in reconfigure
     * mode, carrying the clock-app intent as the single-tap action and "Open Clock" as its label.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent clockIntent = com.renroza.liquidglass.widgets.helper.ClockIntentHelper.getClockIntent(context);
        Intent i = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        i.putExtra("reconfigure", true); i.putExtra("single_tap_action", clockIntent); i.putExtra("action_label", "Open Clock"); i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for the same id,
        // and FLAG_MUTABLE allows the intent to be filled in when it is sent.
        return WidgetTapIntents.getActivity(context, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Builds the whole view for one instance: chooses the licensed or unlicensed layout, then,
     * when the host supplies size options, renders the time and date bitmaps sized from those
     * options, and finally pushes the result.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license state is read as a boolean stored under this class's own name, defaulting to
        // unlicensed.
        boolean isLicensed = defaultPrefs.getBoolean("NewClockDigi4", false);
        // Both sizing thresholds come from preferences, defaulting to a minimum height of 145 and
        // a width cap of 200, and feed the choice of referenceSize further down.
        int CLOCK2_MIN_HEIGHT = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int CLOCK2_MAX_WIDTH = defaultPrefs.getInt("widget_max_width_for_scaling", 200);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.new_clock_digi3);
            // With no blurred wallpaper saved for this id, the background image is left as the
            // layout defines it.
            Bitmap wallpaper = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (wallpaper != null) {
                BlurConfig cfg = BlurConfig.load(context);
                Bitmap bg = wallpaper;
                int tint = cfg.getDarkLightColor();
                if (tint != 0) {
                    // A mutable copy is painted rather than the loaded bitmap; SRC_ATOP draws the
                    // tint only where the wallpaper already has alpha, so transparent areas stay
                    // transparent.
                    bg = wallpaper.copy(wallpaper.getConfig(), true);
                    Canvas c = new Canvas(bg);
                    Paint p = WidgetHelpers.colorPaint(tint);
                    p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, bg);
                int overlayArgb = cfg.getTintColor();
                if (overlayArgb != 0) {
                    // The overlay tint is applied as a color filter on the image view, on top of
                    // the tint already painted into the bitmap; zero skips it.
                    views.setInt(R.id.background_image, "setColorFilter", overlayArgb);
                }
            }
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.main_font, View.VISIBLE);
            // One resolved text color is applied as a color filter to both the time and date
            // images, so the rendered glyph bitmaps take on that color.
            int defaultTextColor = WidgetHelper.resolveTextColor(context, views, R.id.date, 0);
            views.setInt(R.id.main_font, "setColorFilter", defaultTextColor);
            views.setInt(R.id.date, "setColorFilter", defaultTextColor);
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", clockIntent);
            configIntent.putExtra("action_label", "Open Clock");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent clickIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.cl_new, clickIntent);
        }

        boolean is24Hour = defaultPrefs.getBoolean("enable_24_hour_clock", false);
        // The 12-hour pattern has no AM/PM marker, so 13:05 shows as 01:05.
        String timeFormat = is24Hour ? "HH:mm" : "hh:mm";
        String currentTime = WidgetUtils.formatNow(new SimpleDateFormat(timeFormat, Locale.getDefault()));

        String dateFormatPattern = defaultPrefs.getString("widget_date_format", "dd MMMM, EEEE");
        // Each stored pattern is mapped to a year-free form that adds the weekday, and any
        // unrecognised value falls back to the default, so "yyyy MMMM dd" renders like "FRIDAY,
        // MARCH 08".
        switch (dateFormatPattern) {
            case "MMMM dd yyyy":
                dateFormatPattern = "MMMM dd, EEEE";
                break;
            case "yyyy MMMM dd":
                dateFormatPattern = "EEEE, MMMM dd";
                break;
            case "dd MMMM yyyy":
            default:
                dateFormatPattern = "dd MMMM, EEEE";
                break;
        }
        String currentDate = WidgetUtils.formatNow(new SimpleDateFormat(dateFormatPattern, Locale.getDefault()));
        // Without options no size is known, so the time and date bitmaps are not rendered and the
        // update is pushed with only the layout and background.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int referenceSize;
            // A short widget uses its width, capped, as the reference; a taller one uses its
            // smaller side. For 250 by 120 with defaults: 120 < 145, so min(250, 200) = 200; for
            // 180 by 180 it is 180.
            if (minHeight < CLOCK2_MIN_HEIGHT) {
                referenceSize = Math.min(minWidth, CLOCK2_MAX_WIDTH);
            } else {
                referenceSize = Math.min(minWidth, minHeight);
            }


            int live = ResponsiveHeights.heightDp(context, appWidgetId,
                    NewClockDigi4.class.getName());
            // A positive live height pins the root container to that many dp; otherwise it fills
            // the host's cell.
            if (live > 0) views.setViewLayoutHeight(R.id.cl_new, (float) live,
                    android.util.TypedValue.COMPLEX_UNIT_DIP);
            else views.setViewLayoutHeight(R.id.cl_new,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.util.TypedValue.COMPLEX_UNIT_PX);
            int baseRef = referenceSize; // theoretical reference size before the live height is applied
            // A live height smaller than the reference becomes the new reference, so everything
            // below shrinks to fit; a larger one is ignored.
            referenceSize = (live > 0 && live < referenceSize)
                    ? live : referenceSize;

            // Ratio of the live reference size to the theoretical one.
            float scaleRatio = 1f;
            // For baseRef 200 and a live height of 150 this gives 0.75; it never exceeds 1, and it
            // stays 1 when baseRef is not positive.
            if (baseRef > 0) scaleRatio = Math.min(1f, (float) referenceSize / (float) baseRef);


            // At a reference of 200 the time is drawn at 97 units.
            int baseFontSize = (int) (referenceSize * 0.485f);
            int textBoxSize = 74;
            float extraPadding = 0.01f;

            String mainFontText = currentTime.toUpperCase();
            Bitmap rawClockBitmap = TextBitmapCreatorL.createTextBitmap(context, mainFontText, baseFontSize, textBoxSize, 17, false, extraPadding);

            // ── Trim transparent padding around rendered text ──────────────────────
            // Crop to the actual ink bounding box + a small breathing margin.
            Bitmap clockBitmap = rawClockBitmap;
            if (rawClockBitmap != null) {
                int bw = rawClockBitmap.getWidth();
                int bh = rawClockBitmap.getHeight();
                // Scans every pixel for alpha above the threshold to find the ink's bounding box;
                // an empty or zero-sized bitmap is kept as rendered.
                if (bw > 0 && bh > 0) {
                    int[] px = new int[bw * bh];
                    rawClockBitmap.getPixels(px, 0, bw, 0, 0, bw, bh);
                    int tMin = bh, tMax = -1, lMin = bw, rMax = -1;
                    final int alphaThresh = 10; // skip near-invisible anti-alias fringes
                    for (int y = 0; y < bh; y++) {
                        int row = y * bw;
                        for (int x = 0; x < bw; x++) {
                            if (((px[row + x] >>> 24) & 0xFF) > alphaThresh) {
                                if (y < tMin) tMin = y;
                                if (y > tMax) tMax = y;
                                if (x < lMin) lMin = x;
                                if (x > rMax) rMax = x;
                            }
                        }
                    }
                    // If no pixel passes the threshold, tMax stays -1 and the uncropped bitmap is
                    // kept.
                    if (tMax >= tMin && rMax >= lMin) {
                        // Small symmetric breathing margin so the crop never eats the ink.
                        int margin = Math.max(1, (int) (Math.min(bw, bh) * 0.02f));
                        int cropLeft = Math.max(0, lMin - margin);
                        int cropTop = Math.max(0, tMin - margin);
                        int cropRight = Math.min(bw - 1, rMax + margin);
                        int cropBot = Math.min(bh - 1, tMax + margin);
                        int cw = cropRight - cropLeft + 1;
                        int ch = cropBot - cropTop + 1;
                        if (cw > 0 && ch > 0) {
                            clockBitmap = Bitmap.createBitmap(rawClockBitmap,
                                    cropLeft, cropTop, cw, ch);
                        }
                    }
                }
            }

            // A reference of 200 gives a top margin of 34 dp.
            int newMarginValue = (int) (0.17f * referenceSize);
            views.setViewLayoutMargin(R.id.main_font, RemoteViews.MARGIN_TOP, newMarginValue, TypedValue.COMPLEX_UNIT_DIP);

            float dateFontScale = 0.085f;
            // At a reference of 200 the date is drawn at 17 units.
            float baseDateSize = referenceSize * dateFontScale;

            String dateText = currentDate.toUpperCase();
            Bitmap formattedDateBitmap = TextBitmapCreatorL.createTextBitmap(
                    context, dateText, baseDateSize, 64, 17, false, 0.07f);


            // The date is trimmed only when the live height shrank the reference, so that
            // scaleRatio lies strictly between 0 and 1.
            if (formattedDateBitmap != null && !(scaleRatio >= 1f) && !(scaleRatio <= 0f)) {
                int textureW = formattedDateBitmap.getWidth();
                int textureH = formattedDateBitmap.getHeight();

                // Bitmaps of height 2 or less are left alone, since trimming both edges would
                // leave nothing.
                if (textureW > 0 && textureH > 2) {
                    int verticalPadding = 0;
                    try {
                        int bmW = formattedDateBitmap.getWidth();
                        int bmH = formattedDateBitmap.getHeight();

                        // A bitmap without alpha has no transparent rows to find, so
                        // verticalPadding stays 0 and no trim happens.
                        if (bmW > 0 && bmH > 0 && formattedDateBitmap.hasAlpha()) {
                            int[] rowPixels = new int[bmW];

                            int topTrimCount = 0;
                            // topTrimCount ends as the number of fully transparent rows above the
                            // first row holding any nonzero alpha, and stays 0 if every row is
                            // blank.
                            for (int y = 0; y < bmH; y++) {
                                formattedDateBitmap.getPixels(rowPixels, 0, bmW, 0, y, bmW, 1);

                                boolean rowHasPixels = false;
                                for (int x = 0; x < bmW; x++) {
                                    int alpha = (rowPixels[x] >>> 24);
                                    if (alpha != 0) {
                                        rowHasPixels = true;
                                        break;
                                    }
                                }

                                if (rowHasPixels) {
                                    topTrimCount = y;
                                    break;
                                }
                            }

                            int bottomTrimCount = 0;
                            // The bottom scan stops before the rows already counted from the top,
                            // so the two counts cannot overlap.
                            for (int y = 0; y < bmH - topTrimCount; y++) {
                                int checkY = bmH - 1 - y;

                                formattedDateBitmap.getPixels(rowPixels, 0, bmW, 0, checkY, bmW, 1);

                                boolean rowHasPixels = false;
                                for (int x = 0; x < bmW; x++) {
                                    int alpha = (rowPixels[x] >>> 24);
                                    if (alpha != 0) {
                                        rowHasPixels = true;
                                        break;
                                    }
                                }

                                if (rowHasPixels) {
                                    bottomTrimCount = y;
                                    break;
                                }
                            }

                            // Taking the smaller of the two paddings lets the same depth be cut
                            // from top and bottom without cutting into ink on either side.
                            verticalPadding = Math.min(topTrimCount, bottomTrimCount);
                        }
                    } catch (Exception ignored) {}


                    if (verticalPadding > 0) {
                        // The depth to cut is derived by WidgetHelper from the padding and
                        // scaleRatio; a result of zero or less leaves the bitmap unchanged.
                        int trimDepth = WidgetHelper.computeTrimDepth(1f, scaleRatio, verticalPadding);

                        if (trimDepth > 0) {
                            // For a 40-pixel-tall date bitmap and a depth of 5 the result is 30
                            // pixels tall, taken from row 5 down.
                            int newHeight = textureH - (trimDepth * 2);

                            if (newHeight >= 1) {
                                try {
                                    Bitmap trimmedTexture = Bitmap.createBitmap(
                                            formattedDateBitmap,
                                            0, trimDepth,
                                            textureW, newHeight
                                    );
                                    // Copying the density keeps the trimmed bitmap drawn at the
                                    // same scale as the original.
                                    trimmedTexture.setDensity(formattedDateBitmap.getDensity());
                                    formattedDateBitmap = trimmedTexture;
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }
                }
            }

            // This is a top margin that places the date 62% of the reference down: 124 dp at a
            // reference of 200.
            int dateBottomMargin = (int) (0.62f * referenceSize);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, dateBottomMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.main_font, clockBitmap);
            views.setImageViewBitmap(R.id.date, formattedDateBitmap);
        }



        // Both the licensed and unlicensed views, with or without size options, are pushed through
        // this single call.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


}
