/*
 * Renders a home-screen widget that shows how much time the phone has been used since the last
 * reset, compared against a time limit. updateWidget builds the RemoteViews: it checks the
 * usage-stats permission and, when the "ScreenTimeWidgetR" preference is on, draws a blurred
 * wallpaper background. When size options are present it scales margins from the widget size,
 * draws the usage time and a pill-shaped progress bar as bitmaps, and wires the tap targets. Alarm
 * handling is a chain: each ACTION_APPWIDGET_UPDATE that reaches onReceive schedules the next
 * half-hour update and the next midnight reset, then refreshes every instance. The default
 * preferences and the "ScreenTimePrefs" file (which holds timeLimit) are shared by the callbacks,
 * and onDisabled cancels both alarms and clears that file.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppUsageUtil;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.TimeFormatter;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.CategoryHelper;
import unnamed.UsageDurationMapper;
import unnamed.WidgetUpdateTask8;

/**
 * The provider keeps no instance fields, so every callback rebuilds its views from preferences,
 * the saved configuration and system services.
 */
public class ScreenTimeWidgetR extends AppWidgetProvider {

  public static final int NONE;

  static {
    NONE = 0;
  }

  /**
   * Shows only the hint text and hides the usage views.
   */
  public static void showHintOnly(RemoteViews views) {
    // These are the same five views that updateWidget switches between its permission and
    // no-permission states, so on a fresh phone_use_you layout this leaves the hint as the only
    // visible content.
    views.setViewVisibility(R.id.progressBar, View.GONE);
    views.setViewVisibility(R.id.widget_screen_time, View.GONE);
    views.setViewVisibility(R.id.widget_screen_time_text, View.GONE);
    views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
    views.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
  }

  /**
   * Creates the PendingIntent that opens the widget configuration with the time picker as its
   * single-tap action.
   */
  public static PendingIntent buildConfigurePendingIntent(int appWidgetId, Context context) {
    // This intent is not launched directly; it is nested as the "single_tap_action" extra so the
    // configuration screen receives it together with the widget id.
    Intent optionsIntent =
        StringFormatter.createIntent(
            context,
            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
            TimePickerActivity.class);

    Intent configIntent =
        WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
    // The "reconfigure" flag and the "Set Time Limit" label mirror the extras that updateWidget
    // attaches to its own tap target, so both entry points open the same screen.
    configIntent.putExtra("reconfigure", true);
    configIntent.putExtra("single_tap_action", optionsIntent);
    configIntent.putExtra("action_label", "Set Time Limit");
    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // FLAG_UPDATE_CURRENT makes a rebuilt intent replace the extras of an existing matching
    // PendingIntent, and FLAG_MUTABLE leaves the intent open to being filled in when it is sent.
    return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
  }

  /**
   * Crops rows uniformly from the top and bottom of the bitmap, based on the smaller of the
   * transparent margins above and below the visible content.
   *
   * @param bitmap       source bitmap — never recycled by this method
   * @param cutThreshold scale factor (0–1 exclusive); other values leave the bitmap unchanged
   * @return cropped bitmap, or the original when no transparent rows are found or on any error
   */
  public static Bitmap cropTransparentEdges(Bitmap bitmap, float cutThreshold) {
    // updateWidget passes its scaleFactor here, which is min(1, base/textWidth); when the widget
    // has no responsive height, the factor is exactly 1 and the bitmap comes back untouched.
    if (bitmap == null || cutThreshold >= 1f || cutThreshold <= 0f) return bitmap;

    int origWidth  = bitmap.getWidth();
    int origHeight = bitmap.getHeight();

    // Need at least 1 pixel to keep after cropping from both sides
    if (origWidth <= 0 || origHeight <= 2) return bitmap;

    try {
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();
      if (w <= 0 || h <= 0) return bitmap;
      // A bitmap without an alpha channel has no transparent rows, so scanning it could never find
      // a margin.
      if (!bitmap.hasAlpha()) return bitmap;

      // One row buffer is reused for every getPixels call in both scans, so no array is allocated
      // per row.
      int[] rowPixels = new int[w];

      // Scan top: find first row that has at least one non-transparent pixel
      int topY = 0;
      outerTop:
      for (; topY < h; topY++) {
        bitmap.getPixels(rowPixels, 0, w, 0, topY, w, 1);
        boolean rowEmpty = true;
        for (int xx = 0; xx < w; xx++) {
          // The unsigned shift isolates the alpha byte, so any pixel with alpha above zero marks
          // the row as content.
          if ((rowPixels[xx] >>> 24) != 0) { rowEmpty = false; break; }
        }
        if (!rowEmpty) break outerTop;
      }
      if (topY >= h) return bitmap; // all transparent

      // Scan bottom: find first row (from bottom) with at least one non-transparent pixel
      int bottomY = 0;
      // The bound h - topY - 1 keeps this scan off rows already checked from the top. With h = 100
      // and topY = 10, the bottom scan checks rows 99 down to 11; if all of them are empty,
      // bottomY ends at 89 and row 10 is the only content row.
      outerBot:
      for (; bottomY < h - topY - 1; bottomY++) {
        bitmap.getPixels(rowPixels, 0, w, 0, h - 1 - bottomY, w, 1);
        boolean rowEmpty = true;
        for (int xx = 0; xx < w; xx++) {
          if ((rowPixels[xx] >>> 24) != 0) { rowEmpty = false; break; }
        }
        if (!rowEmpty) break outerBot;
      }

      // The same number of rows is removed from both ends, so the smaller margin is used; with
      // topY = 10 and bottomY = 4, minEdge is 4, and a bitmap with content touching either edge is
      // returned unchanged.
      int minEdge = Math.min(topY, bottomY);
      if (minEdge <= 0) return bitmap;

      // How many rows to crop per side based on cutThreshold.
      int cuttingFraction = WidgetHelper.roundScaledDifference(1f, cutThreshold, minEdge);
      // The helper derives the per-side row count from 1, cutThreshold and minEdge; a result of
      // zero or less means nothing is cut.
      if (cuttingFraction <= 0) return bitmap;

      // The rows are removed from both ends, hence twice the count; the check keeps createBitmap
      // from receiving a zero or negative height.
      int newH = origHeight - cuttingFraction * 2;
      if (newH < 1) return bitmap;

      Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, cuttingFraction, origWidth, newH);
      // The density is copied so the cropped bitmap scales the same way as its source when an
      // ImageView shows it.
      croppedBitmap.setDensity(bitmap.getDensity());
      return croppedBitmap;
    } catch (Exception ex) {
      // Any exception thrown while reading pixels or creating the subset falls back to the
      // uncropped bitmap, so a render never fails here.
      return bitmap;
    }
  }

  /**
   * Sets a single exact alarm 30 minutes ahead that broadcasts ACTION_APPWIDGET_UPDATE to this
   * provider. onReceive calls this again on each such broadcast, which keeps the chain going;
   * onDisabled rebuilds the same intent with request code 0 and the same flags so that its cancel
   * matches.
   */
  public static void scheduleUpdateAlarm(Context context) {
    Log.d("ScreenTimeWidgetR", "Scheduling update alarm");

    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    if (alarmManager == null) {
      return;
    }

    // Because the intent, request code and flags are identical on every call, the PendingIntent is
    // equal each time, and AlarmManager replaces the earlier alarm instead of adding another one.
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(
            context,
            0,
            StringFormatter.createActionIntent(context, ScreenTimeWidgetR.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // RTC_WAKEUP uses wall-clock time and wakes the device; the AllowWhileIdle variant lets the
    // alarm fire during Doze.
    alarmManager.setExactAndAllowWhileIdle(
        AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
  }

  /**
   * Refreshes every instance from its saved position and size. When the "ScreenTimeWidgetR"
   * preference is off, every id is skipped and no views are pushed.
   */
  public static void updateAllWidgets(Context context) {
    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ScreenTimeWidgetR.class);
    if (ids == null) return;

    for (int id : ids) {
      if (!PreferenceManager.getDefaultSharedPreferences(context)
          .getBoolean("ScreenTimeWidgetR", false)) {
        continue;
      }
      AppWidgetManager mgr = AppWidgetManager.getInstance(context);
      // The configure screen stores these values; a negative coordinate or a non-positive size is
      // taken to mean no geometry has been stored for this id.
      int x = WidgetConfigureActivity.getSavedX(id, context);
      int y = WidgetConfigureActivity.getSavedY(id, context);
      float width = WidgetConfigureActivity.getSavedWidth(id, context);
      float height = WidgetConfigureActivity.getSavedHeight(id, context);

      Context appCtx = context.getApplicationContext();
      if (x < 0 || y < 0 || width <= 0 || height <= 0) {
        // No stored position or size: show only the hint text.
        RemoteViews baseViews =
            new RemoteViews(appCtx.getPackageName(), R.layout.phone_use_you);
        showHintOnly(baseViews);
        // In the hint-only state, tapping the hint opens the configuration screen with the time
        // picker, built the same way as in updateWidget.
        PendingIntent widgetClickIntent = buildConfigurePendingIntent(id, appCtx);
        baseViews.setOnClickPendingIntent(R.id.screen_hint_text, widgetClickIntent);
        WidgetCaptureUpdates.update(mgr, id, baseViews);
      } else {
        // Build the blurred widget on a background thread.
        HandlerThread t =
            new HandlerThread(StringFormatter.concat("ScreenTimeRHintBlur-", id));
        t.start();
        Handler h = new Handler(t.getLooper());
        h.post(new WidgetUpdateTask8(appCtx, x, y, (int) width, (int) height, id, t, 1));
      }
    }
  }

  /**
   * Builds and pushes the complete view state for one widget. The layout is chosen by the
   * "ScreenTimeWidgetR" preference. The permission check and background run first; all sizing,
   * usage drawing, tap targets and the title happen only when newOptions is non-null, so a null
   * bundle pushes just the base layout with its background.
   */
  public static void updateWidget(
      Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

    RemoteViews views;
    if (!PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("ScreenTimeWidgetR", false)) {
      views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
    } else {
      views = new RemoteViews(context.getPackageName(), R.layout.phone_use_you);
    }

    // Sizing thresholds from the default preferences
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // These thresholds are in dp and default to 145 and 200 when no preference has been stored.
    int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
    int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

    // Check if we have the usage stats permission.
    boolean hasPermission;
    try {
      AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      // checkOpNoThrow returns the mode instead of throwing; only MODE_ALLOWED counts as granted,
      // so MODE_DEFAULT or MODE_IGNORED both lead to the permission prompt.
      int mode =
          appOps.checkOpNoThrow(
              AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
      hasPermission = mode == AppOpsManager.MODE_ALLOWED;
      Log.d("ScreenTimeWidgetR", "Permission check result: " + hasPermission);
    } catch (Exception e) {
      WidgetHelpers.logError(e, new StringBuilder("Error checking permission: "), "ScreenTimeWidgetR");
      // Any failure during the check is treated as not granted, so the widget shows the permission
      // prompt rather than usage data.
      hasPermission = false;
    }

    boolean enabled = prefs.getBoolean("ScreenTimeWidgetR", false);
    if (enabled) {
      // Blurred wallpaper background with the configured overlay and tint colors
      Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
      // When no blurred wallpaper is available, the background_image view keeps whatever the
      // layout defines.
      if (blurBitmap != null) {
        BlurConfig blurConfig = BlurConfig.load(context);
        int darkLightColor = blurConfig.getDarkLightColor();
        if (darkLightColor != 0) {
          // The loaded bitmap may be immutable and a Canvas needs a mutable one, so the overlay is
          // drawn onto a mutable copy.
          blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
          Canvas overlayCanvas = new Canvas(blurBitmap);
          Paint overlayPaint = WidgetHelpers.createPaint(darkLightColor);
          // SRC_ATOP paints the overlay color only where the blurred image already has alpha, so
          // transparent corners stay transparent.
          overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
          overlayCanvas.drawPaint(overlayPaint);
        }
        views.setImageViewBitmap(R.id.background_image, blurBitmap);
        int tintColor = blurConfig.getTintColor();
        // A tint of 0 means no tint is configured, and the background keeps its colors.
        if (tintColor != 0) {
          views.setInt(R.id.background_image, "setColorFilter", tintColor);
        }
      }
      views.setViewVisibility(R.id.screen_hint_text, View.GONE);
    }

    if (newOptions != null) {
      // Widget option sizes are in dp, so every value derived from them below is in dp until it is
      // multiplied by density.
      int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
      int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

      // Short widgets scale from the capped width, others from the smaller side.
      int effectiveWidth;
      // For example, minWidth 300 and minHeight 120 (below 145) give min(300, 200) = 200, while
      // minWidth 180 and minHeight 160 give min(180, 160) = 160.
      if (minHeight < widgetMinHeightThreshold) {
        effectiveWidth = Math.min(minWidth, widgetMaxWidthForScaling);
      } else {
        effectiveWidth = Math.min(minWidth, minHeight);
      }

      int textWidth = effectiveWidth;
      int responsiveHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, ScreenTimeWidgetR.class.getName());

      // A positive responsive height fixes the container height in dp; -1 px is the MATCH_PARENT
      // value, which returns the container to filling its parent.
      if (responsiveHeightDp > 0) {
        views.setViewLayoutHeight(R.id.app_screen_time, responsiveHeightDp, TypedValue.COMPLEX_UNIT_DIP);
      } else {
        // Reset to match parent
        views.setViewLayoutHeight(R.id.app_screen_time, -1.0f, TypedValue.COMPLEX_UNIT_PX);
      }

      // For example, with textWidth 200 and a responsive height of 150, the base is 150 and
      // scaleFactor is 0.75; without a responsive height, the base is 200 and the factor is 1, so
      // cropTransparentEdges makes no change.
      int baseHeightForScaling = (responsiveHeightDp > 0) ? Math.min(textWidth, responsiveHeightDp) : textWidth;

      // The textWidth check avoids dividing by zero when the options report a zero width.
      float scaleFactor = (textWidth > 0) ? Math.min(1.0f, (float) baseHeightForScaling / (float) textWidth) : 1.0f;
      // Layout Size
      float progressMargin = baseHeightForScaling * 0.12f;
      views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, progressMargin, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, progressMargin, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, progressMargin, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(
          R.id.widget_screen_time, RemoteViews.MARGIN_BOTTOM, (baseHeightForScaling * 0.24f), TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.widget_screen_time, RemoteViews.MARGIN_START, progressMargin, TypedValue.COMPLEX_UNIT_DIP);

      float titleStartMargin = (baseHeightForScaling * 0.09f);
      views.setViewLayoutMargin(R.id.widget_screen_time_text, RemoteViews.MARGIN_START, titleStartMargin, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.widget_screen_time_text, RemoteViews.MARGIN_TOP, (baseHeightForScaling * 0.04f), TypedValue.COMPLEX_UNIT_DIP);

      // Either show the usage data if we have permission, or show a prompt to grant permission.
      if (hasPermission) {
        views.setViewVisibility(R.id.widget_screen_time, View.VISIBLE);
        views.setViewVisibility(R.id.progressBar, View.VISIBLE);
        views.setViewVisibility(R.id.widget_screen_time_text, View.VISIBLE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

        // Get usage stats.
        long totalTimeInMillis = AppUsageUtil.getAppUsageStatsSinceReset(context).values().stream()
            .mapToLong(new UsageDurationMapper())
            .sum();
        // Get selected time limit from SharedPreferences.
        SharedPreferences prefs1 = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        // The limit is kept in minutes in the separate "ScreenTimePrefs" file, which onDisabled
        // clears, so a new widget starts again at the 120-minute default.
        int timeLimitMinutes = prefs1.getInt("timeLimit", 120); // default 120 min
        // The 1000L literal makes the multiplication long arithmetic; 120 minutes becomes
        // 7,200,000 ms.
        long timeLimitMillis = timeLimitMinutes * 60 * 1000L;
        // Calculate percentage — guard against timeLimit == 0
        long rawPercentage = (totalTimeInMillis * 100) / Math.max(timeLimitMillis, 1L);
        // Cap percentage to 100% max
        int percentage = (int) Math.min(rawPercentage, 100L);

        String formattedTime = TimeFormatter.formatTime(totalTimeInMillis);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are computed in dp and then converted to px; with a base of 150 and a density of
        // 2, the number text is 39 px and the unit text (0.09 × base) is 27 px.
        float textSizePx = (baseHeightForScaling * 0.13f) * density;
        // Unit text size in pixels
        float titleSizePx = titleStartMargin * density;

        // Paint
        Paint textPaint = new Paint();
        int nightModeFlags = context.getResources().getConfiguration().uiMode;
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);
        // The time is always drawn in white; when the preference is on, a color filter set on the
        // image view at the end of updateWidget tints it.
        textPaint.setColor(context.getColor(R.color.white));

        textPaint.setAntiAlias(true);
        android.graphics.Typeface typeface = android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-bold.otf");
        textPaint.setTypeface(typeface);

        // Split into number and unit parts
        String[] parts = formattedTime.split("(?<=\\d)(?=[A-Za-z])" + "|" +
            "(?<=\\D)(?=\\d)");
        // Missing parts become empty strings, and those are later measured as zero width and
        // skipped when drawing.
        String number1 = parts.length > 0 ? parts[0] : "";
        String unit1 = parts.length > 1 ? parts[1].toLowerCase() : "";
        String number2 = parts.length > 2 ? parts[2] : "";
        String unit2 = parts.length > 3 ? parts[3].toLowerCase() : "";

        Paint largePaint = new Paint(textPaint);
        largePaint.setTextSize(textSizePx);
        Paint smallPaint = new Paint(textPaint);
        smallPaint.setTextSize(titleSizePx);

        // The horizontal gap between parts is 2 dp and the padding above and below the text is 10
        // dp, both converted to px.
        float minPaddingPx = 2.0f * density;
        float verticalPaddingPx = 10.0f * density;

        // Measure each part's width
        float number1Width = number1.isEmpty() ? 0 : largePaint.measureText(number1);
        float unit1Width = unit1.isEmpty() ? 0 : smallPaint.measureText(unit1);
        float number2Width = number2.isEmpty() ? 0 : largePaint.measureText(number2);
        float unit2Width = unit2.isEmpty() ? 0 : smallPaint.measureText(unit2);

        // Calculate total required width for bitmap
        float totalWidth = number1Width + unit1Width + number2Width + unit2Width
            + (4 * minPaddingPx);

        // Use the maximum text height for bitmap height
        Paint.FontMetrics largeMetrics = largePaint.getFontMetrics();
        Paint.FontMetrics smallMetrics = smallPaint.getFontMetrics();
        // The taller of the two fonts sets the text area height, so large and small parts fit on
        // one shared baseline.
        float maxTextHeightPx = Math.max(
            (largeMetrics.descent - largeMetrics.ascent),
            (smallMetrics.descent - smallMetrics.ascent)
        );

        // Add vertical padding (top + bottom)
        float bitmapHeightPx = maxTextHeightPx + (2 * verticalPaddingPx);

        // The baseline should be positioned at the bottom of the text area
        float baselineY = bitmapHeightPx - verticalPaddingPx - Math.max(largeMetrics.descent, smallMetrics.descent);

        // Create the bitmap
        Bitmap textBitmap = Bitmap.createBitmap((int) totalWidth, (int) bitmapHeightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);

        float x = minPaddingPx;

        // Draw number1 (large)
        canvas.drawText(number1, x, baselineY, largePaint);

        // Draw unit1 (small) after number1
        if (!unit1.isEmpty()) {
          // number1 starts at one padding, so unit1 begins one more padding after number1 ends.
          x = number1Width + minPaddingPx + minPaddingPx;
          canvas.drawText(unit1, x, baselineY, smallPaint);
        }

        // Draw number2 (large)
        if (!number2.isEmpty()) {
          // This offset is relative to the current x, which is unit1's start when a unit was
          // drawn.
          x = unit1Width + minPaddingPx + x;
          canvas.drawText(number2, x, baselineY, largePaint);
        }

        // Draw unit2 (small)
        if (!unit2.isEmpty()) {
          // unit2 follows number2 after one more padding, measured from number2's start in x.
          canvas.drawText(unit2, number2Width + minPaddingPx + x, baselineY, smallPaint);
        }
        // Cropping by scaleFactor trims the vertical padding when the widget height limits the
        // base, so the text fits shorter widgets.
        views.setImageViewBitmap(R.id.widget_screen_time, cropTransparentEdges(textBitmap, scaleFactor));

        int backgroundColor = context.getColor(R.color.white30);

        // Progress bar: height is relative to widget size; width fills the widget width minus margins.
        float progressDensity = context.getResources().getDisplayMetrics().density;

        // With a base of 150, the bar is 24 dp tall; its width comes from the widget's minWidth
        // rather than from the capped base.
        float progressBarHeightDp = baseHeightForScaling * 0.16f;
        float fullWidth = minWidth;
        float availableWidth = fullWidth - progressMargin * 2.0f;

        // Ensure at least a little width so corners don't collapse weirdly
        float progressBarWidthDp = availableWidth < progressBarHeightDp
            ? Math.max(fullWidth, baseHeightForScaling * 2.0f)
            : availableWidth;

        // The Math.max(1, …) calls keep createBitmap from receiving a zero dimension on tiny or
        // zero-sized widgets.
        int progressBarWidth = Math.max(1, (int) (progressBarWidthDp * progressDensity));
        int progressBarHeight = Math.max(1, (int) (progressBarHeightDp * progressDensity));

        Bitmap progressBitmap = Bitmap.createBitmap(
            progressBarWidth,
            progressBarHeight,
            Bitmap.Config.ARGB_8888
        );

        Canvas progressCanvas = new Canvas(progressBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A radius of half the height turns both ends into semicircles, which gives the pill
        // shape.
        float cornerRadius = progressBarHeight / 2f;

        float clampedProgress = Math.max(0, Math.min(100, percentage));
        // progressFraction stays within 0 to 1, so the fill never extends past the track.
        float progressFraction = clampedProgress / 100f;

        // ---------------- BACKGROUND ----------------
        paint.setColor(backgroundColor);
        RectF bgRect = new RectF(0, 0, progressBarWidth, progressBarHeight);
        progressCanvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);

        // ---------------- PROGRESS ----------------
        float progressWidth = Math.max(
            progressBarHeight,
            progressBarWidth * progressFraction
        );

        // keep it inside bounds
        progressWidth = Math.min(progressWidth, progressBarWidth);

        paint.setColor(Color.WHITE);
        RectF progressRect = new RectF(0, 0, progressWidth, progressBarHeight);
        progressCanvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);

        views.setImageViewBitmap(R.id.progressBar, progressBitmap);

        // On tap: open the configuration screen with the time picker as its single-tap action.
        Intent optionsIntent = new Intent(context, TimePickerActivity.class);

        Intent configIntent =
            WidgetHelpers.setFlagsAndCreateIntent(optionsIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, context, WidgetConfigureActivity.class);
        configIntent.putExtra("appWidgetId", appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", optionsIntent);
        configIntent.putExtra("action_label", "Set Time Limit");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingConfig =
            WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // The click is set on the container, so tapping anywhere on the widget opens the
        // configuration screen with the time picker.
        views.setOnClickPendingIntent(R.id.app_screen_time, pendingConfig);
      } else {
        // Hide main widget components
        views.setViewVisibility(R.id.widget_screen_time, View.GONE);
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.widget_screen_time_text, View.GONE);

        // Show "not granted" message
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

        // Click opens the main activity to request the usage stats permission.
        PendingIntent pendingIntent =
            PendingIntent.getActivity(
                context,
                appWidgetId,
                MainActivity.createPermissionIntent(context, ScreenTimeWidgetR.class.getName(), "USAGE_STATS"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);
      }
      // Title Text
      float titleSelectedTextSize = baseHeightForScaling * 0.108f;
      Bitmap bitmap =
          TextBitmapCreator.createTextBitmap(
              context, "Screen Time", titleSelectedTextSize, 64, Gravity.CENTER, false);
      views.setImageViewBitmap(
          R.id.widget_screen_time_text, cropTransparentEdges(bitmap, scaleFactor));

      // The color returned by the helper for the time view is applied to the title and the
      // progress bar too, so all three share one tint.
      if (enabled) {
        int finalColor =
            WidgetHelper.setTintColorOnView(context, views, R.id.widget_screen_time, "setColorFilter");
        views.setInt(R.id.widget_screen_time_text, "setColorFilter", finalColor);
        views.setInt(R.id.progressBar, "setColorFilter", finalColor);
      }
    }

    // Update the widget.
    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
  }

  @Override
  public final void onAppWidgetOptionsChanged(
      Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    // The new options bundle is passed straight to updateWidget, so margins and bitmaps are
    // recomputed for the new size before the resize is scheduled.
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

    // Update all fields based on the new size.
    updateWidget(context, appWidgetManager, appWidgetId, newOptions);

    WidgetConfigureActivity.scheduleResize(appWidgetId, context);
  }

  @Override
  public final void onUpdate(
      Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // The theme checker service is started first, then each id is rendered with its current
    // options from the manager, which is what lets updateWidget run its sizing branch.
    super.onUpdate(context, appWidgetManager, appWidgetIds);

    // Ensure the theme checker service is running
    ServiceHelper.startServiceIfNotStarted(context, ScreenTimeWidgetR.class, ThemeCheckerService.class);

    Log.d("ScreenTimeWidgetR", "onUpdate called");

    // Update each widget with real data.
    for (int appWidgetId : appWidgetIds) {
      Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
      updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
  }

  @Override
  public final void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    // Per-widget cleanup is delegated to WidgetCleanup using the deleted ids.
    WidgetCleanup.onDeleted(context, appWidgetIds);
  }

  @Override
  public final void onDisabled(Context context) {
    // Runs when the last instance is removed. The update intent is rebuilt exactly as in
    // scheduleUpdateAlarm, and the reset intent exactly as in onReceive, so each cancel matches
    // its pending alarm.
    super.onDisabled(context);
    // Cancel any pending alarm when widget is removed
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      // Cancel both the auto-update and reset alarms
      android.app.PendingIntent updatePendingIntent =
          PendingIntent.getBroadcast(
              context,
              0,
              StringFormatter.createActionIntent(context, ScreenTimeWidgetR.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE),
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      alarmManager.cancel(updatePendingIntent);

      PendingIntent resetIntent =
          CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      alarmManager.cancel(resetIntent);
    }
    SharedPreferences sp = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
    // Clearing "ScreenTimePrefs" drops the stored time limit, so a widget added later falls back
    // to the 120-minute default.
    sp.edit().clear().apply();
    Log.d("ScreenTimeWidgetR", "Widget disabled - alarms cancelled");
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // AppWidgetProvider.onReceive dispatches an update to onUpdate only when the intent carries
    // widget ids; the branch below looks up every instance itself.
    super.onReceive(context, intent);
    String action = intent.getAction();
    if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
      // When our update alarm fires, schedule the next one and update widgets
      scheduleUpdateAlarm(context);

      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      if (alarmManager != null) {
        // Schedule the daily reset at the next midnight
        PendingIntent resetIntent =
            CategoryHelper.createBroadcast(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long midnightTime = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
        // When the returned midnight already lies in the past, one day (86,400,000 ms, which fits
        // in an int) is added so the reset alarm fires in the future.
        long triggerTime = System.currentTimeMillis() > midnightTime ? midnightTime + (1000 * 60 * 60 * 24) : midnightTime;

        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, resetIntent);
      }

      // Handle our update by updating all widgets
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      int[] appWidgetIds =
          WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetR.class);
      // The return keeps an update broadcast from also running the toggle branch below.
      onUpdate(context, appWidgetManager, appWidgetIds);
      return;
    }
    // The custom toggle action hides the default_ig view on every instance; on the layout used
    // when the preference is off, tapping unlicensedLayout opens the license recovery intent.
    if ("com.demo.ioswidgets.TOGGLE_DEFAULT_IG".equals(action)) {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetR.class);
      for (int appWidgetId : appWidgetIds) {
        RemoteViews views;
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                  .getBoolean("ScreenTimeWidgetR", false)) {
          views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
          PendingIntent recoveryIntent = LicenseGate.recoveryIntent(context);
          views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryIntent);
          } else {
          views = new RemoteViews(context.getPackageName(), R.layout.phone_use_you);
          }
        views.setViewVisibility(R.id.default_ig, View.GONE);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
      }
    }
  }
}
