/*
 * Builds and refreshes a home-screen widget that shows total app usage against a stored time
 * limit, a segmented progress bar for the three biggest apps plus the rest, and a labeled row per
 * top app. On an ACTION_APPWIDGET_UPDATE broadcast, onReceive re-arms a 30-minute update alarm and
 * a midnight ResetReceiver alarm, then calls onUpdate, which calls updateWidget for every
 * instance. updateWidget reads the usage map and the "ScreenTimePrefs" limit, can layer a blurred
 * wallpaper behind the content, sizes every view from the widget's option bundle, and draws the
 * bar, time text and app rows as bitmaps. Without usage access it shows a prompt that opens
 * MainActivity instead. onDisabled cancels both alarms and clears the stored limit.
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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppUsageUtil;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.TimeFormatter;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.AppUsageEntry;
import unnamed.CategoryHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater3;
import unnamed.LongHolder;
import unnamed.UsageDurationMapper;
import unnamed.ValueComparator;
import unnamed.WidgetUtils;

/**
 * AppWidgetProvider for the screen time widget, plus static helpers that build its RemoteViews
 * from preferences, usage stats and widget size.
 */
public class ScreenTimeProgressWidget extends AppWidgetProvider {
	/**
	 * Fallback for the "widget_blue_color" preference when no accent has been saved.
	 */
	public static final int accentColor = Color.parseColor("#4385ff");

	/**
	 * Hides the content and the permission prompt and leaves only the hint text visible;
	 * updateAllWidgets uses it when a widget has no saved placement.
	 */
	public static void hideAllViews(RemoteViews views) {
		views.setViewVisibility(R.id.widget_screen_time, View.GONE);
		views.setViewVisibility(R.id.progress_bar, View.GONE);
		views.setViewVisibility(R.id.top_app_1, View.GONE);
		views.setViewVisibility(R.id.top_app_2, View.GONE);
		views.setViewVisibility(R.id.top_app_3, View.GONE);
		views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
		views.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
	}

	/**
	 * Builds the tap target that reopens WidgetConfigureActivity for this widget with
	 * "reconfigure" set; CLEAR_TOP brings an existing instance of the activity to the front
	 * instead of stacking a new one.
	 */
	public static PendingIntent createConfigurePendingIntent(int widgetId, Context context) {
		Intent configureIntent = WidgetUtils.buildWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID)
				.putExtra("reconfigure", true)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return WidgetTapIntents.getActivity(context, widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}

	/**
	 * Turns the usage map into label/duration entries, sorts them with ValueComparator, and keeps
	 * at most the first three; a result of more than three is a subList view of the sorted list.
	 * Example: five packages, one no longer installed, gives four entries, of which the first
	 * three are returned.
	 */
	public static List<AppUsageEntry> getTopApps(Context context) {
		Map<String, Long> usageStats;
		List<AppUsageEntry> topApps;
		PackageManager pm;
		usageStats = AppUsageUtil.getAppUsageStatsSinceReset(context);
		topApps = new ArrayList<>();
		pm = context.getPackageManager();

		for (Map.Entry<String, Long> entry : usageStats.entrySet()) {
			try {
				// getApplicationInfo throws NameNotFoundException for a package that is not
				// installed, so that package is logged and left out of the list.
				String appName = pm.getApplicationLabel(pm.getApplicationInfo(entry.getKey(), 0)).toString();
				topApps.add(new AppUsageEntry(appName, entry.getValue().longValue()));
			} catch (PackageManager.NameNotFoundException e) {
				WidgetUtils.logNotFound(new StringBuilder("App not found: "), entry.getKey(), "ScreenTimeProgressWidget");
			}
		}
		Collections.sort(topApps, new ValueComparator(29));
		return topApps.size() > 3 ? topApps.subList(0, 3) : topApps;
	}

	/**
	 * Usage access counts as granted only when the app op mode is MODE_ALLOWED; any other mode,
	 * and any exception during the check, returns false.
	 */
	public static boolean hasUsagePermission(Context context) {
		boolean hasPermission;
		try {
			AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
			hasPermission = mode == AppOpsManager.MODE_ALLOWED;
			Log.d("ScreenTimeProgressWidget", "Permission check result: " + hasPermission);
		} catch (Exception e) {
			WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error checking permission: "), "ScreenTimeProgressWidget");
			hasPermission = false;
		}
		return hasPermission;
	}

	/**
	 * Schedules a single update broadcast to this provider 30 minutes ahead (1,800,000 ms);
	 * onReceive calls this again for each update broadcast, so the alarms form a chain.
	 */
	public static void scheduleUpdateAlarm(Context context) {
		Log.d("ScreenTimeProgressWidget", "Scheduling update alarm");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) return;
		Intent intent = StringFormatter.buildActionIntent(context, ScreenTimeProgressWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Request code 0 with the same intent yields an equal PendingIntent each time, so a new
		// alarm replaces the pending one, and onDisabled can cancel it by building the same
		// intent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The alarm is exact and may fire while the device is idle, and RTC_WAKEUP wakes the
		// device for it.
		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1800000L, pendingIntent);
	}

	/**
	 * Refreshes the blurred-background variant of every instance; nothing happens for an instance
	 * while the "ScreenTimeProgressWidget" preference is false, and because that key is shared,
	 * the check gives the same answer for all of them.
	 */
	public static void updateAllWidgets(Context context) {
		int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ScreenTimeProgressWidget.class);
		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				SharedPreferences _updatePrefs = PreferenceManager.getDefaultSharedPreferences(context);
				boolean isEnabled = _updatePrefs.getBoolean("ScreenTimeProgressWidget", false);
				if (!isEnabled) continue;
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
				int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
				float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
				float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
				Context appCtx = context.getApplicationContext();
				final int fx = x, fy = y, fw = (int) width, fh = (int) height, fwid = appWidgetId;
				// A negative saved position or a non-positive saved size means no placement was
				// stored, so only the hint text is shown, and tapping it opens the configuration
				// screen.
				if (x < 0 || y < 0 || width <= 0f || height <= 0f) {
					RemoteViews views = new RemoteViews(appCtx.getPackageName(),
							R.layout.screen_time_progress_widget_r);
					hideAllViews(views);
					views.setOnClickPendingIntent(R.id.screen_hint_text,
							createConfigurePendingIntent(appWidgetId, appCtx));
					WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
				} else {
					// Each instance gets its own named HandlerThread, which is handed to
					// WidgetHintUpdater3 together with the saved bounds, so the work runs off the
					// caller's thread.
					HandlerThread blurTriggerThread = new HandlerThread(StringFormatter.formatWithIndex("ScreenTimeProgressRHintBlur-", appWidgetId));
					blurTriggerThread.start();
					new Handler(blurTriggerThread.getLooper())
							.post(new WidgetHintUpdater3(appCtx, fx, fy, fw, fh, fwid, blurTriggerThread, 18));
				}
			}
		}
	}

	/**
	 * Builds and pushes the complete RemoteViews for one instance: layout choice, usage totals and
	 * percentage, optional blurred background, then sizing and bitmaps when newOptions is
	 * non-null. The update at the end runs in every case, even with null options.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		RemoteViews views;
		// The preference chooses between two layouts; all later calls target the same view ids on
		// whichever layout was inflated.
		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ScreenTimeProgressWidget", false)) {
			views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
		} else {
			views = new RemoteViews(context.getPackageName(), R.layout.screen_time_progress_widget_r);
		}
		boolean hasPermission = ScreenTimeProgressWidget.hasUsagePermission(context);
		LongHolder totalUsageMillis;
		// Percent of the limit used, truncated by integer division and capped at 100. Example:
		// 5,400,000 ms used against the default 120 minutes (7,200,000 ms) gives 540,000,000 /
		// 7,200,000 = 75.
		long progressPercent = 0;
		if (!ScreenTimeProgressWidget.hasUsagePermission(context)) {
			totalUsageMillis = new LongHolder(0L);
		} else {
			Map<String, Long> usageStats = AppUsageUtil.getAppUsageStatsSinceReset(context);
			// Each value in the usage map is mapped to a long and summed, so usage from packages
			// without a resolvable label still counts toward the total.
			long usageSum = usageStats.values().stream()
					.mapToLong(new UsageDurationMapper())
					.sum();
			long limitMillis = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE)
					.getInt("timeLimit", 120) * 60 * 1000L;
			// Math.max(limitMillis, 1) prevents a division by zero when a limit of 0 is stored.
			progressPercent = Math.min((usageSum * 100) / Math.max(limitMillis, 1), 100);
			totalUsageMillis = new LongHolder(usageSum);
		}
		SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Size thresholds in dp with preference overrides; the defaults are 145 for the height
		// cutoff and 200 for the width cap.
		int minHeightThreshold = widgetPrefs.getInt("widget_min_height_threshold", 145);
		int maxWidthForScaling = widgetPrefs.getInt("widget_max_width_for_scaling", 200);
		// The saved accent is rebuilt with its alpha forced to 255.
		int savedAccent = widgetPrefs.getInt("widget_blue_color", ScreenTimeProgressWidget.accentColor);
		int accentRed   = Color.red(savedAccent);
		int accentGreen = Color.green(savedAccent);
		int accentBlue  = Color.blue(savedAccent);
		int greenColor = Color.argb(255, accentRed, accentGreen, accentBlue);
		boolean _widthSetPrefs = widgetPrefs.getBoolean("ScreenTimeProgressWidget", false);
		// Blur mode: the per-widget blurred wallpaper becomes the background, and the hint text is
		// hidden.
		if (_widthSetPrefs) {
			Bitmap bgBitmap;
			bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
			if (bgBitmap != null) {
				BlurConfig _blurCfg = BlurConfig.load(context);
				int _darkColor = _blurCfg.getDarkLightColor();
				if (_darkColor != 0) {
					// Canvas requires a mutable bitmap, so the overlay is drawn on a mutable copy
					// and the loaded bitmap stays unchanged.
					bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
					Canvas _canvas = new Canvas(bgBitmap);
					Paint _paint = WidgetHelpers.createColorPaint(_darkColor);
					// SRC_ATOP paints the color only where the bitmap already has pixels, so
					// transparent areas such as rounded corners stay transparent.
					_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
					_canvas.drawPaint(_paint);
				}
				views.setImageViewBitmap(R.id.background_image, bgBitmap);
				int _tint = _blurCfg.getTintColor();
				// A tint value of 0 means no color filter is applied.
				if (_tint != 0) views.setInt(R.id.background_image, "setColorFilter", _tint);
			}
			views.setViewVisibility(R.id.screen_hint_text, View.GONE);
		}

		if (newOptions != null) {
			int currentWidthDp = WidgetSize.width(newOptions);
			int currentHeightDp = WidgetSize.height(newOptions);
			// Side length in dp of the square content area. A short widget uses its width capped
			// at maxWidthForScaling, and any other widget uses the smaller dimension. Example:
			// 300×120 dp gives min(300, 200) = 200, and 180×180 gives 180.
			int effectiveHeightDp = currentHeightDp < minHeightThreshold ? Math.min(currentWidthDp, maxWidthForScaling) : Math.min(currentWidthDp, currentHeightDp);
			int widgetWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
			int widgetHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
			// Applies the same rule to the raw minimum width and height options; the result scales
			// the progress bar.
			int minScale = widgetHeight < minHeightThreshold ? Math.min(widgetWidth, maxWidthForScaling) : Math.min(widgetWidth, widgetHeight);
			views.setViewLayoutHeight(R.id.app_screen_time, effectiveHeightDp, TypedValue.COMPLEX_UNIT_DIP);
			views.setViewLayoutWidth(R.id.app_screen_time, effectiveHeightDp, TypedValue.COMPLEX_UNIT_DIP);
			if (hasPermission) {
				views.setViewVisibility(R.id.widget_screen_time, View.VISIBLE);
				views.setViewVisibility(R.id.top_app_1, View.VISIBLE);
				views.setViewVisibility(R.id.top_app_2, View.VISIBLE);
				views.setViewVisibility(R.id.top_app_3, View.VISIBLE);
				views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
				views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
				List<AppUsageEntry> topApps = ScreenTimeProgressWidget.getTopApps(context);
				WidgetSize.width(newOptions);
				Bitmap progressBitmap;
				// With no recorded usage there is nothing to segment, so no bar is drawn and the
				// progress_bar view is hidden further down.
				if (totalUsageMillis .value <= 0) {
					progressBitmap = null;
				} else {
					float scaleFactor = context.getResources().getDisplayMetrics().density;
					float barHeightFraction = 0.15f;
					float widthScaleFraction = 0.24f;
					// Bar width is the widget width minus 24% of minScale, and bar height is 15%
					// of minScale; both are converted from dp to px. Example: widgetWidth 200,
					// minScale 200, density 2 gives w = (200 − 48) × 2 = 304 and h = 60, with a
					// corner radius of 30 for a pill shape.
					int w = (int) ((widgetWidth - minScale * widthScaleFraction) * scaleFactor);
					int h = (int) (minScale * barHeightFraction * scaleFactor);
					float cornerRadius = h / 2f;
					// Filled portion of the track in px. Example: 304 px at 75% gives 228.
					float fillWidth = w * progressPercent / 100f;
					if (w > 0 && h > 0) {
						progressBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(progressBitmap);
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						// Segment colors go from brightest for the top app to dimmest for the
						// remaining usage; the first three match the dot colors used in the app
						// rows below.
						int[] appColors = new int[4];
						appColors[0] = Color.WHITE;
						int otherAppsColor = context.getColor(R.color.white20);
						int thirdAppColor = context.getColor(R.color.white40);
						appColors[1] = context.getColor(R.color.white65);
						appColors[2] = thirdAppColor;
						appColors[3] = otherAppsColor;
						int backgroundColor = context.getColor(R.color.white25);
						paint.setColor(backgroundColor);
						paint.setStyle(Paint.Style.FILL);
						// The full-width rounded track is drawn first, and the filled segments are
						// drawn over it.
						RectF bgRect = new RectF(0, 0, w, h);
						canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);
						long app1Time = topApps.size() > 0 ? topApps.get(0).durationMillis : 0;
						long app2Time = topApps.size() > 1 ? topApps.get(1).durationMillis : 0;
						long app3Time = topApps.size() > 2 ? topApps.get(2).durationMillis : 0;
						long topAppsTime = app1Time + app2Time + app3Time;
						// Usage not covered by the top three, including packages whose label could
						// not be resolved; when this is zero or negative, the segment is skipped.
						long otherAppsTime = totalUsageMillis .value - topAppsTime;
						// Segments: the three top apps, then all remaining usage
						long[] sequence = {app1Time, app2Time, app3Time, otherAppsTime};
						float totalWidth = 0;
						for (int i = 0; i < 4; i++) {
							if (sequence[i] > 0) {
								// Every non-zero segment is at least 4 dp wide, so small apps stay
								// visible. Because of that floor, the widths can add up to more
								// than the filled width, which is why the total is capped below.
								totalWidth += Math.max((float) sequence[i] / totalUsageMillis .value * fillWidth, 4f * scaleFactor);
							}
						}
						// Example with fillWidth 228 and density 2 (8 px minimum): raw widths of
						// 200, 20, 3 and 5 become 200, 20, 8 and 8, which add up to 236 and are
						// capped at 228.
						totalWidth = Math.min(totalWidth, fillWidth);
						Path path = new Path();
						RectF rectF = new RectF(0f, 0f, totalWidth, h);
						path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
						// Clipping to the rounded rectangle gives the filled part rounded ends and
						// cuts off any segment that runs past totalWidth because of the minimum
						// width.
						canvas.clipPath(path);
						float currentX = 0;
						for (int i = 0; i < 4; i++) {
							if (sequence[i] > 0) {
								// Uses the same width formula as the first pass, so the segments
								// line up with the clip computed from that pass.
								float segmentWidth = Math.max((float) sequence[i] / totalUsageMillis .value * fillWidth, 4f * scaleFactor);
								paint.setColor(appColors[i]);
								paint.setStyle(Paint.Style.FILL);
								canvas.drawRect(currentX, 0, currentX + segmentWidth, h, paint);
								currentX += segmentWidth;
							}
						}
					} else {
						// Logs and skips the bar when very small or zero size options make the
						// width or height non-positive.
						Log.w("ScreenTimeProgressWidget",
								MiscUtils.buildStringBuilder(w, h, "createSegmentedProgressBar: invalid size w=", " h=", " (widgetWidth=")
										.append(widgetWidth).append(", minScale=").append(minScale).append("), skipping").toString());
						progressBitmap = null;
					}
				}
				if (progressBitmap != null) {
					views.setImageViewBitmap(R.id.progress_bar, progressBitmap);
				} else {
					views.setViewVisibility(R.id.progress_bar, View.GONE);
				}
				// Every margin is a fraction of effectiveHeightDp, so the layout scales with the
				// widget. At 200 dp: bar bottom 19.4 dp, bar sides 24 dp, app rows at top 22, 42
				// and 62 dp with a start margin of 23 dp.
				float progressBarSize = effectiveHeightDp * 0.097f;
				int margin = TypedValue.COMPLEX_UNIT_DIP;
				views.setViewLayoutMargin(R.id.progress_bar, RemoteViews.MARGIN_BOTTOM, progressBarSize, margin);
				float elementSize = effectiveHeightDp * 0.12f;
				int marginUnit = TypedValue.COMPLEX_UNIT_DIP;
				views.setViewLayoutMargin(R.id.progress_bar, RemoteViews.MARGIN_START, elementSize, marginUnit);
				views.setViewLayoutMargin(R.id.progress_bar, RemoteViews.MARGIN_END, elementSize, marginUnit);
				float topAppSize1 = effectiveHeightDp * 0.11f;
				int marginUnit1 = TypedValue.COMPLEX_UNIT_DIP;
				views.setViewLayoutMargin(R.id.top_app_1, RemoteViews.MARGIN_TOP, topAppSize1, marginUnit1);
				float topAppSize2 = effectiveHeightDp * 0.21f;
				int marginUnit2 = TypedValue.COMPLEX_UNIT_DIP;
				views.setViewLayoutMargin(R.id.top_app_2, RemoteViews.MARGIN_TOP, topAppSize2, marginUnit2);
				float topAppSize3 = effectiveHeightDp * 0.31f;
				int marginUnit3 = TypedValue.COMPLEX_UNIT_DIP;
				views.setViewLayoutMargin(R.id.top_app_3, RemoteViews.MARGIN_TOP, topAppSize3, marginUnit3);
				float horizontalMargin = effectiveHeightDp * 0.115f;
				int marginUnit4 = TypedValue.COMPLEX_UNIT_DIP;
				views.setViewLayoutMargin(R.id.top_app_1, RemoteViews.MARGIN_START, horizontalMargin, marginUnit4);
				int marginUnit5 = TypedValue.COMPLEX_UNIT_DIP;
				views.setViewLayoutMargin(R.id.top_app_2, RemoteViews.MARGIN_START, horizontalMargin, marginUnit5);
				int marginUnit6 = TypedValue.COMPLEX_UNIT_DIP;
				views.setViewLayoutMargin(R.id.top_app_3, RemoteViews.MARGIN_START, horizontalMargin, marginUnit6);
				// At 200 dp, the time text sits 47.6 dp above the bottom and 24 dp from the start.
				float screenTimeTop = effectiveHeightDp * 0.238f;
				int marginUnit7 = TypedValue.COMPLEX_UNIT_DIP;
				views.setViewLayoutMargin(R.id.widget_screen_time, RemoteViews.MARGIN_BOTTOM, screenTimeTop, marginUnit7);
				int marginUnit8 = TypedValue.COMPLEX_UNIT_DIP;
				views.setViewLayoutMargin(R.id.widget_screen_time, RemoteViews.MARGIN_START, elementSize, marginUnit8);
				String formattedTime = TimeFormatter.formatTime(totalUsageMillis .value);
				float screenTimeSize = context.getResources().getDisplayMetrics().density;
				// Number and unit text sizes are 13% and 8.8% of the content side, converted to px
				// with the display density.
				float screenTitleSizePx = effectiveHeightDp * 0.13f * screenTimeSize;
				float screenSubtitleSizePx = effectiveHeightDp * 0.088f * screenTimeSize;
				Paint textPaint = new Paint();
				int nightMode = context.getResources().getConfiguration().uiMode;
				boolean isMaterialYou = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);
				textPaint.setColor(context.getColor(R.color.white));
				textPaint.setAntiAlias(true);
				Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-bold.otf");
				textPaint.setTypeface(boldTypeface);
				// Split at digit/letter boundaries so numbers and units get different text sizes
				String[] timeParts = formattedTime.split("(?<=\\d)(?=[A-Za-z])|(?<=\\D)(?=\\d)");
				// Takes up to two number/unit pairs; missing parts become empty strings and
				// further parts are ignored. For an input such as "2h15m", the split gives "2",
				// "h", "15", "m".
				String number1 = timeParts.length > 0 ? timeParts[0] : "";
				String unit1 = timeParts.length > 1 ? timeParts[1].toLowerCase() : "";
				String number2 = timeParts.length > 2 ? timeParts[2] : "";
				String unit2 = timeParts.length > 3 ? timeParts[3].toLowerCase() : "";
				Paint numberPaint = new Paint(textPaint);
				numberPaint.setTextSize(screenTitleSizePx);
				Paint timeUnitPaint = new Paint(textPaint);
				timeUnitPaint.setTextSize(screenSubtitleSizePx);
				// Horizontal padding is 2 dp and vertical padding is 10 dp, both in px.
				float paddingPx = screenTimeSize * 2.0f;
				float verticalPaddingPx = screenTimeSize * 10.0f;
				float number1Width = number1.isEmpty() ? 0.0f : numberPaint.measureText(number1);
				float unit1Width = unit1.isEmpty() ? 0.0f : timeUnitPaint.measureText(unit1);
				float number2Width = number2.isEmpty() ? 0.0f : numberPaint.measureText(number2);
				float unit2Width = unit2.isEmpty() ? 0.0f : timeUnitPaint.measureText(unit2);
				float numberHeight = numberPaint.descent() - numberPaint.ascent();
				float unitHeight = timeUnitPaint.descent() - timeUnitPaint.ascent();
				// Height is the taller of the two line heights plus padding above and below. The
				// baseline sits above the bottom padding by the larger descent, so both text sizes
				// share one baseline.
				float bitmapHeight = verticalPaddingPx * 2.0f + Math.max(numberHeight, unitHeight);
				float baseline = bitmapHeight - verticalPaddingPx - Math.max(numberPaint.descent(), timeUnitPaint.descent());
				int bitmapWidth = (int) (paddingPx * 4.0f + (number1Width + unit1Width + number2Width + unit2Width));
				int bitmapHeightInt = (int) bitmapHeight;
				// Bitmap.createBitmap throws for a zero or negative dimension, so each dimension
				// is raised to at least 10 px.
				if (bitmapWidth <= 0 || bitmapHeightInt <= 0) {
					Log.w("ScreenTimeProgressWidget",
							MiscUtils.formatIntPair(bitmapWidth, bitmapHeightInt, "createTextBitmap: invalid size ", "x", ", using fallback"));
					bitmapWidth = Math.max(bitmapWidth, 10);
					bitmapHeightInt = Math.max(bitmapHeightInt, 10);
				}
				Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeightInt, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawText(number1, paddingPx, baseline, numberPaint);
				float currentX;
				if (!unit1.isEmpty()) {
					// unit1 starts after number1 and one padding, with number1 itself drawn at one
					// padding from the left edge.
					currentX = number1Width + paddingPx + paddingPx;
					canvas.drawText(unit1, currentX, baseline, timeUnitPaint);
				} else {
					currentX = paddingPx;
				}
				if (!number2.isEmpty()) {
					// number2 follows unit1 plus one padding. When unit1 is empty, currentX starts
					// at paddingPx and unit1Width is 0.
					currentX += unit1Width + paddingPx;
					canvas.drawText(number2, currentX, baseline, numberPaint);
				}
				if (!unit2.isEmpty()) {
					canvas.drawText(unit2, number2Width + paddingPx + currentX, baseline, timeUnitPaint);
				}
				// The time is shown as an image, so the bundled font and the mixed text sizes do
				// not depend on TextView support in RemoteViews.
				views.setImageViewBitmap(R.id.widget_screen_time, bitmap);
				List<AppUsageEntry> topApps2 = ScreenTimeProgressWidget.getTopApps(context);
				int i = 0;
				int[] appColors2 = new int[3];
				appColors2[0] = android.graphics.Color.WHITE;
				int backgroundColor = context.getColor(R.color.white40);
				appColors2[1] = context.getColor(R.color.white65);
				appColors2[2] = backgroundColor;
				// Fills three fixed rows in rank order; a row with no matching app is hidden.
				while (i < 3) {
					int appId;
					switch (i) {
						case 0:
							appId = R.id.top_app_1;
							break;
						case 1:
							appId = R.id.top_app_2;
							break;
						case 2:
							appId = R.id.top_app_3;
							break;
						default:
							appId = R.id.top_app_1;
							break;
					}
					if (i < topApps2.size()) {
						String appName = topApps2.get(i).label;
						// A label longer than 14 characters is cut to its first 14 characters plus
						// "..". Example: 20 characters become 16.
						if (appName.length() > 14) {
							appName = appName.substring(0, 14) + "..";
						}
						// App name text is 6% of the content side, converted to px.
						float textSizeDp = effectiveHeightDp * 0.06f;
						int dotColor = appColors2[i];
						float scaleFactor1;
						scaleFactor1 = context.getResources().getDisplayMetrics().density;
						float textSizePx = textSizeDp * scaleFactor1;
						Paint _aTextPaint = new Paint();
						int _aNightMode = context.getResources().getConfiguration().uiMode;
						boolean _aMaterialYou = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);
						_aTextPaint.setColor(context.getColor(R.color.white));
						_aTextPaint.setTextSize(textSizePx);
						_aTextPaint.setAntiAlias(true);
						_aTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-medium.otf"));

						// The dot has a 3 dp radius and is followed by a 4 dp gap, so the text
						// starts after the dot's diameter plus that gap. Both the dot and the text
						// are shifted right by the 2 dp dotOffsetPx.
						float dotRadiusPx = 3.0f * scaleFactor1;
						float gapPx = 4.0f * scaleFactor1;
						float textWidth = _aTextPaint.measureText(appName);
						float textHeight = _aTextPaint.descent() - _aTextPaint.ascent();
						float textStartPx = dotRadiusPx * 2 + gapPx;
						float bitmapWidth1 = textStartPx + textWidth + gapPx;
						// Height is 1.2 times the text's line height, leaving some room above and
						// below the glyphs.
						float bitmapHeight1 = textHeight * 1.2f;
						int bitmapWidthInt = (int) bitmapWidth1;
						int bitmapHeightInt1 = (int) bitmapHeight1;

						Bitmap bitmap1;
						if (bitmapWidthInt <= 0 || bitmapHeightInt1 <= 0) {
							Log.w("ScreenTimeProgressWidget", "createAppNameBitmap: invalid size, using fallback");
							bitmapWidthInt = Math.max(bitmapWidthInt, 10);
							bitmapHeightInt1 = Math.max(bitmapHeightInt1, 10);
						}
						bitmap1 = Bitmap.createBitmap(bitmapWidthInt, bitmapHeightInt1, Bitmap.Config.ARGB_8888);
						Canvas canvas1 = new Canvas(bitmap1);
						Paint dotPaint = new Paint();
						dotPaint.setColor(dotColor);
						dotPaint.setAntiAlias(true);
						float dotOffsetPx = scaleFactor1 * 2.0f;
						canvas1.drawCircle(dotRadiusPx + dotOffsetPx, bitmapHeightInt1 / 2, dotRadiusPx, dotPaint);
						// Centers the text's line box vertically in the bitmap; adding −ascent
						// converts the box top into a baseline.
						float textY = (bitmapHeightInt1 - textHeight) / 2.0f + -_aTextPaint.ascent();
						canvas1.drawText(appName, textStartPx + dotOffsetPx, textY, _aTextPaint);
						views.setImageViewBitmap(appId, bitmap1);
					} else {
						views.setViewVisibility(appId, View.GONE);
					}
					i++;
				}
				// Tapping the content area opens the configuration screen with the same
				// reconfigure intent and flags as createConfigurePendingIntent.
				Intent configureIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID)
						.putExtra("reconfigure", true)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				views.setOnClickPendingIntent(R.id.app_screen_time, WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
			} else {
				views.setViewVisibility(R.id.widget_screen_time, View.GONE);
				views.setViewVisibility(R.id.top_app_1, View.GONE);
				views.setViewVisibility(R.id.top_app_2, View.GONE);
				views.setViewVisibility(R.id.top_app_3, View.GONE);
				views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
				Intent requestIntent = new Intent();
				requestIntent.setClassName(context.getPackageName(), "com.renroza.liquidglass.widgets.MainActivity");
				requestIntent.putExtra("widget_class", ScreenTimeProgressWidget.class.getName());
				requestIntent.putExtra("request_permission", true);
				requestIntent.putExtra("permission_type", "USAGE_STATS");
				requestIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// appWidgetId is the request code, so each widget gets its own PendingIntent, and
				// FLAG_UPDATE_CURRENT refreshes its extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, requestIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);
			}
			// In blur mode, the color returned by WidgetHelper.setTintColorOnView for the time
			// view is also applied to the bar and the app rows so they share one tint.
			if (_widthSetPrefs) {
				int _hint = WidgetHelper.setTintColorOnView(context, views, R.id.widget_screen_time, "setColorFilter");
				views.setInt(R.id.progress_bar, "setColorFilter", _hint);
				views.setInt(R.id.top_app_1, "setColorFilter", _hint);
				views.setInt(R.id.top_app_2, "setColorFilter", _hint);
				views.setInt(R.id.top_app_3, "setColorFilter", _hint);
			}
		}
		WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
	}

	/**
	 * A resize or other options change rebuilds the views from the new bundle, then asks
	 * WidgetConfigureActivity to schedule its resize handling.
	 */
	@Override
	public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		ScreenTimeProgressWidget.updateWidget(context, appWidgetManager, appWidgetId, newOptions);
		WidgetConfigureActivity.scheduleResize(appWidgetId, context);
	}

	/**
	 * Per-widget data for the removed instances is cleaned up by WidgetCleanup.
	 */
	@Override
	public final void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		WidgetCleanup.onDeleted(context, appWidgetIds);
	}

	/**
	 * Runs when the last instance is removed. Both alarms are cancelled by rebuilding
	 * PendingIntents equal to the ones used to schedule them.
	 */
	@Override
	public final void onDisabled(Context context) {
		super.onDisabled(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			Intent updateIntent = StringFormatter.buildActionIntent(context, ScreenTimeProgressWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			alarmManager.cancel(updatePendingIntent);
			// The ResetReceiver request code 1 must match the one used in onReceive, or this
			// cancel would not find the alarm.
			alarmManager.cancel(CategoryHelper.getReceiverPendingIntent(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
		// Clearing "ScreenTimePrefs" removes the stored limit, so a widget added later starts
		// again from the 120-minute default.
		prefs.edit().clear().apply();
		Log.d("ScreenTimeProgressWidget", "Widget disabled - alarms cancelled");
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Only update broadcasts are handled here, including the ones fired by the 30-minute
		// alarm; each one re-arms both alarms before refreshing.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
			scheduleUpdateAlarm(context);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null) {
				PendingIntent _resetPendingIntent = CategoryHelper.getReceiverPendingIntent(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				long _midnightTime = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
				// If the time returned for midnight has already passed, one day (86,400,000 ms) is
				// added so the reset fires at the next midnight.
				long _triggerAt = System.currentTimeMillis() > _midnightTime ? _midnightTime + AlarmManager.INTERVAL_DAY : _midnightTime;
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, _triggerAt, _resetPendingIntent);
			}
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Calls onUpdate with every instance id looked up from the manager, so all instances
			// refresh whatever extras the broadcast carried.
			onUpdate(context, appWidgetManager, WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeProgressWidget.class));
		}
	}

	/**
	 * Asks ServiceHelper to start ThemeCheckerService, then rebuilds each given instance using its
	 * current option bundle for sizing.
	 */
	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		ServiceHelper.startServiceIfNotStarted(context, ScreenTimeProgressWidget.class, ThemeCheckerService.class);
		Log.d("ScreenTimeProgressWidget", "onUpdate called");
		for (int i : appWidgetIds) {
			ScreenTimeProgressWidget.updateWidget(context, appWidgetManager, i, appWidgetManager.getAppWidgetOptions(i));
		}
	}
}
